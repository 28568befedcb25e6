/*
 * Holds process-wide session state in static fields: the session id, user id, start and end times,
 * the application context, a channel and a string cache. The id and time accessors are
 * synchronized on the class, while the context and channel are set and read without locking.
 * CrashHandler reads the context, ssid and uid from here when it records a crash.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionInfo {
    private static String ssid;
    private static String uid;
    /**
     * Both times stay 0 until their setters are called.
     */
    private static long startTime = 0;
    private static long endTime = 0;
    /**
     * A synchronized map wrapper, so each single put or get is thread-safe without taking the
     * class lock.
     */
    private static Map cache = Collections.synchronizedMap(new HashMap());
    private static Context context;
    private static String channel;

    public static Context getContext() {
        return context;
    }

    public static synchronized void setStartTime(long startTime) {
        SessionInfo.startTime = startTime;
    }

    public static void setContext(Context context) {
        SessionInfo.context = context;
    }

    public static synchronized void setSsid(String sid) {
        ssid = sid;
    }

    /**
     * Any exception from the map is swallowed, so a failed put goes unreported.
     */
    public static void putCache(String key, String value) {
        try {
            cache.put(key, value);
        } catch (Exception e) {
        }
    }

    public static synchronized long getStartTime() {
        return startTime;
    }

    public static synchronized void setEndTime(long endTime) {
        SessionInfo.endTime = endTime;
    }

    public static synchronized void setUid(String uid) {
        SessionInfo.uid = uid;
    }

    public static synchronized String getSsid() {
        return ssid;
    }

    /**
     * getCachedValue and getCachedText read the same map in the same way; both return null for a
     * missing key, or when an error is caught.
     */
    public static String getCachedValue(String key) {
        String value = null;
        try {
            value = (String) cache.get(key);
        } catch (Exception e) {
        }
        return value;
    }

    public static synchronized String getUid() {
        return uid;
    }

    public static String getCachedText(String key) {
        String value = null;
        try {
            value = (String) cache.get(key);
        } catch (Exception e) {
        }
        return value;
    }

    public static synchronized long getEndTime() {
        return endTime;
    }

    public static void setChannel(String channel) {
        SessionInfo.channel = channel;
    }
}
