/*
 * Builds shared parameter maps. getStringMap adds a new millisecond timestamp, the saved token,
 * and a sign made with HmacSHA256 over the timestamp followed by the token, keyed with the saved
 * key and hex-encoded by MD5.toHex. getHwaMap returns a new mutable map with the account and
 * partner code, and callers add their own entries to it.
 */
package com.huawei.ccp.mobile.tv.utils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：timestamp与token用登录时保存的密钥做HmacSHA256
 */
public class HMACShaUtils {

    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * 业务请求的公共参数 token、timestamp、sign
     */
    public static HashMap<String, String> getStringMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        String token = IPreferences.getUserToken();
        // Read fresh on each call, so every map carries its own timestamp and signature.
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        map.put("sign", sign(timestamp + token, IPreferences.getKey()));
        map.put("token", token);
        return map;
    }

    /**
     * HWA打点的公共字段
     */
    public static Map<String, String> getHwaMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", IPreferences.getW3Account());
        map.put("partnerCode", IPreferences.getPartnerCode());
        return map;
    }

    private static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
            // The 32-byte MAC becomes 64 lowercase hex characters.
            return MD5.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // 未登录时密钥为空，不签名
            LogTools.getInstance().e("HMACShaUtils", "sign failed:" + e.getMessage());
            // On any failure the sign value is empty, but the map still holds the timestamp and
            // token.
            return "";
        }
    }
}
