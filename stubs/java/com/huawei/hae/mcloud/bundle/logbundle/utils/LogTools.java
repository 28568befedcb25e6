// Stand-in for the mobile-cloud runtime's log bundle: writes lines to android.util.Log while console
// output is on and appends them to files/mcloud.log while file output is on (headed by the big-data map).
package com.huawei.hae.mcloud.bundle.logbundle.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class LogTools {
    private static final LogTools INSTANCE = new LogTools();
    private Context context;
    private Map<String, Object> bigData;
    private boolean console;
    private boolean file;
    private boolean headerWritten;

    public static LogTools getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setupBigData(Context context, Map<String, Object> bigData) {
        this.bigData = bigData;
    }

    public void printConsoleOn() {
        console = true;
    }

    public void printFileOn() {
        file = true;
    }

    public void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public void d(String tag, String msg, Throwable tr) {
        if (console) {
            Log.d(tag, String.valueOf(msg), tr);
        }
        toFile("D", tag, msg, tr);
    }

    public void e(String tag, String msg) {
        if (console) {
            Log.e(tag, String.valueOf(msg));
        }
        toFile("E", tag, msg, null);
    }

    public void w(String tag, String msg) {
        if (console) {
            Log.w(tag, String.valueOf(msg));
        }
        toFile("W", tag, msg, null);
    }

    private synchronized void toFile(String level, String tag, String msg, Throwable tr) {
        if (!file || context == null) {
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "mcloud.log"), true))) {
            if (!headerWritten) {
                out.println("bigData " + bigData);
                headerWritten = true;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.println(time + " " + level + "/" + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
        } catch (Exception e) {
            Log.w("LogTools", "log file not written", e);
        }
    }
}
