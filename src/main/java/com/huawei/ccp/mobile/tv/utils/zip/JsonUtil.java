/*
 * Turns a string map into a JSON object string, one member for each entry.
 */
package com.huawei.ccp.mobile.tv.utils.zip;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {

    /**
     * map转JSON字符串
     */
    public static String toJSON(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
