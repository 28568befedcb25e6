/*
 * Receives a parsed entity with status, message, login flag and error code.
 */
package com.huawei.shop.net;

/**
 * 网络请求返回信息回调
 */
public interface IResponseListener<T> {
    void onResponse(T entity, String statusCode, String message, String isLogon, String errorCode);
}
