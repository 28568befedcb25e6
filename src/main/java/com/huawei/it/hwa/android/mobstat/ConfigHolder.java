/*
 * Holds one shared MobStatConfig, created as soon as this class is first loaded.
 */
package com.huawei.it.hwa.android.mobstat;

class ConfigHolder {
    public static MobStatConfig INSTANCE = new MobStatConfig();
}
