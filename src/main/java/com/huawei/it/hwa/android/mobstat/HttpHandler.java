package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP相应的处理 
 */
class HttpHandler 
{
	private static HandlerThread thread = new HandlerThread("HttpHandleThread");
	private static Handler handler;

	private static HttpHandler instance = new HttpHandler();
	static Map hostCache = new HashMap(); //host的缓存
	public static HttpHandler getInstance()
	{
		return instance;
	}	
	/**
	 * Same startup order as EventHandler: start the thread, then get its looper.
	 */
	private HttpHandler()
	{
	    thread.start();
		thread.setPriority(Thread.MAX_PRIORITY);
		handler = new Handler(thread.getLooper());
	}
	
	
	/** 
	 * 记录一个HTTP
	 * @param context 上下文
	 * @param responseTime 响应时间
	 * @param urlString 请求的URL
	 * @param requestSize 请求的大小
	 * @param responseSize 响应的大小
	 * @param method 方法
	 * @param responseCode 响应Code
	 * @param serverTime 服务器端时间
	 * @param sendNow 是否现在发送或者递缓存
	 */
	public void recordHttp(Context context, long responseTime, String urlString,long requestSize, long responseSize, String method,int responseCode, float serverTime, boolean sendNow)
	{
		// The tcId and biz fields are null for this plain form.
		HttpDataThread thread = new HttpDataThread(this,context,responseTime,urlString,requestSize,responseSize,method,responseCode,serverTime,null,null,sendNow);
		LogSender.getInstance().executor.execute(thread);
	}
	/**
	 * 记录HTTP数据
	 * @param context 上下文
	 * @param tcId tc_id
	 * @param url 请求url
	 * @param method 请求的方法
	 * @param responseTime 响应时间
	 * @param requestSize 请求大小
	 * @param respSize 响应大小
	 * @param httpCode 响应Code
	 * @param servetTime 服务器的时间
	 * @param bizData 业务数据
	 * @param sendNow 是否进行发送
	 */
	public void recordHttpDetail(Context context, String tcId, String url,String method, long responseTime, long requestSize, long respSize, int httpCode,float servetTime, String bizData, boolean sendNow)
	{
		HttpDataThread thread = new HttpDataThread(this, context, responseTime, url, requestSize, respSize, method, httpCode, servetTime,tcId, bizData, sendNow);
		LogSender.getInstance().executor.execute(thread);
	}
}
