/*
 * Holder with two public string fields and no behavior.
 */
package com.huawei.ccp.mobile.tv.bean;

/**
 * 版本检测结果：type为应用商店类型（"0"走应用内升级），version为服务端最新版本
 */
public class CheckVersionBean {
    public String type;
    public String version;
}
