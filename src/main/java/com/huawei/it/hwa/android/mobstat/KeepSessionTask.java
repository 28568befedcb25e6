/*
 * Timer task that LogSender.start runs every five seconds, after a two-second delay, to track
 * foreground state and sessions. In the foreground it clears LogSender.appInBackground and stamps
 * the session start time. If no session is active, it reloads the last one under Config.lock and,
 * under APP_START, triggers a log upload. In the background it sets the flag and persists the
 * active session's ssid, uid and end time through DataCore.updateLastSession. It then clears the
 * ssid so the next foreground tick reloads it.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.Config;
import com.huawei.it.hwa.android.device.DeviceInfo;

import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings("unused")
class KeepSessionTask extends TimerTask 
{
  private Context context;
	private LogSender sender;
	final LogSender owner;

	public KeepSessionTask(LogSender sender, LogSender sender2,Context context) 
	{
		this.owner = sender;
		this.sender = sender2;
		this.context = context;
	}

	@Override
	public void run() 
	{
	    try 
		{
			if (DeviceInfo.isForeground(context)) 
			{
				if (LogSender.appInBackground) 
				{
					LogSender.appInBackground = false;
				}
				// Refreshed on every foreground tick, so it trails the current time by about five
				// seconds at most.
				SessionInfo.setStartTime(System.currentTimeMillis());
				if (SessionInfo.getSsid() == null) 
				{
					Logger.debug("刷新内容队列数据");
					String tempUid = IdentityStore.getInstance().getUserId(context);
					Logger.debug(tempUid);
					synchronized (Config.lock) 
					{	
						// Checked again under the lock: a sign-in may have started the session since.
						if (SessionInfo.getSsid() == null) 
						{
							DataCore.getInstance().loadLastSession(context, tempUid);
						}
					}

					switch (owner.sendStrategy) 
					{
						case APP_START:
							sender.sendLogData();
							break;
						default:
							break;
					}
				}
			} 
			else 
			{
				if (!LogSender.appInBackground)
				{
					LogSender.appInBackground = true;
				}
				if (SessionInfo.getSsid() != null) 
				{
					Logger.debug("重新设置id");
					synchronized (Config.lock) 
					{
						JSONObject content = new JSONObject();
						content.put("ssid", SessionInfo.getSsid());
						content.put("uid", SessionInfo.getUid());
						content.put("e_t", System.currentTimeMillis());
						DataCore.getInstance().updateLastSession(context, content);
						Logger.debug("内容队列数据写入文件");						
						SessionInfo.setSsid(null);
					}
				}
			}
		} catch (Exception e)
		{
			Logger.error("KeepSessionTimerTask run:" + e.toString());
		}
	}
}
