/*
 * Lowercase hex MD5 of a string's UTF-8 bytes, together with the toHex helper that HMACShaUtils
 * uses in the same package.
 */
package com.huawei.ccp.mobile.tv.utils;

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

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a signed byte into 0–255, and %02x pads it to two digits.
            // For example -1 gives "ff" and 10 gives "0a", so a 16-byte MD5 becomes 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static MessageDigest digest() {
        try {
            // Each call gets a new MessageDigest, so calls never share digest state.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
