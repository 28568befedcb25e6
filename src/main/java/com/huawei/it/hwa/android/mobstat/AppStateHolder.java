package com.huawei.it.hwa.android.mobstat;

/**
 * Holds one shared static IdentityStore instance.
 */
class AppStateHolder {
    public static IdentityStore state = new IdentityStore();

    AppStateHolder() {
        super();
    }
}
