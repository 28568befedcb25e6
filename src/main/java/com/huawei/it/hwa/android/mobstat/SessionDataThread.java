/*
 * Handles one page event per thread: run first makes sure a session exists and records the event
 * time as SessionInfo's end time, then builds a JSON page record for the event type, then posts or
 * caches it. Start events create a channel id and store it in SessionInfo's cache under the page
 * name; end events look it up under the same name, which is how a page's start and end records
 * share p_id. The three constructors differ only in how the page is identified: a given name, the
 * context's activity, or a Fragment.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.Random;

import org.json.JSONObject;

import com.huawei.it.hwa.android.util.ForegroundState;
import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.Config;
import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.device.HttpClient;

/**
 * 页面信息获取线程
 */
class SessionDataThread extends Thread {
    private Context context;
    private String biz;
    /**
     * Set only by the first constructor; otherwise null until a send method fills it.
     */
    private String pageName;
    private long time;
    private PageEvent eventType;
    /**
     * Stays null until setSendData succeeds; sendData then has nothing to send.
     */
    private JSONObject data;
    private boolean sendNow;
    /**
     * Set by the event switch to page_start or page_end; it is added to the upload URL and stored
     * as d_t in cached records.
     */
    private String pageState = "";
    private Fragment fragment;
    final PageTracker owner;

    public SessionDataThread(PageTracker tracker, Context context, long currentTime, String name, String msg,
                             boolean sendNow, PageEvent eventType) {
        this.owner = tracker;
        this.context = context;
        this.time = currentTime;
        this.eventType = eventType;
        this.biz = msg;
        this.pageName = name;
        this.sendNow = sendNow;
    }

    public SessionDataThread(PageTracker tracker, Context context, long currentTime, String msg, boolean sendNow,
                             PageEvent eventType) {
        this.owner = tracker;
        this.context = context;
        this.time = currentTime;
        this.eventType = eventType;
        this.biz = msg;
        this.sendNow = sendNow;
    }

    public SessionDataThread(PageTracker tracker, Fragment fragment, long currentTime, String msg, boolean sendNow,
                             PageEvent eventType) {
        this.owner = tracker;
        this.fragment = fragment;
        if (fragment != null) {
            // Stays null for a null fragment, in which case checkContext returns at once.
            this.context = fragment.getActivity();
        }
        this.time = currentTime;
        this.eventType = eventType;
        this.biz = msg;
        this.sendNow = sendNow;
    }

    /**
     * 检查上下文并按事件类型组装页面数据
     */
    private void checkContext() {
        try {
            if (context == null) {
                Logger.debug("context为空");
                return;
            }
            Logger.debug("checkContext currentPackage:" + context.getPackageName());
            if (SessionInfo.getContext() != null) {
                Logger.debug("checkContext mainPackage:" + SessionInfo.getContext().getPackageName());
            } else {
                Logger.debug("checkContext mainPackage为空");
            }


            // Holding Config.lock keeps the session check and the end-time update together across
            // concurrent page threads.
            synchronized (Config.lock) {
                // && binds tighter than ||: reload when there is no ssid, or when an end time
                // exists and this event is over 3600000 ms (one hour) after it; e.g. end time 1000
                // and time 3601001 give 3600001, so the session is reloaded.
                if (SessionInfo.getSsid() == null
                        || SessionInfo.getEndTime() > 0
                        && (time - SessionInfo.getEndTime()) > 3600000L) {
                    DataCore.getInstance().loadLastSession(SessionInfo.getContext(), IdentityStore.getInstance().getUserId(SessionInfo.getContext()));
                }
                // Set after the check, so the next event measures its gap from this one.
                SessionInfo.setEndTime(time);
            }

            // Event types with no case here leave data null, so nothing is sent.
            switch (eventType) {
                case Resume_1:
                    pageState = "page_start";
                    sendResumeActivityData();
                    break;
                case Resume_2:
                    pageState = "page_start";
                    sendResumeFragmentData();
                    break;
                case Pause_1:
                    pageState = "page_end";
                    sendPauseActivityData();
                    break;
                case Pause_2:
                    pageState = "page_end";
                    sendPauseFragmentData();
                    break;
                case PageStart:
                    pageState = "page_start";
                    sendPageStartData();
                    break;
                case PageEnd:
                    pageState = "page_end";
                    sendPageEndData();
                    break;
            }
            context = context.getApplicationContext();
        } catch (Exception e) {
            Logger.error("SessionDataThread initData:" + e.toString());
        }
    }

    private void setSendData(Context context, String channel_id) {
        try {
            data = new JSONObject();
            data.put("ssid", SessionInfo.getSsid());
            // A missing or anonymous "0" uid is replaced with the user id IdentityStore returns.
            if (SessionInfo.getUid() != null && !"0".equalsIgnoreCase(SessionInfo.getUid())) {
                data.put("uid", SessionInfo.getUid());
            } else {
                data.put("uid",
                        IdentityStore.getInstance()
                                .getUserId(
                                        SessionInfo.getContext()));
            }

            data.put("p_id", channel_id);
            data.put("pn", pageName);
            data.put("t", time);
            // biz is dropped when empty or 102400 characters (100 × 1024) or longer.
            if (!TextUtils.isEmpty(biz) && biz.length() < 102400L) {
                data.put("biz", biz);
            }

            DeviceInfo.setPackageInfo(context, data, null);

            Logger.debug("页面数据:" + data.toString());
        } catch (Exception e) {
            Logger.error("SessionDataThread setSendData:" + e.toString());
        }
    }

    /**
     * 发送数据
     */
    private void sendData() {
        try {
            Thread.sleep(100);

            // An empty object is neither sent nor cached.
            if (data != null && !data.toString().equalsIgnoreCase("") && !data.toString().equalsIgnoreCase("{}")) {

                // 判断是不是仅用wifi传
                boolean onlyWifi = StatConfig.getInstance().isOnlyWifi();
                boolean wifi = ForegroundState.isWifiEnabled();

                // With WiFi-only set and Wi-Fi off, the data goes to the local cache instead of
                // the network.
                if (onlyWifi && !wifi) {
                    data.put("d_t", pageState);
                    DataCore.getInstance().cachePageData(data);
                } else {

                    // Immediate posts fall back to the page cache when the response is not a
                    // success; without sendNow the record always goes to the cache.
                    if (sendNow) {
                        Logger.debug("即时发送页面数据:" + data.toString());
                        String uploadEnvironment = StatConfig.getInstance().getUploadEnvironment();
                        // Joined with & because the URL StatConfig builds by default already has a
                        // query; e.g. a page end adds &type=page_end.
                        uploadEnvironment += "&type=" + pageState;
                        if (!HttpClient.getInstance().postData(uploadEnvironment,
                                data.toString(), pageState).isSuccess()) {
                            Logger.debug("send page data fail");
                            data.put("d_t", pageState);
                            DataCore.getInstance().cachePageData(data);
                        }
                    } else {
                        data.put("d_t", pageState);
                        DataCore.getInstance().cachePageData(data);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SessionDataThread sendData:" + e.toString());
        }

    }


    private void sendPageEndData() {
        try {
            // Without an explicit name the activity name is used, matching the key
            // sendPageStartData stored under.
            if (pageName == null || pageName.equals("")) {
                pageName = DeviceInfo.getActivityName(context);
            }
            // Gets the channel id the matching start stored under this name.
            String channel_id = SessionInfo.getCachedValue(pageName);
            setSendData(context, channel_id);
        } catch (Exception e) {
            Logger.error("SessionDataThread sendPageEndData:" + e.toString());
        }
    }

    private void sendPageStartData() {
        try {

            String activityName = DeviceInfo.getActivityName(context);
            if (pageName == null || pageName.equals("")) {
                pageName = activityName;
            }
            // The id always uses the activity name, even when pageName was given, but it is stored
            // under pageName; e.g. activity MainActivity, time 5000 and random 42 give
            // MainActivity-5000-42.
            String channel_id = activityName + "-" + time + "-" + new Random().nextInt(100);
            SessionInfo.putCache(pageName, channel_id);

            SessionInfo.setChannel(channel_id);
            setSendData(context, channel_id);
        } catch (Exception e) {
            Logger.error("SessionDataThread sendPageStartData:" + e.toString());
        }
    }

    private void sendPauseFragmentData() {
        try {
            // Keyed by the fragment's class name, so two instances of one fragment class share a
            // cache slot and the later start replaces the earlier id.
            pageName = fragment.getClass().getName();
            String channel_id = SessionInfo.getCachedValue(pageName);
            setSendData(fragment.getActivity(), channel_id);
        } catch (Exception e) {
            Logger.error("SessionDataThread sendPauseData_2:" + e.toString());
        }
    }

    private void sendPauseActivityData() {
        try {
            if (context != null) {
                pageName = DeviceInfo.getActivityName(context);
                String channel_id = SessionInfo.getCachedValue(pageName);
                setSendData(context, channel_id);
            }
        } catch (Exception e) {
            Logger.error("SessionDataThread sendPauseData_1:" + e.toString());
        }
    }

    private void sendResumeFragmentData() {
        try {
            pageName = fragment.getClass().getName();
            // The random part is 0 to 99; e.g. a.b.HomeFragment resumed at time 5000 with 7 gives
            // a.b.HomeFragment-5000-7.
            String channel_id = pageName + "-" + time + "-" + new Random().nextInt(100);
            SessionInfo.putCache(pageName, channel_id);
            SessionInfo.setChannel(channel_id);

            setSendData(fragment.getActivity(), channel_id);
        } catch (Exception e) {
            Logger.error("SessionDataThread sendResumeData_2:" + e.toString());
        }
    }

    private void sendResumeActivityData() {
        try {
            pageName = DeviceInfo.getActivityName(context);
            // Same id pattern as the fragment case, using the activity name.
            String channel_id = pageName + "-" + time + "-" + new Random().nextInt(100);
            SessionInfo.putCache(pageName, channel_id);
            SessionInfo.setChannel(channel_id);

            setSendData(context, channel_id);
        } catch (Exception e) {
            Logger.error("SessionDataThread sendResumeData_1:" + e.toString());
        }
    }

    @Override
    public void run() {
        Logger.debug("处理发送页面数据");
        // Must run before sendData, which only sends the data this step builds.
        checkContext();
        sendData();
    }
}
