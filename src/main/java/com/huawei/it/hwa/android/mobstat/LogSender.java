/*
 * Singleton that owns the upload machinery. It holds a handler thread for device-info sending, the
 * single-thread executor that runs event, HTTP and log-upload work in order, and timers for
 * session tracking and periodic uploads. init requests a location and posts a
 * DeviceInfoSenderThread. start installs the main-looper block detector, creates the executor,
 * starts KeepSessionTask and applies the send strategy. start must run before sendLogData or any
 * EventHandler or HttpHandler call, since all of them use the executor it creates.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.device.DeviceInfoCollector;
import com.huawei.it.hwa.android.device.DeviceInfoEncoder;
import com.huawei.it.hwa.android.device.HttpClient;
import com.huawei.it.hwa.android.objects.EventRecord;
import com.huawei.it.hwa.android.objects.LocationInfo;
import com.huawei.it.hwa.android.objects.SendStrategyEnum;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 发送设备信息 
 */
public class LogSender 
{
 
	static boolean appInBackground = false;
	SendStrategyEnum sendStrategy = SendStrategyEnum.APP_START;
	private static HandlerThread handlerThread = new HandlerThread("LogSenderThread");
	private static Handler handler;
	Context context;
	/**
	 * Declared after handlerThread so that the constructor can start it. The context is captured
	 * from SessionInfo when the class loads, so SessionInfo must already hold one by then.
	 */
	private static LogSender instance = new LogSender();

	public ExecutorService executor;

	public LocationInfo location;
	public Timer sendTimer;
	public Timer keepSessionTimer;
	public static LogSender getInstance()
	{
		return instance;
	}

	private LogSender()
	{
	    handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		context = SessionInfo.getContext();
	}

	// 发送数据到服务器
	private void sendDeviceInfo(JSONObject object)
	{
		// Makes up to five attempts and waits 20 s after each unsuccessful response, about 100 s
		// in the worst case; an exception ends the retries at once.
		for (int i = 0; i < 5; i++)
		{
			try {
				if (HttpClient.getInstance().postData(StatConfig.getInstance().getUploadEnvironment() + "&type=device", object.toString(),"device").isSuccess())
				{
					Logger.debug("发送设备信息成功!");
					break;
				} else {
					Logger.debug("发送设备信息失败!");
					Thread.sleep(1000 * 20);
				}
			} catch (Exception e) {
				Logger.error("sendDeviceInfo:" + e.toString());
				break;
			}
		}
	}
	
	private void installBlockDetector()
	{
		Looper.getMainLooper().setMessageLogging(new BlockDetectPrinter(this));
	}

	/**
	 * 初始化发送
	 * @param userId
	 */
	public void init(String userId)
	{
		DeviceInfo.requestLocation(context, new DeviceInfoCallback(this));
		handler.post(new DeviceInfoSenderThread(this,userId));
	}

	/**开始执行任务*/
	public void start()
	{
	    installBlockDetector();
		executor = Executors.newSingleThreadExecutor();
		keepSessionTimer = new Timer();
		keepSessionTimer.schedule(new KeepSessionTask(this,this, context),	2000, 5 * 1000);

		int delay = 5;
		int period = 10;
		try
		{
			sendStrategy = StatConfig.getInstance().getSendStrategy();
			delay = StatConfig.getInstance().getSendDelay();
			period = StatConfig.getInstance().getTimeInterval();
			Logger.debug("delay:" + delay + ",period:" + period + ",sendStrategy"+ sendStrategy);
		} catch (Exception e)
		{
			Logger.error("LogDataThread start:" + e.toString());
		}
		// Delay is clamped to 0–5 s and period to 10–86,400 s; for example, a configured delay of
		// 30 and period of 3 become 5 s and 10 s. If StatConfig throws partway, the values read
		// before the failure are kept.
		if (delay < 0)
		{
			delay = 0;
		}
		if (delay > 5)
		{
			delay = 5;
		}
		if (period < 10)
		{
			period = 10;
		}
		if (period > 24 * 60 * 60)
		{
			period = 24 * 60 * 60;
		}
		switch (sendStrategy)
		{
			// Uploads immediately; KeepSessionTask also uploads under this strategy whenever it
			// reloads a session.
			case APP_START: // app start 才启动
				sendLogData();
				break;
			case SET_TIME_INTERVAL: // 定时发送
				sendTimer = new Timer();
				// Seconds are converted to milliseconds in int arithmetic; the largest period,
				// 86,400,000 ms, still fits.
				sendTimer.schedule(new LogSendTask(this,this, context), delay * 1000,period * 1000);
				Logger.debug("SET_TIME_INTERVAL");
				break;
			case ONCE_A_DAY: // 一天之内发
				sendTimer = new Timer();
				// The daily strategy ignores the configured period and repeats every 24 hours
				// after the clamped delay.
				sendTimer.schedule(new LogSendTask(this,this, context), delay* 1000, 24 * 60 * 60 * 1000);
				break;
			default:
				break;
		}
	}

	/**
	 * Called from DeviceInfoSenderThread. It collects the device record and stores the user id and
	 * the record's device id in IdentityStore. It then stamps time and user on the record, encodes
	 * it, and sends it with sendDeviceInfo's retries.
	 */
	public void sendDeviceData(String userId)
	{
		try
		{
			EventRecord record = DeviceInfoCollector.collectDeviceInfo(context);
			// The user id is stored before the device record is built.
			IdentityStore.getInstance().setUserId(context, userId);
			IdentityStore.getInstance().setCuid(context, record.getDeviceId());
			record.setTimestamp(System.currentTimeMillis());
			record.setUserId(userId);
			JSONObject jsonObject = DeviceInfoEncoder.buildDeviceInfo(record); 
			sendDeviceInfo(jsonObject);
		} catch(Exception e){
			Logger.error("sendDeviceData:" + e.toString());
		}
	}

	public void sendLogData()
	{
		executor.execute(new LogDataThread(this));
	}
}
