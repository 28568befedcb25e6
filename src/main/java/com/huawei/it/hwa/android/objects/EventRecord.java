/*
 * Plain data holder for one record of device, network, user and time facts plus a linked
 * ReportInfo; it has no logic, only fields with getters and setters, so whatever code builds it
 * decides every value. A record that has just been created has null in every String field, 0 in
 * timestamp and haveGps, and no ReportInfo.
 */
package com.huawei.it.hwa.android.objects;

/**
 * Holds the facts of one device record. Some fields, such as phoneType, channel, serverIp and
 * serverDomain, have getters but no setter here, so they stay at their defaults.
 */
public class EventRecord {
    private String imsi;
    private String userId;
    private String model;
    private String imei;
    private String osSdk;
    private String deviceId;
    private String platform;
    private String language;
    private String osVersion;
    /**
     * Stays 0 until setTimestamp runs; nothing in this class fixes its unit, so it holds whatever
     * the caller passes.
     */
    private long timestamp;
    private String phoneType;
    private String resolution;
    private String networkType;
    /**
     * Stored as an int, 1 or 0.
     */
    private int haveGps;
    private String channel;
    private String serverIp;
    private String serverDomain;
    private String wifiName;
    private String ipAddress;
    private String timeZone;
    /**
     * Held by reference: setReportInfo stores the given object itself, so later changes to that
     * object show through getReportInfo.
     */
    private ReportInfo reportInfo;

    public String getWifiName() {
        return this.wifiName;
    }

    /**
     * Stores any int as given; nothing here checks that it is 1 or 0.
     */
    public void setHaveGps(int haveGps) {
        this.haveGps = haveGps;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Null is accepted and simply clears the link.
     */
    public void setReportInfo(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public ReportInfo getReportInfo() {
        return this.reportInfo;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerDomain() {
        return this.serverDomain;
    }

    public void setOsSdk(String osSdk) {
        this.osSdk = osSdk;
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns 0 for a record whose timestamp was never set.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOsSdk() {
        return this.osSdk;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPlatform() {
        return this.platform;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImei() {
        return this.imei;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getImsi() {
        return this.imsi;
    }

    public String getModel() {
        return this.model;
    }

    public String getPhoneType() {
        return this.phoneType;
    }

    public String getResolution() {
        return this.resolution;
    }

    /**
     * Returns the raw int rather than a boolean, 0 by default, so an unset record reads as having
     * no GPS.
     */
    public int getHaveGps() {
        return this.haveGps;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public String getChannel() {
        return this.channel;
    }
}
