/*
 * Singleton entry point for event recording. Each record method wraps its arguments in a new
 * EventDataThread tagged with an EventType and queues it as a Runnable on LogSender's executor
 * rather than starting it as a thread. The executor is created by LogSender.start, so that call
 * must come before any record method. Because the executor has one thread, events are processed
 * one after another in the order recorded.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

import com.huawei.it.hwa.android.objects.PerformTypeEnum;

/**
 * 与事件有关处理线程 
 *
 */
class EventHandler 
{
	private static HandlerThread thread = new HandlerThread("EventHandleThread");
	private static Handler handler;

	/**
	 * Declared after thread so that static initialization has created the HandlerThread before
	 * this constructor starts it.
	 */
	private static EventHandler instance = new EventHandler();


	public static EventHandler getInstance()
	{
		return instance;
	}
	private EventHandler()
	{
	    thread.start();
		thread.setPriority(Thread.MAX_PRIORITY);
		handler = new Handler(thread.getLooper());
	}

	
	/**
	 * Uses the constructor that carries a PerformTypeEnum and no accuracy or duration, so the
	 * event gets "acc": 1 and no "d".
	 */
	public void recordEventStart(Context applicationContext, String eventId, String eventName, PerformTypeEnum type,String objectId, String objectType, long timestamp,String bizData,String tcId,boolean sendNow) 
	{
		EventDataThread eventstart = new EventDataThread(this,applicationContext,eventId,eventName,type,objectId,objectType,timestamp,bizData,tcId,sendNow,EventType.EventStart);
		LogSender.getInstance().executor.execute(eventstart);
	}

	/**
	 * A plain event carries the caller's accuracy; a value of 0 or less omits "acc".
	 */
	public void recordEvent(Context applicationContext, String eventId, String eventName, String objectId, String objectType,long timestamp, int acc, String bizData, String tcId,boolean sendNow) 
	{
		EventDataThread event = new EventDataThread(this,applicationContext,eventId,eventName,objectId,objectType,timestamp,acc,bizData,tcId,sendNow,EventType.Event);
		LogSender.getInstance().executor.execute(event);
	}

	/**
	 * Only a positive duration reaches the JSON as "d"; performType stays null.
	 */
	public void recordEventDuration(Context applicationContext, String eventId,String eventName, String objectId, String objectType,long timestamp, long duration, String bizData, String tcId,boolean sendNow) 
	{
		EventDataThread event = new EventDataThread(this,applicationContext,eventId,eventName,objectId,objectType,timestamp,duration,bizData,tcId,sendNow,EventType.EventDuration);
		LogSender.getInstance().executor.execute(event);
	}
	
	/**
	 * Shares the start constructor, so it differs from recordEventStart only in the EventEnd tag
	 * and its upload key "event_end".
	 */
	public void recordEventEnd(Context context, String eventId, String eventName, PerformTypeEnum type, String objectId, String objectType, long timestamp, String bizData, String tcId,boolean sendNow) 
	{
		EventDataThread eventend = new EventDataThread(this,context,eventId, eventName,type,objectId,objectType,timestamp,bizData,tcId,sendNow,EventType.EventEnd);
		LogSender.getInstance().executor.execute(eventend);
	}
	
	/**
	 * The context comes from the fragment's activity, and the page name is the fragment's class
	 * name rather than the activity's.
	 */
	public void recordFragmentEvent(Fragment fragment, String eventId, String eventName, String objectId, String objectType, long timestamp, int acc, String bizData, String tcId,boolean sendNow) 
	{
		EventDataThread event = new EventDataThread(this,fragment,eventId,eventName,objectId,objectType,timestamp,acc,bizData,tcId,sendNow,EventType.Event);
		LogSender.getInstance().executor.execute(event);
	}
}
