/*
 * Runnable posted by LogSender.init to its handler thread: it reloads the user's last session
 * under Config.lock, waits three seconds, then has the owner collect and upload device data.
 */
package com.huawei.it.hwa.android.mobstat;

import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.Config;

/**
 * 设备信息的收集发送 
 *
 */
@
SuppressWarnings("unused")
class DeviceInfoSenderThread extends Thread
{
	private String userId;
	final LogSender owner;

	public DeviceInfoSenderThread(LogSender sender,String userId)
	{
		this.owner = sender;
		this.userId = userId;
	}

	/**
	 * 开始执行线程中的内容
	 */
	@Override
	public void run()
	{
		Logger.debug("开始发送设备信息!");
		try
		{	
			synchronized(Config.lock)
			{
				DataCore.getInstance().loadLastSession(owner.context, userId);
			}		
			Thread.sleep(3000);
			owner.sendDeviceData(userId);
		} catch (Exception e)
		{
			Logger.error("DeviceInfoSenderThread run:" + e.toString());
		}
	}
}
