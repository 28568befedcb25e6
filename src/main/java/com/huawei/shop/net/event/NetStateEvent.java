/*
 * Holds one boolean flag, copied from the constructor argument into a public mutable field.
 */
package com.huawei.shop.net.event;

/**
 * 网络状态发生改变
 */
public class NetStateEvent {

    public boolean isNetEnable;

    public NetStateEvent(boolean isOk) {
        this.isNetEnable = isOk;
    }
}
