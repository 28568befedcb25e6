/*
 * Keeps one IdentityStore, created when this class is first loaded.
 */
package com.huawei.it.hwa.android.mobstat;

class AppStateHolder {
    public static IdentityStore INSTANCE = new IdentityStore();

    AppStateHolder() {
        super();
    }
}
