/*
 * Installs one process-wide handler for uncaught exceptions. On a crash it turns off automatic
 * login, then hands the exception to whatever default handler was set before it.
 */
package com.huawei.ccp.mobile.tv;

import com.huawei.ccp.mobile.tv.utils.IPreferences;

/**
 * APP状态监听器
 *
 */

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

    private static AppCrashHandler mAppCrashHandler;

    private AppCrashHandler() {

    }

    public static AppCrashHandler getInstace() {
        if (mAppCrashHandler == null) {
            mAppCrashHandler = new AppCrashHandler();
        }
        return mAppCrashHandler;
    }

    public synchronized void init() {
        // Saved before replacing, so uncaughtException can still pass the crash on to the earlier
        // handler.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        IPreferences.setAutoLogin(false);
        if (mDefaultExceptionHandler != null) {
            mDefaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

}
