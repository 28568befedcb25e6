/*
 * Runnable queued by LogSender.sendLogData that asks DataCore to upload stored logs, skipping the
 * upload while only-Wi-Fi is set and Wi-Fi is off.
 */
package com.huawei.it.hwa.android.mobstat;

import com.huawei.it.hwa.android.util.ForegroundState;
import com.huawei.it.hwa.android.util.Logger;

@
SuppressWarnings("unused")
class LogDataThread extends Thread
{
	final LogSender owner;

	public LogDataThread(LogSender sender)
	{
		this.owner = sender;
	}


	protected void flushLogs(boolean isWifi)
	{
		if (!isWifi || (isWifi && ForegroundState.isWifiEnabled()))
		{
			DataCore.getInstance().sendLogData(owner.context);
		}
	}

	
	@Override
	public void run()
	{
		try
		{
			boolean isWif = StatConfig.getInstance().isOnlyWifi();
			flushLogs(isWif);
		}
		catch (Exception e)
		{
			Logger.error("LogDataThread run:" + e.toString());
		}
	}
}
