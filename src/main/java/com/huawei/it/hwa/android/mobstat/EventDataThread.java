/*
 * Builds one analytics event as JSON and either posts it at once or caches it through DataCore.
 * EventHandler creates one instance per call, picks the constructor by event kind, and queues it
 * on LogSender's single-thread executor, so events run one at a time in submission order. run
 * calls fillEventData, which refreshes the shared session under Config.lock and fills eventJson.
 * It then calls sendEventData, which maps the EventType to an upload key and chooses between
 * posting and caching. Only the start/end constructor sets performType; the others leave it null
 * when it reaches DeviceInfo.setPackageInfo.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.huawei.it.hwa.android.util.ForegroundState;
import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.Config;
import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.device.HttpClient;
import com.huawei.it.hwa.android.objects.PerformTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件内容处理
 *
 */
class EventDataThread extends Thread
{
	final EventHandler owner;
	private EventType type;

	private Context context;
	private String eventId;
	private String eventName;
	private String objectId;
	private String objectType;
	/**
	 * Zero unless the duration constructor sets it; only a positive value is written as "d".
	 */
	private long duration;
	private String bizData;
	private long time;
	private JSONObject eventJson;
	private boolean sendNow;
	/**
	 * Defaults to 1, so the start/end and duration constructors, which take no accuracy, still
	 * write "acc": 1; a caller passing 0 or less leaves "acc" out.
	 */
	private int accuracy = 1;
	private String tcId;
	private Fragment fragment;
	private PerformTypeEnum performType;

	// 事件开始时构造函数
	public EventDataThread(EventHandler owner, Context context, String eventId, String eventName, PerformTypeEnum type, String objectId,String objectType, long time, String bizData, String tcId, boolean sendNow,EventType eventType)
	{
		this.owner = owner;
		this.context = context;
		this.type = eventType;
		this.eventId = eventId;
		this.objectId = objectId;
		this.bizData = bizData;
		this.sendNow = sendNow;
		this.time = time;
		this.eventName = eventName;
		this.objectType = objectType;
		this.tcId = tcId;
		this.performType = type;

	}

	// 普通事件时构造函数
	public EventDataThread(EventHandler owner, Context context, String eventId, String eventName, String objectId,String objectType, long time, int accuracy,String bizData, String tcId, boolean sendNow,EventType type)
	{
		this.owner = owner;
		this.context = context;
		this.eventId = eventId;
		this.eventName = eventName;
		this.objectId = objectId;
		this.accuracy = accuracy;
		this.bizData = bizData;
		this.sendNow = sendNow;
		this.time = time;
		this.objectType = objectType;
		this.tcId = tcId;
		this.type = type;
	}

	// 事件持续时间构造函数
	public EventDataThread(EventHandler owner, Context context, String eventId, String eventName, String objectId, String objectType, long time, long duration, String bizData, String tcId, boolean sendNow,EventType eventType)
	{
		this.owner = owner;
		this.context = context;
		this.eventId = eventId;
		this.eventName = eventName;
		this.objectId = objectId;
		this.duration = duration;
		this.bizData = bizData;
		this.sendNow = sendNow;
		this.time = time;
		this.objectType = objectType;
		this.tcId = tcId;
		this.type = eventType;
	}

	// Fragment事件构造函数
	public EventDataThread(EventHandler owner, Fragment fragment, String eventId,String eventName, String objectId, String objectType, long time,int accuracy,String bizData, String tcId, boolean sendNow,EventType eventType)
	{
		this.owner = owner;
		this.fragment = fragment;
		// An unattached fragment gives a null activity here, so fillEventData builds nothing,
		// eventJson stays null and sendEventData sends nothing.
		this.context = fragment.getActivity();
		this.eventId = eventId;
		this.eventName = eventName;
		this.objectId = objectId;
		this.accuracy = accuracy;
		this.bizData = bizData;
		this.sendNow = sendNow;
		this.time = time;
		this.objectType = objectType;
		this.tcId = tcId;
		this.type = eventType;
	}
	
	/**
	 * 通用方法组装成事件对象
	 */
	private void fillEventData()
	{
		try
		{
			// With no context the event is dropped: eventJson is never created and sendEventData
			// skips it.
			if (context == null )
			{
			    Logger.debug("context为空" );
			}
			else
			{
				Logger.debug("checkContext currentPackage:" + context.getPackageName());
				if (SessionInfo.getContext() != null) {
					Logger.debug("checkContext mainPackage:" + SessionInfo.getContext().getPackageName());	
				} else
				{
					Logger.debug("checkContext mainPackage为空" );
				}

				String pageName = "";
				// A fragment event is named by its class; otherwise DeviceInfo resolves the
				// activity name from the caller's context, and SessionInfo's cached text for that
				// name becomes "p_id".
				if (fragment != null)
				{
					pageName = fragment.getClass().getName();
				} else
				{
					pageName = DeviceInfo.getActivityName(context);
				}

				String pageID = SessionInfo.getCachedText(pageName);
				eventJson = new JSONObject();
				// Switched only after the page name is read, because that lookup needs the
				// caller's own context; later calls get the application context.
				context = context.getApplicationContext();
				
				String sendUid = IdentityStore.getInstance().getUserId(SessionInfo.getContext());
				try
				{	
					// The session check and the end-time update happen together under Config.lock,
					// which KeepSessionTask and DeviceInfoSenderThread also hold. Example: a
					// stored end time of 10:00:00.000 and an event at 11:00:01.000 give a gap of
					// 3,601,000 ms, above 3,600,000, so the session is reloaded. An end time of 0
					// never triggers the gap check.
					synchronized (Config.lock)
					{
						// 无session或距上次事件超过一小时时重新加载session
						if (SessionInfo.getSsid() == null || (SessionInfo.getEndTime() > 0 && time - SessionInfo.getEndTime() > 3600000L))
						{
							DataCore.getInstance().loadLastSession(SessionInfo.getContext(), sendUid);
						}						
						// Each event moves the session end time to its own timestamp, which the
						// next event's one-hour gap is measured from.
						SessionInfo.setEndTime(time);				
					}
					
					eventJson.put("ssid", SessionInfo.getSsid());					
					// The session uid is used unless it is null or "0" (any case); otherwise the
					// user id stored in IdentityStore is written.
					if (SessionInfo.getUid() != null && !"0".equalsIgnoreCase(SessionInfo.getUid()))
					{
						eventJson.put("uid", SessionInfo.getUid());
					}else
					{
					   eventJson.put("uid", sendUid);	
					}
					
					eventJson.put("p_id", pageID);
					eventJson.put("pn", pageName);
					eventJson.put("e_id", eventId);
					eventJson.put("evt", eventName);
					eventJson.put("obj", objectId);
					eventJson.put("obj_t", objectType);
					eventJson.put("t", time);
					
					if (duration > 0)
					{
						eventJson.put("d", duration);
					}
					
					// Business data is kept only if it is non-empty and shorter than 102,400
					// characters; for example, a 150,000-character string is left out while the
					// rest of the event is still sent.
					if (!TextUtils.isEmpty(bizData) && bizData.length() < 1024 * 100)
					{
						eventJson.put("biz", bizData);
					}
					if (accuracy > 0)
					{
						eventJson.put("acc", accuracy);
					}
					eventJson.put("tc_id", tcId);
					
					DeviceInfo.setPackageInfo(context, eventJson, performType);
					
				} catch (JSONException e)
				{
					Logger.error("EventDataThread sendEventData:" + e.toString());
				}
			}
		} catch (Exception e)
		{
			Logger.error("EventDataThread sendEventData:" + e.toString());
		}
	}
	
	/**
	 * 通用方法发送组装后的数据
	 * @throws JSONException 
	 */
	private void sendEventData() throws JSONException
	{
		Logger.debug("即时发送事件数据:" + eventJson);
		String key = "";
		
		// Any EventType outside these four cases leaves the key empty, so the URL ends in "&type="
		// and "d_t" is "".
		switch (type) {
		case Event:
			key = "event";
			break;
			
		case EventStart:
			key = "event_start";
			break;
			
		case EventEnd:
			key = "event_end";
			break;
			
		case EventDuration:
			key = "event_duration";
			break;

		default:
			break;
		}
		
		// Nothing is sent or cached when building failed (null) or produced an empty object "{}".
		if (eventJson != null && !eventJson.toString().equalsIgnoreCase("") && !eventJson.toString().equalsIgnoreCase("{}"))
		{
			Logger.debug("EventHandlerThread : content=" + eventJson.toString());

			// 需要缓存
			if (StatConfig.getInstance().isOnlyWifi()
					&& !ForegroundState.isWifiEnabled())
			{
				// "d_t" stores the key inside the cached record so the event's type travels with
				// it.
				eventJson.put("d_t", key);
				DataCore.getInstance().cacheEventData(eventJson);
			}
			// 不缓存
			else
			{
				// When the only-Wi-Fi check above did not divert the event, sendNow decides. A
				// post goes to the upload URL with "&type=" plus the key, and a failed post falls
				// back to the cache. Without sendNow the event is always cached.
				if (sendNow)
				{
					if (!HttpClient.getInstance().postData(StatConfig.getInstance().getUploadEnvironment()+ "&type=" +  key, eventJson.toString(),key).isSuccess())
					{
						Logger.debug("send event data fail");
						eventJson.put("d_t", key);
						DataCore.getInstance().cacheEventData(eventJson);
					}
				} else {
					eventJson.put("d_t", key);
					DataCore.getInstance().cacheEventData(eventJson);
				}
			}
		}
	}

	/**
	 * 开始执行线程中内容
	 */
	@Override
	public void run()
	{
		// Errors from either step are logged here, so a failing event never stops the executor's
		// later tasks.
		try
		{	
			fillEventData();
			sendEventData();
		} catch (Exception e) {
			Logger.error("EventDataThread run:" + e.toString());
		}
	}
}
