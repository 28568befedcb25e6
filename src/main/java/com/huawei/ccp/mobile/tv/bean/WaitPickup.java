/*
 * TVMainActivity copies lists of these into DateUtils.waitPickupResponse before it rebuilds
 * RepairView.
 */
package com.huawei.ccp.mobile.tv.bean;

/**
 * 等待取机
 */
public class WaitPickup {
    public String queueingNo;
}
