/*
 * Holds the current session record in sessionJson and mirrors it to __local_last_session.json.
 * loadLastSession compares that file and SessionInfo with the current user and time, then either
 * reuses the stored ssid or calls newSession, which fills sessionJson, saves it and starts a
 * SessionSendThread. The three cache methods each append one JSON record to their own array file
 * (http, page, event), starting over when the file reaches 900 KiB or does not parse. The methods
 * that change session state or append to a cache file are synchronized on the instance;
 * writeLastSession and updateLastSession are not.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.device.Config;
import com.huawei.it.hwa.android.device.FileUtils;

public class DataCore {
    /**
     * One object reused across sessions: newSession overwrites its keys in place and
     * writeLastSession stamps e_t on it.
     */
    private JSONObject sessionJson;

    DataCore() {
        this.sessionJson = new JSONObject();
    }

    public static DataCore getInstance() {
        return DataCoreHolder.instance;
    }

    /**
     * 启动发送线程
     */
    private void flushSession(Context context) {
        SessionSendThread sendThread = new SessionSendThread(this, context, this.sessionJson);
        sendThread.start();
    }

    /**
     * Stamps e_t with the current time before saving, so the file's e_t is the moment of the last
     * write and loadLastSession measures its timeout from it.
     */
    public void writeLastSession(Context context) {
        if (context == null || this.sessionJson == null) {
            return;
        }
        try {
            this.sessionJson.put("e_t", System.currentTimeMillis());
            // 更新 session数据
            FileUtils.writeFile(context, "__local_last_session.json",
                    this.sessionJson.toString(), false);
        } catch (JSONException e) {
            Logger.error("DataCore writeLastSession:" + e.toString());
        }

    }

    /**
     * Creates a new session id. Then e_t is set to the start time and s_t to lastEndTime, the last
     * session's end. The session is saved and sent.
     */
    public synchronized void newSession(Context context, Long lastEndTime) {
        try {
            String sessionId = StatConfig.getInstance().createSessionId(context);
            Logger.debug("newSession:" + sessionId);
            //创建sessionId,并创建session开始
            SessionInfo.setSsid(sessionId);
            SessionInfo.setStartTime(System.currentTimeMillis());
            this.sessionJson.put("ssid", SessionInfo.getSsid());
            this.sessionJson.put("uid", SessionInfo.getUid());
            this.sessionJson.put("s_t", lastEndTime);
            this.sessionJson.put("e_t", SessionInfo.getStartTime());
            // 存sessionId,并启动发送线程
            this.writeLastSession(context);
            Logger.debug("发送新的session信息");
            this.flushSession(context);
        } catch (JSONException e) {
            Logger.error("DataCore setNewSession:" + e.toString());
        }

    }

    public synchronized void loadLastSession(Context context, String userId) {
        if (context != null) {
            if (userId == null) {
                // A null user id is treated as the anonymous id "0".
                userId = "0";
            }
            Logger.debug("newSession context:" + context.getPackageName() + " userId:" + userId);
            // 如果uid 没有值或者于原来的值不同,则置新的userId
            if (TextUtils.isEmpty(SessionInfo.getUid())
                    || !userId.equals(SessionInfo.getUid())) {
                SessionInfo.setUid(userId);
            }

            // 从session文件中读取上次session信息
            String lastSessionInfo = FileUtils.readFile(context, "__local_last_session.json");
            try {
                // 用户变化或间隔超时则新建session,否则沿用上次的session
                if (!TextUtils.isEmpty(lastSessionInfo) && !lastSessionInfo.equals("{}")) {
                    JSONObject oldSessionObject = new JSONObject(lastSessionInfo);
                    //上次最后的时间
                    long oldEndTime = oldSessionObject.optLong("e_t");
                    long mTimeInterval = System.currentTimeMillis() - oldEndTime;
                    // 0 when SessionInfo has no end time yet, so only the file check applies; e.g.
                    // an end time two hours back gives 7200000, over the 3600000 ms limit, and
                    // forces a new session.
                    long sessTimeMs = SessionInfo.getEndTime() != 0 ? System.currentTimeMillis() - SessionInfo.getEndTime() : 0L;
                    String oldUid = oldSessionObject.optString("uid");
                    // The last session is kept only when the user is anonymous or unchanged, the
                    // file's last write is within Config.sessionTimeoutMs, and the in-memory end
                    // time is within one hour.
                    if ((userId.equals("0") || userId.equals(oldUid))
                            && mTimeInterval <= Config.sessionTimeoutMs
                            && sessTimeMs <= 3600000L) {
                        String oldSession = oldSessionObject.optString("ssid");
                        Logger.debug("newSession oldSession:" + oldSession + "packageName:" + context.getPackageName());
                        SessionInfo.setSsid(oldSession);
                    } else {
                        Logger.debug("newSession savedUserId:" + oldUid + "userId:" + userId);
                        // The stored e_t becomes the new session's s_t.
                        this.newSession(context, oldEndTime);
                    }
                    // 没有上次的session信息
                } else if (!userId.equals("0")) {
                    Logger.debug("newSession userId:" + userId);
                    this.newSession(context, 0L);
                }
            } catch (JSONException e) {
                Logger.error("DataCore loadLastSession:" + e.toString());
                // A corrupt file counts as no last session.
                if (!userId.equals("0")) {
                    this.newSession(context, 0L);
                }
            }
        }
    }

    /**
     * Writes the caller's object, not sessionJson, after copying sessionJson's s_t into it, so the
     * caller's JSON is changed too.
     */
    public void updateLastSession(Context context, JSONObject json) {
        if (context == null || json == null) {
            return;
        }

        try {
            json.put("s_t", this.sessionJson.optLong("s_t"));
            // 更新 session数据
            FileUtils.writeFile(context, "__local_last_session.json",
                    json.toString(), false);
        } catch (JSONException e) {
            Logger.error("DataCore writeLastSession:" + e.toString());
        }
    }

    /**
     * Synchronized so two threads appending here cannot read the same old array and drop one
     * record; a null SessionInfo context throws, is logged and the record is lost.
     */
    public synchronized void cacheHttpData(JSONObject json) {

        try {
            Context context = SessionInfo.getContext();
            // 查找__local_http_cache.json文件，把json写进去
            File file_name = new File(context.getFilesDir(), "__local_http_cache.json");
            Logger.debug("file_name:" + file_name.getAbsolutePath());
            JSONArray httpArr;
            //不超过900k时追加,超过则重新开始
            if (file_name.exists() && file_name.length() < 921600L) {
                String readCache = FileUtils.readFile(context, "__local_http_cache.json");
                // A corrupt cache file starts over, as a full one does.
                try {
                    httpArr = new JSONArray(readCache);
                } catch (JSONException e) {
                    httpArr = new JSONArray();
                }
            } else {
                httpArr = new JSONArray();
            }

            // The whole array is rewritten on each call, so every append costs as much as the
            // file's size.
            httpArr.put(json);
            // 更新 __local_http_cache.json 数据
            FileUtils.writeFile(context, "__local_http_cache.json",
                    httpArr.toString(), false);
        } catch (Exception e) {
            Logger.error("putHttp error:" + e.toString());
        }

    }

    /**
     * 缓存页面信息
     */
    public synchronized void cachePageData(JSONObject json) {

        try {
            Context context = SessionInfo.getContext();
            // 查找__local_page_cache.json文件，把json写进去
            File file_name = new File(context.getFilesDir(), "__local_page_cache.json");
            Logger.debug("file_name:" + file_name.getAbsolutePath());
            JSONArray httpArr;
            if (file_name.exists() && file_name.length() < 921600L) {
                String readCache = FileUtils.readFile(context, "__local_page_cache.json");
                try {
                    httpArr = new JSONArray(readCache);
                } catch (JSONException e) {
                    httpArr = new JSONArray();
                }
            } else {
                httpArr = new JSONArray();
            }

            httpArr.put(json);
            // 更新 __local_page_cache.json 数据
            FileUtils.writeFile(context, "__local_page_cache.json",
                    httpArr.toString(), false);
        } catch (Exception e) {
            Logger.error("putPage error:" + e.toString());
        }
    }

    /**
     * true only says the thread started; it tells nothing about whether the upload later succeeds.
     */
    public boolean sendLogData(Context context) {
        boolean result = false;
        try {
            // 启动发送数据线程
            new SendDataThread(context).start();
            result = true;
        } catch (Exception e) {
            Logger.error("DataCore sendLogData:" + e.toString());
        }
        return result;
    }

    /**
     * Same append and reset rules as cacheHttpData, for event records.
     */
    public synchronized void cacheEventData(JSONObject json) {
        try {
            Context context = SessionInfo.getContext();
            // 查找__local_event_cache.json文件，把json写进去
            File file_name = new File(context.getFilesDir(), "__local_event_cache.json");
            Logger.debug("file_name:" + file_name.getAbsolutePath());
            JSONArray httpArr;
            //超过大小采取置空的方式,而不是累加
            if (file_name.exists() && file_name.length() < 921600L) {
                String readCache = FileUtils.readFile(context, "__local_event_cache.json");
                try {
                    httpArr = new JSONArray(readCache);
                } catch (JSONException e) {
                    httpArr = new JSONArray();
                }
            } else {
                httpArr = new JSONArray();
            }
            httpArr.put(json);
            // 更新 __local_event_cache.json 数据
            FileUtils.writeFile(context, "__local_event_cache.json",
                    httpArr.toString(), false);
        } catch (Exception e) {
            Logger.error("putEvent error:" + e.toString());
        }
    }
}
