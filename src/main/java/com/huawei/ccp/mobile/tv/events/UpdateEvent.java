/*
 * Holds the result of an update check. TVMainActivity receives it through EventBus and opens
 * UpdateActivity when isUpdated is true; otherwise it reacts only to type 1.
 */
package com.huawei.ccp.mobile.tv.events;

/**
 * 升级检查结果，type 0为定时检查，1为手动检查
 */
public class UpdateEvent {
    private boolean isUpdated;
    private int type;

    public UpdateEvent(boolean isUpdated, int type) {
        this.isUpdated = isUpdated;
        this.type = type;
    }

    public boolean getIsUpdated() {
        return isUpdated;
    }

    public int getType() {
        return type;
    }
}
