package com.huawei.ccp.mobile.tv.bean;

/**
 * 维修进度
 */
public class RepairInfo {
    public String queueingNo;
    /**
     * Kept as a String. SrDetailAdapter switches on its text value.
     */
    public String repairStatus;//1已受理 2待检测 3待维修 4待提货 5待排队
    public String light;//3超时 4正常
    public String tatStartTime;//yyyy-MM-dd HH:mm:ss
}
