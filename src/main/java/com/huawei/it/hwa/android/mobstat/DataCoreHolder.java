/*
 * Holds the single DataCore, created when this holder class first loads.
 */
package com.huawei.it.hwa.android.mobstat;

class DataCoreHolder {
    public static DataCore instance = new DataCore();
}
