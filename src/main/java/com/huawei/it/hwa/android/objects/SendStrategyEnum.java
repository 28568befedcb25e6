package com.huawei.it.hwa.android.objects;

/**
 * When cached records are uploaded: at app start, every time interval, or once a day.
 */
public enum SendStrategyEnum {
    /**
     * getAppInfo reports these names as text, so renaming one changes the reports.
     */
    APP_START,
    SET_TIME_INTERVAL,
    ONCE_A_DAY
}
