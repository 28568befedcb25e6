/*
 * Blocking HTTP GET and POST through NetworkBundle that return the response text, or null on any
 * failure. Both entry points share request, which logs the URL, body and response through LogHttp.
 */
package com.huawei.shop.net;

import android.content.Context;

import com.huawei.hae.mcloud.bundle.midl.NetworkBundle;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 同步网络请求方法
 */
public class SyncNetRequest {
    public static String requestGet(Context context, String url){
        return request(true, context, url, null);
    }

    public static String requestPost(Context context, String url, String body){
        return request(false, context, url, body);
    }

    /**
     * 进行网络请求，获取响应文本
     */
    private static String request(boolean isGet, Context context, String url, String body) {
        // Returns null when the bundle returns no map, when the map holds no stream, when the code
        // is not "200", or on any exception. A missing code reads as "null" and therefore fails.
        String result;
        InputStream is;
        try {
            LogHttp.init(url);
            NetworkBundle networkBundle = NetworkBundle.Proxy.asInterface();
            HashMap<String, Object> returnMap;
            if (isGet) {
                returnMap = networkBundle.httpGet(context, url, "", true, false, null);
            } else {
                LogHttp.body(body);
                returnMap = networkBundle.httpPost(context, url, "", true, false, null, body);
            }
            if (returnMap == null)
                return null;
            is = (InputStream) returnMap.get("result");
            // A code other than 200 is a failure; its body is read and logged, then null returned.
            String statusCode = "" + returnMap.get("code");
            if (is == null)
                return null;
            result = NetUtils.input2String(is, "utf-8");
            LogHttp.response(result);
            if (!"200".equals(statusCode))
                return null;
        } catch (Exception e) {
            LogHttp.error(e.getMessage());
            return null;
        }
        try {
            // Closes the stream only on the success path; close errors are ignored.
            is.close();
        } catch (Exception e) {
        }
        return result;
    }
 
}
