package com.huawei.it.hwa.android.objects;

/**
 * Holds one tracking record. Some fields, such as accountId, osVersion, manufacturer and brand,
 * have getters but no setter here, so they stay at their defaults.
 */
public class EventRecord {
    private String sessionId;
    private String eventId;
    private String referrer;
    private String category;
    private String eventName;
    private String actionValue;
    private String label;
    private String pageId;
    private String pageName;
    private long timestamp;
    private String accountId;
    private String deviceModel;
    private String appVersion;
    /**
     * Stored as an int, not as a NetworkStatus value.
     */
    private int networkType;
    private String osVersion;
    private String manufacturer;
    private String brand;
    private String tag;
    private String extra;
    private String deviceToken;
    /**
     * This is shared by reference; the setter does not copy it.
     */
    private ReportInfo reportInfo;

    public String getTag() {
        return this.tag;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setReportInfo(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ReportInfo getReportInfo() {
        return this.reportInfo;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getEventId() {
        return this.eventId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEventName() {
        return this.eventName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPageName() {
        return this.pageName;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLabel() {
        return this.label;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getCategory() {
        return this.category;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getActionValue() {
        return this.actionValue;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getOsVersion() {
        return this.osVersion;
    }
}
