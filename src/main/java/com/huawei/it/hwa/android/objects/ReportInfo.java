package com.huawei.it.hwa.android.objects;

/**
 * The app id and version code start at zero, and the SDK version defaults to "2.5.1".
 */
public class ReportInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public String sdkVersion = "2.5.1";
    public int sendPeriod;
    public int sendDelay;
    public boolean onlyWifi;
    public String sendStrategy;
    public int versionCode = 0;
    public int appId = 0;
}
