/*
 * Uploads one session record that DataCore hands over as JSON. run calls sendSessionInfo, which
 * returns early when context or session is null. It builds a payload from the session's ssid and
 * start time plus device id, platform, package info, GPS and network state. sendSessionData then
 * posts that payload, trying up to five times.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.device.HttpClient;

import org.json.JSONObject;

/**
 * 单个session信息发送
 */
class SessionSendThread extends Thread {
	private Context context;
	private JSONObject sessionInfo;
	@
	SuppressWarnings("unused")
	final DataCore owner;

	public SessionSendThread(DataCore dataCore, Context context,
			JSONObject sessionInfo) {
		owner = dataCore;
		this.context = context;
		this.sessionInfo = sessionInfo;
	}

	private void sendSessionInfo() {
		Logger.debug("发送新的session信息开始");
		if (context == null || sessionInfo == null) {
			return;
		}
		try {
			Thread.sleep(100);
			JSONObject json = new JSONObject();
			json.put("ssid", sessionInfo.optString("ssid"));
			String uid = sessionInfo.optString("uid");
			// optString gives "" for a missing uid, so only a literal "0" (any case) is skipped
			// here.
			if (uid != null && !"0".equalsIgnoreCase(uid)) {
				json.put("uid", uid);
			}
			// A missing "s_t" becomes 0 through optLong.
			json.put("t", sessionInfo.optLong("s_t"));
			json.put("did", DeviceInfo.getDeviceIdentifier(context));
			JSONObject sdkJsonObject = new JSONObject();
			sdkJsonObject.put("pf", "Android");
			// Both "sdk_ext" and, later, "biz" are stored as JSON strings, not nested objects.
			json.put("sdk_ext", sdkJsonObject.toString());
			DeviceInfo.setOuterPackageInfo(context, json);
			// Runs after the check above and always sets "uid": the session uid if it is non-null,
			// otherwise the stored user id.
			json.put("uid", SessionInfo.getUid() != null ? SessionInfo.getUid()
					: IdentityStore.getInstance().getUserId(context));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("havegps", DeviceInfo.hasGps(context) ? 1 : 0);
			jsonObject.put("network_type",
					DeviceInfo.getNetworkState(context));
			json.put("biz", jsonObject.toString());
			sendSessionData(json);
		} catch (Exception e) {
			Logger.error("SendSessionThread sendSessionInfo:" + e.getMessage());
		}
	}

	private void sendSessionData(JSONObject content) {
		try {
			Logger.debug("发送新的session信息为:" + content);
			if (content == null || content.equals("") || content.equals("[]")
					|| content.equals("{}"))
				return;
			// A success breaks out before the sleep; each failure waits 20 s before the next of up
			// to five posts.
			for (int i = 0; i < 5; i++) {
				if (HttpClient.getInstance().postData(
						StatConfig.getInstance().getUploadEnvironment()
								+ "&type=session", content.toString(), "session").isSuccess()) {
					Logger.debug("发送session数据成功");
					break;
				} else {
					Logger.debug("发送session数据失败");
				}
				Thread.sleep(20 * 1000);
			}
		} catch (Exception e) {
			Logger.error("SendSessionThread sendData:" + e.getMessage());
		}
	}

	@Override
	public void run() {
		sendSessionInfo();
	}
}
