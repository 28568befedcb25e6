/*
 * Builds one HTTP request record as JSON and posts or caches it. HttpHandler creates an instance
 * per recorded request and queues it on LogSender's executor. run calls sendHttpData, which
 * records the URL host in HttpHandler.hostCache and fills a record with session ids, request
 * metrics, tc_id and biz. The record is then either cached through DataCore or wrapped in a
 * one-element "biz" array and posted.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

import com.huawei.it.hwa.android.util.ForegroundState;
import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.device.HttpClient;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

@
SuppressWarnings("unused")
class HttpDataThread extends Thread {
	private Context context;
	private Long responseTime;
	private String url;
	private long requestSize;
	private long responseSize;
	private String method;
	private int statusCode;
	private float serverTime;
	private boolean sendNow;
	private String tcId;
	private String bizData;
	final HttpHandler owner;

	public HttpDataThread(HttpHandler owner, Context context,
			long responseTime, String url, long requestSize, long responseSize,
			String method, int statusCode, float serverTime, String tcId,
			String biz, boolean sendNow) {
		this.owner = owner;
		this.context = context;
		this.responseTime = responseTime;
		this.url = url;
		this.requestSize = requestSize;
		this.responseSize = responseSize;
		this.method = method;
		this.statusCode = statusCode;
		this.serverTime = serverTime;
		this.sendNow = sendNow;
		this.tcId = tcId;
		this.bizData = biz;
	}

    /**
     * 发送http信息
     */
	private void sendHttpData() {
		try {
			// An unparsable URL throws here; the catch below logs it and the whole record is
			// dropped.
			String urlHost = new URL(url).getHost();
			HttpHandler.hostCache.put(urlHost, urlHost);
			
			JSONObject json = new JSONObject();
			JSONObject biz = new JSONObject();
			if (SessionInfo.getUid() != null && !"0".equalsIgnoreCase(SessionInfo.getUid())) {
				biz.put("uid", SessionInfo.getUid());
			}else
			{
			    String sendUid = IdentityStore.getInstance().getUserId(SessionInfo.getContext());
			    biz.put("uid", sendUid);
			}	
			biz.put("ssid", SessionInfo.getSsid());
			biz.put("url", url);
			
			// Each metric is written only when positive; for example, statusCode 0 or responseSize
			// 0 is left out rather than sent as zero.
			if (responseTime > 0) {
				biz.put("responseTime", responseTime);
			}
			biz.put("method", method);
			if (requestSize > 0) {
				biz.put("requestSize", requestSize);
			}
			if (responseSize > 0) {
				biz.put("responseSize", responseSize);
			}
			if (statusCode > 0) {
				biz.put("statusCode", statusCode);
			}
			if (serverTime > 0) {
				biz.put("serverTime", serverTime);
			}
			biz.put("tc_id", tcId);
			biz.put("biz", bizData);
			// The timestamp is taken when this task runs on the executor, not when the request was
			// recorded.
			biz.put("t", System.currentTimeMillis());

			DeviceInfo.setPackageInfo(context, biz, null);

			// 需要缓存
			if (StatConfig.getInstance().isOnlyWifi()
					&& !ForegroundState.isWifiEnabled()) {
				DataCore.getInstance().cacheHttpData(biz);
			} else { // 不缓存
				if (sendNow) {
					// Only the immediate post gets the array wrapper and the outer package info;
					// every cache path stores the bare record.
					JSONArray array = new JSONArray();
					array.put(biz);
					json.put("biz", array);

					DeviceInfo.setOuterPackageInfo(context, json);

					// A failed post caches the bare record, the same as the non-immediate path.
					if (!HttpClient.getInstance().postData(
							StatConfig.getInstance().getUploadEnvironment()
									+ "&type=http", json.toString(), "http").isSuccess()) {
						Logger.debug("send http data fail");
						DataCore.getInstance().cacheHttpData(biz);
					}
				} else {
					DataCore.getInstance().cacheHttpData(biz);
				}
			}
		} catch (Exception e) {
			Logger.error("HttpHandleThread senHttpData:" + e.toString());
		}
	}

	@Override
	public void run() {
		super.run();

		sendHttpData();
	}
}
