/*
 * Static entry point through which an app reports analytics: configuration setters, start and
 * stop, page lifecycle tracking, custom and timed events, method performance spans, and HTTP
 * request timings. The configuration setters store values in StatConfig and take effect only
 * before setOn. setOn marks the SDK as started and starts the crash handler and log sender; onExit
 * clears that mark. Page and event calls are forwarded, stamped with the current time, to
 * PageTracker, EventHandler and HttpHandler. The HTTP helpers share a synchronized map that holds
 * request start times and sizes under keys built from a URL or trace string. Once
 * setCloseSdk(true) has been called, every public method except setDebugOn and setCloseSdk returns
 * without effect.
 */
package com.huawei.it.hwa.android.mobstat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.huawei.it.hwa.android.device.Config;
import com.huawei.it.hwa.android.device.HttpClient;
import com.huawei.it.hwa.android.objects.PerformTypeEnum;
import com.huawei.it.hwa.android.objects.SendStrategyEnum;
import com.huawei.it.hwa.android.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class StatService {
	
	/**
	 * True from a successful setOn until onExit. While it is set, the configuration setters (send
	 * strategy, app key, Wi-Fi only, send delay) are ignored and setOn does nothing.
	 */
	private static boolean init = false ;
	/**
	 * Set by the first accepted sendUserId and never cleared in this class, so later sendUserId
	 * calls in the same process are ignored, even after onExit.
	 */
	private static boolean initUserId = false ;
	/**
	 * Flag value for setOn: passing exactly 1 turns exception logging on, and any other value
	 * turns it off.
	 */
	public static final int EXCEPTION_LOG = 1;
	public static final String HWA_VERSION = "2.5.1";
	/**
	 * Shared by the HTTP timing methods. Keys are a URL or trace string with a suffix appended
	 * ("method", "rqSize", "rqTime"). Values are the method string, the request size and the start
	 * time in milliseconds, the last two stored as Long.
	 */
	private static Map map =Collections.synchronizedMap(new HashMap());
	/**
	 * Global off switch set by setCloseSdk and checked at the start of the public methods.
	 */
	private static boolean isCloseSdk = false;
	
	// Walks the call stack to check that the given lifecycle method of cls (or a subclass) is the caller.
	private static boolean checkCallName(Class cls,String methodName){
		boolean result = false;
		// The new Throwable is used only to read the current thread's stack frames; it is never
		// thrown.
		StackTraceElement[] element = (new Throwable()).getStackTrace();
		if(element.length>1){
			// Index 0 is this method and index 1 is the StatService overload that called it, so
			// the scan starts at 2. Frames of StatService's own delegating overloads share the
			// method name but fail the class test below.
			for(int i = 2; i<element.length; i++){
				if(element[i].getMethodName().equals(methodName)){
					try {
						// Loads the frame's class by name. If loading fails, the exception is
						// logged and the scan moves on to the next frame.
						Class obj = Class.forName(element[i].getClassName());
						Class callCls = obj;
						if(obj==cls){
							result = true;
							break;
						}
						// Climbs from the frame's class until its direct superclass is cls or the
						// top of the hierarchy is reached. Example: frame class MainActivity
						// extends BaseActivity extends Activity, with cls Activity. MainActivity's
						// superclass is BaseActivity, so callCls becomes BaseActivity, whose
						// superclass is Activity, and the loop stops.
						while(callCls!=null&&callCls.getSuperclass()!=null&&callCls.getSuperclass()!=cls){
							callCls = callCls.getSuperclass();
						};
						// Matches only if the climb stopped because a superclass equals cls.
						// Reaching Object leaves callCls with a null superclass and no match.
						if(callCls!=null&&callCls.getSuperclass()==cls){
							result = true;
							break;
						}
					} catch (Exception e) {
						Logger.error("StatService checkCallName:"+e.toString());
					} 
				}
			}
		}
		return result;
	}
	
	/**
	 * Closing cancels the log sender's timer, if one exists, and disables exception logging.
	 * Passing false only clears the flag; it neither restarts the timer nor re-enables exception
	 * logging.
	 */
	public static void setCloseSdk(boolean closeSdk){
		isCloseSdk = closeSdk;
		if(isCloseSdk)
		{
			if(LogSender.getInstance().sendTimer != null) 
				LogSender.getInstance().sendTimer.cancel();
			StatConfig.getInstance().setExceptionLog(false);
		}
			
	}

	/**
	 * Stored only while the SDK is open and not yet started by setOn. Calls made after setOn are
	 * silently dropped, and any exception is swallowed.
	 */
	public static void setSendLogStrategy(SendStrategyEnum sendStrategyEnum,int turnSecond,boolean isInUseBitCache){
        try {
	        if(!isCloseSdk && !init) {
	        	StatConfig.getInstance().setSendConfig(sendStrategyEnum, turnSecond, isInUseBitCache);
	        }
        }catch (Exception e) {}
	}
	
	/**
	 * Sets the flag that Logger reads, so debug, info and error output appear only after this is
	 * called with true. It still works after setCloseSdk.
	 */
	public static void setDebugOn(boolean debug)
	{
		try {
			Config.debugOn = debug;
		}catch (Exception e) {}
	}
	
	/**
	 * Like the other setters, ignored after setOn or once the SDK is closed.
	 */
	public static void setAppKey(String appKey)
	{
		try {
	        if(!isCloseSdk && !init) {
	        	StatConfig.getInstance().setStatId(appKey);
	        }
        }catch (Exception e) {}
	}
	
	public static void setOnlyWifi(boolean isWifi) {
		try {
	        if(!isCloseSdk && !init) {
	        	StatConfig.getInstance().setOnlyWifi(isWifi);
	        }
        }catch (Exception e) {}
	}

	/**
	 * Same gate as the other setters; the delay is passed unchanged to StatConfig.
	 */
	public static void setLogSenderDelayed(final int delay)
	{
		try {
			if(!isCloseSdk) {
				if (!init) {
					StatConfig.getInstance().setSendDelay(delay);
				}
			}
        }catch (Exception e) {}
	}

	/**
	 * Starts collection once. The first call made with a non-null context while the SDK is open
	 * and not started wins; later calls do nothing until onExit clears init.
	 */
	public static void setOn(Context applicationContext, int flag)
	{
		try {
			if( !isCloseSdk && !init && applicationContext!=null ) {
				// init is set before the steps below. If one of them throws, the exception is
				// swallowed and the SDK still counts as started.
				init=true;
				// Stores the application-level context rather than the one passed in. sendUserId
				// compares against it and ForegroundState.isWifiEnabled reads it.
				SessionInfo.setContext(applicationContext.getApplicationContext());
				Logger.debug("StatService setOn");
				// flag is compared with EXCEPTION_LOG: 1 enables exception logging and any other
				// value disables it.
				StatConfig.getInstance().setExceptionLog(flag==EXCEPTION_LOG);
				HttpClient.getInstance().failCount=0;
				CrashHandler.getInstance().init();
				LogSender.getInstance().start();
			}
		}catch (Exception e) {}
	}
	
	public static void sendUserId(Context applicationContext, String userId) {
		
		try {
			// Ignores null, empty and "0" user ids. An id that passes these checks uses up the one
			// allowed call.
			if( !isCloseSdk && !initUserId && applicationContext!=null && userId!=null && !"".equals(userId) && !"0".equals(userId) ) {
				
				initUserId = true ;
				
				
				Logger.debug("StatService into sendUserId");
				HttpClient.getInstance().failCount=0;
				
				// Proceeds only when the caller's application context is the one stored by setOn.
				// Otherwise only a debug line is logged, yet initUserId stays true.
				if( applicationContext.getApplicationContext()==SessionInfo.getContext() ) {
					LogSender.getInstance().init(userId);
				}else {
					Logger.debug("StatService:请在基座调用sendUserId方法");
				}
		        
			}
		}catch (Exception e) {}
	}

	/**
	 * Selects the upload endpoint: 0 picks the test server and any other value the production
	 * server. Unlike the other setters, it still works after setOn and has no exception guard.
	 */
	public static void setSendEnvironment(int env)
	{
		if(!isCloseSdk){
			if(env==0){
				StatConfig.getInstance().setUploadEnvironment("https://stats-test.example/open/dc/data_from_sdk_big?version=3");
			}else{
				StatConfig.getInstance().setUploadEnvironment("https://stats.example/open/dc/data_from_sdk_big?version=3");
			}
		}
	}
	
	public static void setSendStrategy(SendStrategyEnum strategy)
	{
		try {
			if(!isCloseSdk && !init) {
				StatConfig.getInstance().setSendStrategy(strategy);
			}
		}catch (Exception e) {}
	}
	
	
	/**
	 * Delegates with no page name and immediate sending.
	 */
	public static synchronized void onResume(Object object){
		onResume(object,null,true);
	}

	public static synchronized void onResume(Object object,boolean sendImmediately){
		onResume(object,null,sendImmediately);
	}
	
	/**
	 * The call is accepted only from an onResume frame whose class is the object's runtime class
	 * or a subclass of it. A frame in a superclass of the object's class, such as a base
	 * activity's onResume passing this, does not match.
	 */
	public static synchronized void onResume(final Object object,String pageName,boolean sendImmediately){
		try {
			if(!isCloseSdk){
				if(object == null){
					Logger.debug("StatService context为null");
					return;
				}
				if(checkCallName(object.getClass(),"onResume")){
					// PageTracker resolves a Context from the object. A null result skips
					// recording without logging an error.
					Context context = PageTracker.getActivityContext(object);
					if(context!=null){
						PageTracker.getInstance().resume(context,System.currentTimeMillis(),pageName,sendImmediately);
					}
				} else{
					Logger.error("onResume(Context context)不在Activity.onResume()中被调用||onResume(Context context)is not called in Activity.onResume().");
				}
			}
			
		} catch (Exception e) {
			Logger.error(e.toString());
		}
		
	}

	public static synchronized void onResume(Context context){
		onResume(context,null,true);
	}
	public static synchronized void onResume(final Context context,boolean sendImmediately){
		onResume(context,null,sendImmediately);
	}
	/**
	 * Accepts the call only from the onResume of Activity or any Activity subclass on the stack;
	 * otherwise an error is logged and nothing is recorded.
	 */
	public static synchronized void onResume(final Context context,String pageName,boolean sendImmediately){
		
		try 
		{
			if(!isCloseSdk){
				if(context == null){
					Logger.info("StatService context为null");
					return;
				}else{
					Logger.info("StatService onResume(context): "+context.toString());
				}
				if(checkCallName(Activity.class,"onResume")){
					PageTracker.getInstance().resume(context,System.currentTimeMillis(),pageName,sendImmediately);
				}else{
					Logger.error("onResume(Context context)不在Activity.onResume()中被调用||onResume(Context context)is not called in Activity.onResume().");
				}
			}
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}

	public static synchronized void onResume(Fragment fragment){
		onResume(fragment,null,true);
	}
	public static synchronized void onResume(final Fragment fragment,boolean sendImmediately){
		onResume(fragment,null,sendImmediately);
	}
	/**
	 * The stack check uses the support-library Fragment class, so only onResume of a support
	 * Fragment or one of its subclasses qualifies.
	 */
	public static synchronized void onResume(final Fragment fragment,String pageName,boolean sendImmediately){
		
		try 
		{
			if(!isCloseSdk){
				if(fragment == null){
					Logger.debug("StatService fragment");
					return;
				}
				if(checkCallName(Fragment.class,"onResume")){
					PageTracker.getInstance().resumeFragment(fragment,System.currentTimeMillis(),pageName,sendImmediately);
				}else{
					Logger.error("onResume(Context context)不在Activity.onResume()中被调用||onResume(Context context)is not called in Activity.onResume().");
				}
			}
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}

	public static synchronized void onPause(Object object){
		onPause(object,null,true);
	}
	public static synchronized void onPause(final Object object,boolean sendImmediately){
		onPause(object,null,sendImmediately);
	}
	/**
	 * Same stack rule as onResume(Object), applied to onPause. A null object returns without
	 * logging, and any exception is swallowed silently.
	 */
	public static synchronized void onPause(final Object object,String pageName,boolean sendImmediately){
		try {
			if(!isCloseSdk){
				if(object == null){
					return;
				}
				if(checkCallName(object.getClass(),"onPause")){
					PageTracker.getInstance().pause(PageTracker.getActivityContext(object),System.currentTimeMillis(),pageName,sendImmediately);
				} else{
					Logger.error("android.app.Fragment onPause(Context context)不在android.app.Fragment.onPause()中被调用||onPause(Context context)is not called in android.app.Fragment.onPause().");
				}
			}
			
		} catch (Exception e) {
		}
		
	}

	public static synchronized void onPause(Fragment fragment){
		onPause(fragment,null,true);
	}
	public static synchronized void onPause(final Fragment fragment,boolean sendImmediately){
		onPause(fragment,null,sendImmediately);
	}
	/**
	 * Mirrors the Fragment onResume path, checked against onPause of a support Fragment subclass.
	 * Exceptions are swallowed.
	 */
	public static synchronized void onPause(final Fragment fragment,String pageName,boolean sendImmediately){
		
		{
			try {
				if(!isCloseSdk){
					if(fragment == null){
						return;
					}
					if(checkCallName(Fragment.class,"onPause")){
						PageTracker.getInstance().pauseFragment(fragment,System.currentTimeMillis(),pageName,sendImmediately);
					}else{
						Logger.error("onPause(Context context)不在Activity.onPause()中被调用||onPause(Context context)is not called in Activity.onPause().");
					}
				}
			} catch (Exception e) {
		}
		}
	}

	public static synchronized void onPause(final Context context,boolean sendImmediately){
		onPause(context,null,sendImmediately);
	}
	/**
	 * Requires an onPause frame of Activity or a subclass. Exceptions are logged with their
	 * message.
	 */
	public static synchronized void onPause(final Context context,String pageName,boolean sendImmediately){
		
		{
			try 
			{
				if(!isCloseSdk){
					if(context == null){
						return;
					}
					if(checkCallName(Activity.class,"onPause")){
						PageTracker.getInstance().pause(context,System.currentTimeMillis(),pageName,sendImmediately);
					}else{
						Logger.error("onPause(Context context)不在Activity.onPause()中被调用||onPause(Context context)is not called in Activity.onPause().");
					}
				}
			} 
			catch (Exception e)
			{
				Logger.error("StatService onPause(context) catch:"+e.getMessage());
			}
		}
	}

	/**
	 * Manual page tracking with no stack check, so it may be called from anywhere. A null context
	 * or a null or empty page name is ignored, and from is passed as null.
	 */
	public static synchronized void onPageStart(final Context context,String pageName,boolean sendImmediately){
		try 
		{
			if(!isCloseSdk){
				if(context == null || pageName ==null || pageName.equals("")){
					return;
				}
				PageTracker.getInstance().pageStart(context,System.currentTimeMillis(),pageName,null,sendImmediately);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same checks as the overload above, but passes from to PageTracker along with the page name.
	 */
	public static synchronized void onPageStart(final Context context,String pageName,String from,boolean sendImmediately){
		try 
		{
			if(!isCloseSdk){
				if(context == null || pageName ==null || pageName.equals("")){
					return;
				}
				PageTracker.getInstance().pageStart(context,System.currentTimeMillis(),pageName,from,sendImmediately);
			}
		} catch (Exception e) {
		}
	}

	public static synchronized void onPageEnd(final Context context,String pageName,boolean sendImmediately){
		onPageEnd(context,pageName,null,sendImmediately);
	}
	
	/**
	 * Counterpart of onPageStart with to passed through. Unlike onPageStart, exceptions from
	 * PageTracker are not caught and reach the caller.
	 */
	public static synchronized void onPageEnd(final Context context,String pageName,String to,boolean sendImmediately){
		
		{
			if(!isCloseSdk){
				if(context == null || pageName ==null || pageName.equals("")){
					return;
				}
				PageTracker.getInstance().pageEnd(context,System.currentTimeMillis(),pageName,to,sendImmediately);
			}
		}
	}

	/**
	 * Stops sending and clears init so the setters and setOn work again. context is not used,
	 * initUserId stays set, and the stored session context is kept.
	 */
	public static void onExit(Context context){
		try {
			if(!isCloseSdk){
				init = false;
				if(LogSender.getInstance().sendTimer != null)
					LogSender.getInstance().sendTimer.cancel();
				HttpClient.getInstance().failCount = 0;
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * length is forwarded as the event count, with no event info.
	 */
	public static void onEvent(Context context,String category,String eventId,int length,boolean sendImmediately){
		
		onEvent(context, category, eventId, length,null,sendImmediately);
	}

	/**
	 * Counts the event once.
	 */
	public static void onEvent(Context context,String category,String eventId,boolean sendImmediately){
		onEvent(context,category,eventId,1,sendImmediately);
	}
	
	public static void onEvent(Context context,String category,String eventId,String eventInfo,boolean sendImmediately){
		onEvent(context,category,eventId,1,eventInfo,sendImmediately);
	}
	/**
	 * Requires a context and a non-empty category; eventId and eventInfo may be null. The
	 * categoryFrom and source fields are null, and the timestamp is taken here.
	 */
	public static void onEvent(Context context,String category,String eventId,int number,String eventInfo, boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&category!=null&&!category.equals("")){ 
				EventHandler.getInstance().recordEvent(context,category,
						null,eventId,null,System.currentTimeMillis(),number,eventInfo,null, sendImmediately);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Full form, which also passes categoryFrom and source through.
	 */
	public static void onEvent(Context context,String category,String categoryFrom,
						String eventId,String source,int number,String eventInfo, boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&category!=null&&!category.equals("")){ 
				EventHandler.getInstance().recordEvent(context,category,
						categoryFrom,eventId,source,System.currentTimeMillis(),number,eventInfo,null, sendImmediately);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Defaults to immediate sending.
	 */
	public static void onEvent(Context context,String category,String categoryFrom,
			String eventId,String source,int number,String eventInfo){
		onEvent(context,category,categoryFrom,eventId,source,number,eventInfo,true);
	}
	
	public static void onEvent(Context context,String category,String categoryFrom,
			String eventId,String source,int number, boolean sendImmediately){
		onEvent(context,category,categoryFrom,eventId,source,number, null,sendImmediately);
	}
	
	/**
	 * Fragment variant, routed to recordFragmentEvent with the same category check.
	 */
	public
	static void onEvent(Fragment fragment,String category,String categoryFrom,
			String eventId,String source,int number,String eventInfo, boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&fragment!=null&&category!=null&&!category.equals("")){
				EventHandler.getInstance().recordFragmentEvent(fragment,category,
						categoryFrom,eventId,source,System.currentTimeMillis(),number,eventInfo,null, sendImmediately);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Counts the event once, with no categoryFrom or source.
	 */
	public static void onEvent(Fragment fragment,String category,
						String eventId,String eventInfo, boolean sendImmediately){
		onEvent(fragment, category,null, eventId, null,1, eventInfo, sendImmediately);
	}
	

	/**
	 * Overloads without sendImmediately default to true through the eight-argument form.
	 */
	public static void onEventDuration(Context context,String category,String eventId,long millisecond){
		onEventDuration(context,category,eventId,millisecond,null);
	}
	public static void onEventDuration(Context context,String category,String eventId,long millisecond,String eventInfo){
		onEventDuration(context, category, null, eventId, null, millisecond, eventInfo);
	}
	public static void onEventDuration(Context context,String category,String eventId,long millisecond,String eventInfo,boolean sendImmediately){
		onEventDuration(context, category, null, eventId, null, millisecond, eventInfo,sendImmediately);
	}
	public static void onEventDuration(Context context,String category,String categoryFrom,
						String eventId,String source,long millisecond){
		onEventDuration(context,category,categoryFrom,eventId,source,millisecond,null);
	}
	public static void onEventDuration(Context context,String category,String categoryFrom,
			String eventId,String source,long millisecond,String eventInfo){
		onEventDuration(context,category,categoryFrom,eventId,source,millisecond,eventInfo,true);
	}
	/**
	 * Records an already measured duration. Zero or negative millisecond values are dropped, as
	 * are a null context or an empty category.
	 */
	public static void onEventDuration(Context context,String category,String categoryFrom,
			String eventId,String source,long millisecond,String eventInfo,boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&category!=null&&!category.equals("")
					&&millisecond>0){
				EventHandler.getInstance().recordEventDuration(context,category,
						categoryFrom,eventId,source,System.currentTimeMillis(),millisecond,eventInfo,null, sendImmediately);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Begins a timed event that onEventEnd closes. Overloads without sendImmediately default to
	 * true.
	 */
	public static void onEventStart(Context context,String category,String eventId){
		onEventStart(context, category, eventId,null);
	}
	public static void onEventStart(Context context,String category,String eventId,String eventInfo,boolean sendImmediately){
		onEventStart(context, category, null, eventId, null,eventInfo,sendImmediately);
	}
	
	public static void onEventStart(Context context,String category,String eventId,String eventInfo){
		onEventStart(context, category, eventId,eventInfo,true);
	}

	public static void onEventStart(Context context,String category,String categoryFrom,String eventId,String source){
		onEventStart(context,category,categoryFrom,eventId,source,null);
	}
	
	public static void onEventStart(Context context,String category,String categoryFrom,
					String eventId,String source,String eventInfo){
		onEventStart(context,category,categoryFrom,eventId,source,eventInfo,true);
	}
	/**
	 * The fourth argument of recordEventStart is the performance type slot; it is null for
	 * ordinary events and filled by onPerformStart.
	 */
	public static void onEventStart(Context context,String category,String categoryFrom,
				String eventId,String source,String eventInfo,boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&category!=null&&!category.equals("")){
				EventHandler.getInstance().recordEventStart(context,category,
						categoryFrom,null,eventId,source,System.currentTimeMillis(),eventInfo,null, sendImmediately);
			}
		} catch (Exception e) {
		}
	}
	

	public static void onEventEnd(Context context,String category,String eventId,String eventInfo,boolean sendImmediately){
		onEventEnd(context, category, null, eventId, null,eventInfo,sendImmediately);
	}
	
	public static void onEventEnd(Context context,String category,String eventId,String eventInfo){
		onEventEnd(context, category, null, eventId, null,eventInfo);
	}	
	
	public static void onEventEnd(Context context,String category,String eventId){
		onEventEnd(context, category, eventId,null);
	}	
	public static void onEventEnd(Context context,String category,String categoryFrom,String eventId,String source){
		onEventEnd(context, category, categoryFrom, eventId, source,null);
	}
	public static void onEventEnd(Context context,String category,String categoryFrom,String eventId,String source,String eventInfo){
		onEventEnd(context, category, categoryFrom, eventId, source,eventInfo,true);
	}
	/**
	 * Uses the same argument layout as onEventStart, with the end time taken here.
	 */
	public static void onEventEnd(Context context,String category,String categoryFrom,String eventId,String source,String eventInfo,boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&category!=null&&!category.equals("")){
				EventHandler.getInstance().recordEventEnd(context,category,
						categoryFrom,null,eventId,source,System.currentTimeMillis(),eventInfo,null, sendImmediately);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Remembers the method, size and start time keyed by url. requestTrace must be non-empty but
	 * is not part of the key.
	 */
	public static void onHttpPerformStart(String requestTrace,String url,String requestMethod,long requestSize){
		if(!isCloseSdk&&!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(requestTrace)){
			try {
			synchronized (map) {
				// A later start for the same url overwrites these three entries.
				map.put(url+"method",requestMethod);
				map.put(url+"rqSize",requestSize);
				map.put(url+"rqTime",System.currentTimeMillis());
			}
			} catch(Exception e) {
				Logger.error("onHttpPerformStart:"+e.toString());
			}
		}
	}

	/**
	 * Looks up entries with traceId as the key prefix, so data is found only when traceId equals
	 * the url given to onHttpPerformStart. If any of the three entries is missing, nothing is
	 * recorded.
	 */
	public static void onHttpPerformEnd(Context context,String requestTrace,String traceId,int responseCode,long responseSize,float speed,String errMessage,boolean sendImmediately){
		if(!isCloseSdk&&context!=null&&!TextUtils.isEmpty(traceId)&&!TextUtils.isEmpty(requestTrace)){
			try {
			Object object = map.get(traceId+"method");
			Object rqTimeObj = map.get(traceId+"rqTime");
			Object rqSizeObj = map.get(traceId+"rqSize");
			if(object != null && rqTimeObj != null && rqSizeObj != null) {
				String method = (String) object;
				// Elapsed time: with a start stored at 1000 ms and now at 1350 ms, rqTime is 350.
				long rqTime = System.currentTimeMillis()-(Long)rqTimeObj;
				long rqSize = (Long)rqSizeObj;
				
				HttpHandler.getInstance().recordHttpDetail(context,requestTrace,traceId,method,
															rqTime,rqSize,responseSize,responseCode,speed,errMessage, sendImmediately);
			}
			} catch(Exception e) {
				Logger.error("onHttpPerformEnd:"+e.toString());
			}
		}
	}
	/**
	 * Returns "" when the SDK is closed and null for a null context. Otherwise it returns a new id
	 * from StatConfig.createTraceId, which the caller hands to onPerformEnd as traceId.
	 */
	public static String onPerformStart(Context context,PerformTypeEnum type,String methodName,String className,String traceId, boolean sendImmediately){
		
		String opId = null;
		try {
		if(isCloseSdk){
			opId = "";
		}else if(context == null){
			opId = null;
		}else{
			opId = StatConfig.getInstance().createTraceId();
			// methodName fills the category slot, className the eventId slot, the caller's traceId
			// the info slot, and the new opId the last slot.
			EventHandler.getInstance().recordEventStart(context,methodName,
					null,type,className,null,System.currentTimeMillis(),traceId,opId, sendImmediately);
		}
		} catch (Exception e) {
		}
		return opId;
	}	
	
	
	/**
	 * traceId goes into the same last argument slot that onPerformStart filled with its returned
	 * id, and errMessage takes the info slot. A null traceId or an empty methodName skips
	 * recording.
	 */
	public static void onPerformEnd(Context context,PerformTypeEnum type,String methodName,String className,String traceId,String errMessage, boolean sendImmediately){
		
		try {
		if(!isCloseSdk&&context!=null&&traceId!=null&&methodName!=null&&!methodName.equals("")){
			EventHandler.getInstance().recordEventEnd(context,methodName,
					null,type,className,null,System.currentTimeMillis(),errMessage,traceId, sendImmediately);
		}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the start time and size stored under requestTrace by sendHttpRequestData. If none was
	 * stored, unboxing the null throws, the catch logs it and nothing is recorded. The response
	 * size is sent as -1.
	 */
	public static void sendHttpFailData(Context context,String requestTrace,String traceId,int responseCode,String message,boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&!TextUtils.isEmpty(requestTrace)){
				long rqTime = System.currentTimeMillis()-(Long)map.get(requestTrace+"rqTime");
				long rqSize = (Long)map.get(requestTrace+"rqSize");
				float speed = 0;
				// message is parsed as a float and multiplied by 1000, so "0.25" gives 250. An
				// empty or null message gives 0, and a non-numeric one throws and is logged.
				if(TextUtils.isEmpty(message))
					speed = 0;
				else 
					speed = Float.parseFloat(message)*1000;
				HttpHandler.getInstance().recordHttp(context,rqTime, requestTrace, rqSize, -1, traceId, responseCode,speed, sendImmediately);
			}
		} catch (Exception e) {
			Logger.error("sendHttpFailData:"+e.toString());
		}
	}
	
	
	/**
	 * Start marker for the sendHttp*Data methods. It stores the start time and size under
	 * requestTrace, plus requestTrace mapped to itself.
	 */
	public static void sendHttpRequestData(String requestTrace,long requestSize){
		
		try {
			if(!isCloseSdk&&!TextUtils.isEmpty(requestTrace)){
				synchronized (map) {
					map.put(requestTrace,requestTrace);
					map.put(requestTrace+"rqSize",requestSize);
					map.put(requestTrace+"rqTime",System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			Logger.error("sendHttpRequestData:"+e.toString());
		}
	}
	
	/**
	 * Status, size and server time come from headers, each taken as the first element of its list.
	 * Example: a processtime of "0.125" becomes 125, and a status line "HTTP/1.1 404 Not Found"
	 * under the null key splits on spaces to give 404. A missing header throws and is logged, so
	 * nothing is recorded.
	 */
	@SuppressWarnings("unchecked")
	public static void sendHttpResponseData(Context context,String url,String traceId,Map headers,boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&!TextUtils.isEmpty(url)){
				long rsSize = -1;
				int rsCode = -1;
				int spTime = -1;
				if(headers != null) {
					spTime = (int)(1000*Float.parseFloat( (String)((List)headers.get("processtime")).get(0) ));
					rsSize = Long.parseLong((String)((List)headers.get("Content-Length")).get(0));
					rsCode = Integer.parseInt(((String)((List)headers.get(null)).get(0)).split(" ")[1]);
				}
				// url must match the string given earlier to sendHttpRequestData or
				// onHttpPerformStart, because both store under the same rqTime and rqSize
				// suffixes.
				long rqTime = System.currentTimeMillis()-(Long)map.get(url+"rqTime");
				long rqSize = (Long)map.get(url+"rqSize");
				HttpHandler.getInstance().recordHttp(context,rqTime, url, rqSize, rsSize, traceId, rsCode, spTime, sendImmediately);
			}
		} catch (Exception e) {
			Logger.error("sendHttpResponseData:"+e.toString());
		}
	}

	/**
	 * Same as the Map form but reads an HttpResponse: the last processtime header times 1000, the
	 * first Content-Length header, and the status code from the status line. A null httpResponse
	 * leaves all three at -1.
	 */
	@SuppressWarnings("unchecked")
	public static void sendHttpResponseData(Context context,String url,String traceId,HttpResponse httpResponse,boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&!TextUtils.isEmpty(url)){
				long rsSize = -1;
				int rsCode = -1;
				int spTime = -1;
				if(httpResponse != null) {
					spTime = (int)(1000*Float.parseFloat( httpResponse.getLastHeader("processtime").getValue() ));
					rsSize = Long.parseLong(httpResponse.getFirstHeader("Content-Length").getValue());
					rsCode = httpResponse.getStatusLine().getStatusCode();
				}
				long rqTime = System.currentTimeMillis()-(Long)map.get(url+"rqTime");
				long rqSize = (Long)map.get(url+"rqSize");
				HttpHandler.getInstance().recordHttp(context,rqTime, url, rqSize, rsSize, traceId, rsCode, spTime, sendImmediately);
			}
		} catch (Exception e) {
			Logger.error("sendHttpResponseData:"+e.toString());
		}
	}
	
	/**
	 * Records caller-measured values without using the map. requestSize and timeCost are unboxed
	 * outside any catch, so a null for either throws to the caller.
	 */
	public static void sendHttpData(Context context,String url,String traceId,Long requestSize,long responseSize,int responseCode,Long timeCost,int speed,boolean sendImmediately){
		
		if(!isCloseSdk&&context != null&&!TextUtils.isEmpty(url)){
			HttpHandler.getInstance().recordHttp(context,timeCost.longValue(), url, requestSize.longValue(), responseSize, traceId, responseCode, speed, sendImmediately);
		}
	}
	/**
	 * Success counterpart of sendHttpFailData. It uses the same lookup and speed parsing, with the
	 * given response size and the status code fixed at 200.
	 */
	public static void sendHttpOkData(Context context,String requestTrace,String traceId,long responseSize,String message,boolean sendImmediately){
		
		try {
			if(!isCloseSdk&&context!=null&&!TextUtils.isEmpty(requestTrace)){
				long rqTime = System.currentTimeMillis()-(Long)map.get(requestTrace+"rqTime");
				long rqSize = (Long)map.get(requestTrace+"rqSize");
				float speed = 0;
				if(TextUtils.isEmpty(message))
					speed = 0;
				else 
					speed = Float.parseFloat(message)*1000;
				HttpHandler.getInstance().recordHttp(context,rqTime, requestTrace, rqSize, responseSize, traceId, 200,speed, sendImmediately);
			}
		} catch (Exception e) {
			Logger.error("sendHttpOkData:"+e.toString());
		}
	}
	/**
	 * Delegates with no page name and immediate sending; the stack check still requires an
	 * Activity onPause frame.
	 */
	public static synchronized void onPause(Context context){
		onPause(context,null,true);
	}


}
