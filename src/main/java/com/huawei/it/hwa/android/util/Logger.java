package com.huawei.it.hwa.android.util;

import android.util.Log;

import com.huawei.it.hwa.android.device.Config;

public class Logger
{
	/**
	 * Output appears only while Config.debugOn is set by setDebugOn. A null message is
	 * logged as "null".
	 */
	public static void debug(String TAG, String log) {
		if( Config.debugOn ) {
			Log.d(TAG, log==null?"null":log);
		}
	}
	public static void debug(String log) {
		debug("hwa_sdk_stat",log);
	}
	public static void error(String log) {
		if( Config.debugOn ) {
			Log.e("hwa_sdk_stat", log==null?"null":log);
		}
	}
	/**
	 * Unlike debug and error, a null log is passed through unchanged.
	 */
	public static void info(String log) {
		if( Config.debugOn ) {
			Log.i("hwa_sdk_stat", log);
		}
	}
}
