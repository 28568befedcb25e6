/*
 * Captures the main thread's current stack, one frame per line, and reports it as a block_monitor
 * event when BlockMonitor's delay expires.
 */
package com.huawei.it.hwa.android.mobstat;

import android.os.Looper;

import org.json.JSONObject;

import com.huawei.it.hwa.android.util.Logger;

class StackLogMonitor implements Runnable {
    final BlockMonitor monitor;

    StackLogMonitor(BlockMonitor blockMonitor) {
        super();
        this.monitor = blockMonitor;
    }

    @Override
    public void run() {
        try {
            StringBuilder builder = new StringBuilder();
            // Reads the main looper's thread, not the current one, because this runs on
            // BlockMonitor's background thread.
            StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
            int length = stackTrace.length;

            for (int i = 0; i < length; ++i) {
                String stackLog = stackTrace[i].toString();
                builder.append(stackLog + "\n");
            }

            JSONObject jsonObject = new JSONObject();
            // The stack text goes under block_log inside the event's JSON string.
            jsonObject.put("block_log", builder.toString());

            StatService.onEvent(SessionInfo.getContext(), "block_monitor", "主线程卡顿监测",
                    jsonObject.toString(), false);
        } catch (Exception e) {
            Logger.error("StackLogMonitor run:" + e.toString());
        }
    }
}
