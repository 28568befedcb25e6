/*
 * Detects main-thread stalls: startMonitor schedules StackLogMonitor on a private background
 * looper after the configured blocking time, and removeMonitor cancels it, so a report is sent
 * only when no removeMonitor call arrives within that delay.
 */
package com.huawei.it.hwa.android.mobstat;

import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.it.hwa.android.util.Logger;

public class BlockMonitor {
    private HandlerThread monitorThread = null;
    private Handler handler = null;
    private StackLogMonitor monitorTask = null;

    private static BlockMonitor instance = new BlockMonitor();

    private BlockMonitor() {
        monitorTask = new StackLogMonitor(this);
        // Started once, with the eagerly created singleton.
        monitorThread = new HandlerThread("log");
        monitorThread.start();
        handler = new Handler(monitorThread.getLooper());
    }

    public static BlockMonitor getInstance() {
        return instance;
    }

    //开启检测
    public void startMonitor() {
        try {
            long blockingTime=MobStatConfig.getInstance().getBlockingTime(SessionInfo.getContext());
            // Zero or negative settings fall back to 1000 ms, one second.
            if (blockingTime<=0){
                blockingTime=1000L;
            }
            handler.postDelayed(monitorTask,blockingTime);
        } catch (Exception e) {
            Logger.error("startMonitor:" + e.toString());
        }
    }

    public void removeMonitor() {
        try {
            handler.removeCallbacks(monitorTask);
        } catch (Exception e) {
            Logger.error("removeMonitor:" + e.toString());
        }
    }
}
