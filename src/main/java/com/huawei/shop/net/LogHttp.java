/*
 * Static helpers that write HTTP request and response details as warnings under the tag "http".
 */
package com.huawei.shop.net;

import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.util.Map;

public class LogHttp {

    private static String HTTP_END_POINT = "http";

    public static void init(String url){
        // An empty or null URL is not logged.
        if (!TextUtils.isEmpty(url)){
            LogTools.getInstance().w(HTTP_END_POINT, String.format("http init>>>%s", url));
        }
    }
    public static void params(Map<String,String> params){
        // Null or empty maps log nothing. Each pair is written as {key,value}, so a map holding
        // a=1 logs "http: params>>>{a,1}".
        if (params != null && params.size() > 0){
            StringBuffer sb = new StringBuffer("http: params>>>");
            for (String key: params.keySet()){
                sb.append("{").append(key).append(",").append(params.get(key)).append("}");
            }
            LogTools.getInstance().w(HTTP_END_POINT, sb.toString());
        }
    }
    public static void body(String body){
        LogTools.getInstance().w(HTTP_END_POINT, String.format("http: body>>>%s", body));
    }
    public static void response(String response){
        LogTools.getInstance().w(HTTP_END_POINT, String.format("http: response>>>%s", response));
    }

    public static void error(String message){
        LogTools.getInstance().w(HTTP_END_POINT, String.format("http error>>>%s", message));
    }
}
