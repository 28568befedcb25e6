package com.huawei.ccp.mobile.tv.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，小写十六进制
 */
public class MD5 {

    public static String hexdigest(String str) {
        return toHex(digest().digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return 流的MD5，读取失败返回null
     */
    public static String md5sum(InputStream in) {
        MessageDigest md = digest();
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(md.digest());
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
