/*
 * Uploads the locally cached page, event, exception and HTTP log files with one POST each, and
 * deletes each file once its upload succeeds. run holds a lock shared by every instance, so two of
 * these threads never send at the same time. Each file's JSON array is wrapped under its own key
 * and posted to the upload address from StatConfig with a type parameter. A file whose post fails
 * stays on disk, and each sender catches its own errors, so one failure does not stop the others.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.device.FileUtils;
import com.huawei.it.hwa.android.device.HttpClient;
import com.huawei.it.hwa.android.util.Logger;

final class SendDataThread extends Thread {
    /**
     * Static, so one lock is shared by all instances and their run methods execute one at a time.
     */
    private static Object lock = new Object();
    private Context context;

    public SendDataThread(Context context) {
        this.context = context;
    }

    /**
     * Posts the cached array as {"biz":[...]}. Returns true only when the post succeeds and the
     * file is deleted, and false when the file is absent, cannot be parsed, the post fails or the
     * delete fails.
     */
    private boolean sendHttpLogData(Context context) {
        try {
            File file = new File(context.getFilesDir(), "__local_http_cache.json");
            if (file.exists()) {
                Logger.debug("__local_http_cache.json" + ":exists");
                // The whole file is parsed at once; malformed content throws, the error is logged,
                // and the file stays in place.
                JSONArray jsonArray = new JSONArray(FileUtils.readFile(context, "__local_http_cache.json"));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("biz", jsonArray);
                String data = jsonObject.toString();
                Logger.debug("发送的http日志文件数据为:" + data);
                // An empty cached array still produces {"biz":[]}, which passes this check and is
                // posted.
                if (!(data == null || data.equals("") || data.equals("[]") || data.equals("{}"))) {
                    Logger.debug("发送的http日志数据开始");
                    // The type is added with "&" as an extra query parameter after the configured
                    // upload address, and the same name is passed as the third argument.
                    if (HttpClient.getInstance().postData(StatConfig.getInstance().getUploadEnvironment() + "&type=http_all", data, "http_all").isSuccess()) {
                        Logger.debug("发送的http日志数据成功");
                        // Deletion happens only after a successful post, so a failed post leaves
                        // the file for the next run.
                        boolean result = file.delete();
                        if (result) {
                            Logger.debug("删除http日志文件成功");
                        } else {
                            Logger.debug("删除http日志文件失败");
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SendDataThread sendHttpLogData:" + e.toString());
        }
        return false;
    }

    /**
     * Nests the page array one level deeper than the other senders, as {"ss":[{"pv":[...]}]}. Its
     * result follows the same rules as sendHttpLogData.
     */
    private boolean sendPageLogData(Context context) {
        try {
            File file = new File(context.getFilesDir(), "__local_page_cache.json");
            if (file.exists()) {
                Logger.debug("__local_page_cache.json" + ":exists");
                JSONArray jsonPV = new JSONArray(FileUtils.readFile(context, "__local_page_cache.json"));
                JSONObject obj = new JSONObject();
                JSONArray ss = new JSONArray();
                JSONObject jBody = new JSONObject();
                obj.put("pv", jsonPV);
                ss.put(obj);
                jBody.put("ss", ss);
                String data = jBody.toString();
                Logger.debug("发送的pv日志文件数据为:" + data);
                if (!(data == null || data.equals("") || data.equals("[]") || data.equals("{}"))) {
                    Logger.debug("发送的pv日志数据开始");
                    if (HttpClient.getInstance().postData(StatConfig.getInstance().getUploadEnvironment() + "&type=page_all", data, "page_all").isSuccess()) {
                        Logger.debug("发送的pv日志数据成功");
                        boolean result = file.delete();
                        if (result) {
                            Logger.debug("删除pv日志文件成功");
                        } else {
                            Logger.debug("删除pv日志文件失败");
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SendDataThread sendPageLogData:" + e.toString());
        }
        return false;
    }

    /**
     * Posts the cached events as {"ev":[...]} with type event_all. Its result follows the same
     * rules as the other senders.
     */
    private boolean sendEventLogData(Context context) {
        try {
            File file = new File(context.getFilesDir(), "__local_event_cache.json");
            if (file.exists()) {
                Logger.debug("__local_event_cache.json" + ":exists");
                JSONArray jsonArray = new JSONArray(FileUtils.readFile(context, "__local_event_cache.json"));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ev", jsonArray);
                String data = jsonObject.toString();
                Logger.debug("发送的ev日志文件数据为:" + data);
                if (!(data == null || data.equals("") || data.equals("[]") || data.equals("{}"))) {
                    if (HttpClient.getInstance().postData(StatConfig.getInstance().getUploadEnvironment() + "&type=event_all", data, "event_all").isSuccess()) {
                        Logger.debug("发送的ev日志数据成功");
                        boolean result = file.delete();
                        if (result) {
                            Logger.debug("删除ev日志文件成功");
                        } else {
                            Logger.debug("删除ev日志文件失败");
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SendDataThread sendEventLogData:" + e.toString());
        }
        return false;
    }

    /**
     * Reads the file that CrashHandler writes and posts it as {"ex":[...]}, after passing that
     * object and the context to DeviceInfo.setOuterPackageInfo.
     */
    private boolean sendExceptionLogData(Context context) {
        try {
            File file = new File(context.getFilesDir(), "__local_except_cache.json");
            Logger.debug("file_name:" + "__local_except_cache.json");
            if (file.exists()) {
                Logger.debug("__local_except_cache.json" + ":exists");
                JSONArray jsonArray = new JSONArray(FileUtils.readFile(context, "__local_except_cache.json"));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ex", jsonArray);
                DeviceInfo.setOuterPackageInfo(context, jsonObject);
                String data = jsonObject.toString();
                if (!(data == null || data.equals("") || data.equals("[]") || data.equals("{}"))) {
                    if (HttpClient.getInstance().postData(StatConfig.getInstance().getUploadEnvironment() + "&type=exception_all", data, "exception_all").isSuccess()) {
                        Logger.debug("发送的ex日志数据成功");
                        boolean result = file.delete();
                        if (result) {
                            Logger.debug("删除ex日志文件成功");
                        } else {
                            Logger.debug("删除ex日志文件失败");
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SendDataThread sendExceptionLogData:" + e.toString());
        }
        return false;
    }

    @Override
    public void run() {
        // Taking the lock before any file is touched stops a second thread from reading or posting
        // a file that this one may be about to delete.
        synchronized (lock) {
            Logger.debug("current thread id:" + Thread.currentThread().getId());
            try {
                Logger.debug("开始发送日志数据" + Thread.currentThread().getId());
                // The order is fixed: page, event, exception, then HTTP logs.
                sendPageLogData(this.context);
                sendEventLogData(this.context);
                sendExceptionLogData(this.context);
                sendHttpLogData(this.context);
                Logger.debug("发送日志数据结束" + Thread.currentThread().getId());
            } catch (Exception e) {
                Logger.error("SendDataThread run:" + e.toString());
            }
        }
    }
}
