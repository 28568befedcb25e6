/*
 * Holder with public fields for store configuration: three docId lists, eight integer intervals
 * and the textInfo prompt. Nothing here checks the values.
 */
package com.huawei.ccp.mobile.tv.bean;

import java.util.List;

/**
 * 门店配置信息，时间单位见IPreferences的对应setter
 */
public class ConfigInfo {
    public List<String> pics;//宣传图docId
    public List<String> honormedalImages;//荣誉勋章docId
    public List<String> iforcePic;//员工照片docId
    public int refreshTime;
    public int upgradeCheckTime;
    public int picChangeTime;
    public int repairProgressTime;
    public int textRollTime;
    public int employeeinfotime;
    public int requestServiceTime;
    public int obtainemployeetime;
    public String textInfo;//温馨提示
}
