/*
 * Gives model classes a shared network check and a delayed retry. Subclasses must set context and
 * mHandler, since checkNetWork needs context and retryOnNetError silently drops the task when
 * mHandler is null.
 */
package com.huawei.ccp.mobile.tv.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.shop.net.event.NetStateEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseTvRequest {

    protected Context context;
    protected Handler mHandler;


    /**
     * 检查网络状态
     */
    public void checkNetWork() {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            // Connectivity is reported as true only when an active network exists, is available
            // and is CONNECTED; if there is no ConnectivityManager, no event is posted at all.
            if (networkinfo != null && networkinfo.isAvailable() && NetworkInfo.State.CONNECTED.equals(networkinfo.getState())) {
                EventBus.getDefault().post(new NetStateEvent(true));
            } else {
                EventBus.getDefault().post(new NetStateEvent(false));
            }
        }
    }


    /**
     * 网络出错后延时重新请求
     */
    protected void retryOnNetError(Runnable task) {
        if (mHandler != null) {
            // Each call schedules one delayed run, and nothing here limits how often a caller
            // reschedules itself.
            mHandler.postDelayed(task, DateUtils.handlerDelaye_NetError);
        }
    }
}
