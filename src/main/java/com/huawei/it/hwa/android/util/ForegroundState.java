/*
 * Reads Wi-Fi details for the SDK, with both helpers returning a default instead of throwing.
 * getMacAddress checks ACCESS_WIFI_STATE first and returns "" when the permission or the
 * WifiManager is missing, logging only in debug mode. isWifiEnabled takes no parameter; it uses
 * the context registered through SessionInfo and returns false on any failure.
 */
package com.huawei.it.hwa.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.mobstat.SessionInfo;

public final class ForegroundState {
	
	public static String getMacAddress(Context context) {
		String mac = "";
		try {
			if (DeviceInfo.hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifimanage=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);   
				
				if(wifimanage!=null) {
					WifiInfo info = wifimanage.getConnectionInfo();
					mac = info.getMacAddress();
				}
			} else
				Logger.debug("You need the android.Manifest.permission.ACCESS_WIFI_STATE permission. Open AndroidManifest.xml and just before the final </manifest> tag add:"+android.Manifest.permission.ACCESS_WIFI_STATE);
		} catch(Exception e) {
			Logger.error("ContextUtil getMacAddress:"+e.toString());
		}
		return mac;
	}
	public static boolean isWifiEnabled() {
		boolean state = false;
		try{
			// Depends on the context stored by StatService.setOn. Any exception, such as one from
			// a missing context, is logged and yields false.
			WifiManager mWifiManager = (WifiManager) SessionInfo.getContext().getSystemService(Context.WIFI_SERVICE);
			if(mWifiManager!=null) {
				state= mWifiManager.isWifiEnabled();
			} 
		}catch (Exception e) {
			Logger.error("getWifiState:"+e.toString());
		}
		return state ;
	}

}
