package com.huawei.shop.net;

/**
 * 网络请求结果回调
 */
public interface INetResultListener<T> {
    /**
     * 成功回调
     */
    void onSuccess(String isLogon, String resultKey, T result);

    /**
     * 失败回调
     */
    void onFailed(String isLogon, String resultKey, String message, String errorCode);


}
