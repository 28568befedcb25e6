/*
 * Read-only record for one action setting. Its four private fields are exposed only through
 * getters, with no setter or constructor in the class.
 */
package com.huawei.ccp.mobile.tv.db;

/**
 * hwaConfig.json中的一条打点配置
 */
public class HwaDataEntity {

    private String actionKey;
    private String actionName;
    private String actionScope;
    private boolean isReal;

    public String getActionKey() {
        return actionKey;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionScope() {
        return actionScope;
    }

    public boolean getIsReal() {
        return isReal;
    }
}
