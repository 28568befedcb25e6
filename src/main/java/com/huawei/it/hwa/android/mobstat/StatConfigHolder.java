/*
 * Holds the single StatConfig, created when this holder class first loads.
 */
package com.huawei.it.hwa.android.mobstat;

class StatConfigHolder {
    public static StatConfig instance = new StatConfig();
}
