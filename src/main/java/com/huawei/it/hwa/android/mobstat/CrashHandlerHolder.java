/*
 * Holds the single CrashHandler, created eagerly when this class loads.
 */
package com.huawei.it.hwa.android.mobstat;

class CrashHandlerHolder {
    public static CrashHandler INSTANCE = new CrashHandler();
}
