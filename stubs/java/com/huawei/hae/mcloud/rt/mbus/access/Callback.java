// Stand-in for the mobile-cloud runtime's asynchronous callback: receives a bundle's answer.
package com.huawei.hae.mcloud.rt.mbus.access;

public interface Callback<T> {
    void callResult(boolean success, T result);
}
