/*
 * Reads a whole stream into text for the request helpers.
 */
package com.huawei.shop.net;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 网络请求公共类
 */
public class NetUtils {

    private NetUtils() {
    }
    /**
     * A null input returns null, and an empty encoding falls back to UTF-8. Every line gets "\n"
     * appended, so "a\r\nb" becomes "a\nb\n". A read error is printed and the text read so far is
     * returned. Closing the reader also closes the input stream.
     */
    public static String input2String(InputStream input, String encoding) {
        String result = null;
        if (input != null) {
            if (TextUtils.isEmpty(encoding)) {
                encoding = "UTF-8";
            }
            BufferedReader bufferedReader = null;
            StringBuilder sb = new StringBuilder();
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(
                        input, encoding));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                }
            }
            result = sb.toString();
        }
        return result;
    }
}
