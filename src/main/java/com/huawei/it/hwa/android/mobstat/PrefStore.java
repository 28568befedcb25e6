/*
 * Reads and writes string values in one private SharedPreferences file, fetched on first use and
 * kept for later calls.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private final String prefsName = "__Huawei_Stat_SDK_SendRem";
    private SharedPreferences prefs;

    private SharedPreferences getPrefs(Context context) {
        // Only the first call's context is used to open the file; later contexts are ignored.
        if (this.prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * 获取当前缓存中的值
     */
    public String getValue(Context context, String key, String defaultValue) {
        SharedPreferences preferences = this.getPrefs(context);
        return preferences.getString(key, defaultValue);
    }

    public void putValue(Context context, String key, String value) {
        SharedPreferences preferences = this.getPrefs(context);
        // commit writes synchronously, so the value is stored before the method returns.
        preferences.edit().putString(key, value).commit();
    }
}
