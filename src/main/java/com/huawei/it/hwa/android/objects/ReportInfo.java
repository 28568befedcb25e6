package com.huawei.it.hwa.android.objects;

/**
 * Retry counters start at zero, and the SDK version defaults to "2.5.1".
 */
public class ReportInfo {
    public String appKey;
    public String appSecret;
    public String channel;
    public String sdkVersion = "2.5.1";
    public int readTimeout;
    public int connectTimeout;
    public boolean debugMode;
    public String userAgent;
    public int retryCount = 0;
    public int maxRetries = 0;
}
