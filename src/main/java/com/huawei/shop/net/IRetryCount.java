/*
 * Counts attempts per URL and clears counts per URL or entirely.
 */
package com.huawei.shop.net;

public interface IRetryCount {
    boolean countUtilMax(String url);
    void reset(String url);
    void resetAll();
}
