/*
 * Static wrapper around one SharedPreferences file chosen by init, offering typed save, read,
 * remove and clear calls. Until init runs, saves are silently dropped, reads return the given
 * default, and remove and clear return false. Saves use apply, so they update memory at once and
 * write to disk in the background. Remove and clear use commit and report whether the write
 * succeeded.
 */
package com.huawei.ccp.mobile.tv.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class SharedPreferencesUtil {
    private static String CACHE_FILE_NAME =  "Shared_";
    private static SharedPreferences sp;

    public static void init(Context context,String spname){
        // Replaces the file name and the shared instance; calling init again with another name
        // switches all later calls to that file.
        CACHE_FILE_NAME = spname;
        sp = getSharedPreferences(context,CACHE_FILE_NAME);
    }

    public static void save(String key, String value) {
        SharedPreferences.Editor editer;
        if (sp != null) {
            editer = sp.edit();
            editer.putString(key, value);
            editer.apply();
        }
    }

    public static void save(String key, int value) {
        if (sp != null) {
            SharedPreferences.Editor editer = sp.edit();
            editer.putInt(key, value);
            editer.apply();
        }
    }

    public static void save(String key, long value) {
        if (sp != null) {
            SharedPreferences.Editor editer = sp.edit();
            editer.putLong(key, value);
            editer.apply();
        }
    }

    public static void save(String key, boolean value) {
        if (sp != null) {
            SharedPreferences.Editor editer = sp.edit();
            editer.putBoolean(key, value);
            editer.apply();
        }
    }





    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void save(String key, Float value) {
        if (sp != null) {
            SharedPreferences.Editor editer = sp.edit();
            editer.putFloat(key, value);
            editer.apply();
        }
    }

    @SuppressLint("InlinedApi")
    public static boolean read(String key, boolean defaultValue) {
        if (sp != null) {
            return sp.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * A literal such as 10 * 1000 picks this int overload, which matches the int values
     * IPreferences saves.
     */
    public static int read(String key, int defaultValue) {
        if (sp != null) {
            return sp.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }


    @SuppressLint("InlinedApi")
    public static float read(String key, float defaultValue) {
        if (sp != null) {
            return sp.getFloat(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    @SuppressLint("InlinedApi")
    public static long read(String key, long defaultValue) {
        if (sp != null) {
            return sp.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static String read(String key, String defaultValue) {
        if (sp != null) {
            return sp.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static boolean remove(String key) {
        SharedPreferences.Editor editer;
        boolean isSuccess = false;
        if (sp != null) {
            editer = sp.edit();
            editer.remove(key);
            isSuccess = editer.commit();
        }
        return isSuccess;
    }

    public static boolean clear() {
        SharedPreferences.Editor editer;
        boolean isSuccess = false;
        if (sp != null) {
            editer = sp.edit();
            editer.clear();
            isSuccess = editer.commit();
        }
        return isSuccess;
    }

    public static SharedPreferences getSharedPreferences(Context context,String name) {
            // Does not touch the stored instance; MODE_PRIVATE keeps the file private to this app.
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
