/*
 * Installs itself as the process-wide handler for uncaught exceptions, records each crash as a
 * JSON entry in a private cache file, then passes the crash on to the handler it replaced. init
 * must run first, because it captures the previous handler and takes the context from SessionInfo;
 * without a context nothing is saved. saveException reads the cached array through readException,
 * which also deletes the file, then appends the new entry and rewrites the whole file.
 * SendDataThread later uploads and deletes that same file.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import com.huawei.it.hwa.android.device.DeviceInfo;
import com.huawei.it.hwa.android.util.Logger;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The handler that was the default before init ran; each crash is forwarded to it after being
     * recorded.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private Context context = null;

    /**
     * Returns the one instance held by CrashHandlerHolder, so calling init on it configures the
     * handler that Thread actually uses.
     */
    public static CrashHandler getInstance() {
        return CrashHandlerHolder.INSTANCE;
    }

    private void saveException(long time, String trace, String summary) {
        // Saving is skipped when init has not supplied a context, when there is no trace, or when
        // the summary is blank.
        if (this.context != null && trace != null && !summary.trim().equals("")) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ssid", SessionInfo.getSsid());
                JSONObject extJson = new JSONObject();
                extJson.put("pf", "Android");
                jsonObj.put("sdk_ext", extJson.toString());
                jsonObj.put("t", time);
                jsonObj.put("c", trace);
                jsonObj.put("y", summary);
                // A session uid that is missing or equals "0" counts as unset, so the user id
                // stored through IdentityStore is used instead.
                if (SessionInfo.getUid() == null || "0".equalsIgnoreCase(SessionInfo.getUid())) {
                    jsonObj.put("uid", IdentityStore.getInstance().getUserId(this.context));
                } else {
                    jsonObj.put("uid", SessionInfo.getUid());
                }
                jsonObj.put("d_id", DeviceInfo.getDeviceIdentifier(this.context));
                // readException removes the file as it reads it, and the rewrite below puts the
                // earlier entries back together with the new one.
                JSONArray exceptionCacheJArr = readException();
                if (exceptionCacheJArr == null) {
                    exceptionCacheJArr = new JSONArray();
                }
                exceptionCacheJArr.put(jsonObj);
                // MODE_PRIVATE replaces the file with the merged array rather than appending to it.
                try (FileOutputStream outputStream = this.context.openFileOutput("__local_except_cache.json", Context.MODE_PRIVATE)) {
                    outputStream.write(exceptionCacheJArr.toString().getBytes("UTF-8"));
                    outputStream.flush();
                }
            } catch (Exception e) {
                // Errors while building or writing the entry are logged and swallowed, so the
                // crash path still reaches the previous handler.
                Logger.error("SDKCrashHandler saveException:" + e.toString());
            }
        }
    }

    /**
     * Returns null when there is no context, no file, an empty file or content that cannot be
     * parsed. When the file exists, it is deleted after the read whether or not parsing worked.
     */
    protected JSONArray readException() {
        JSONArray jsonArray = null;
        if (this.context != null) {
            File crashFile = new File(this.context.getFilesDir(), "__local_except_cache.json");
            try {
                if (!crashFile.exists()) {
                    return jsonArray;
                }
                FileInputStream inputStream = this.context.openFileInput("__local_except_cache.json");
                StringBuffer fileBuffer = new StringBuffer();
                long totalBytesRead = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                    int b = inputStream.read(buffer);
                    if (b == -1) {
                        break;
                    }
                    fileBuffer.append(new String(buffer, 0, b, "UTF-8"));
                    // The limit is checked after each whole chunk is appended, so the buffer can
                    // go up to one 1024-byte chunk past it. For a 300 KB file, 200 chunks reach
                    // exactly 204800, which is not over the limit, and the 201st chunk brings the
                    // total to 205824 and stops the loop.
                    totalBytesRead += b;
                    // stop reading once more than 200 KB have been read
                    if (totalBytesRead > 204800L) {
                        break;
                    }
                }
                inputStream.close();
                // An empty file leaves the result null rather than an empty array.
                if (fileBuffer.length() != 0) {
                    jsonArray = new JSONArray(fileBuffer.toString());
                }
            } catch (Exception e) {
                Logger.error("SDKCrashHandler readException:" + e.toString());
            }
            try {
                crashFile.delete();
            } catch (Exception e) {
                Logger.error("SDKCrashHandler readException:" + e.toString());
            }
        }
        return jsonArray;
    }

    /**
     * Each field is set only once. The previous default handler is captured and replaced only
     * while none is held, and the context is taken from SessionInfo only while it is still unset,
     * so a later call can fill in a context that was missing earlier.
     */
    public void init() {
        if (this.defaultHandler == null) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        if (this.context == null) {
            this.context = SessionInfo.getContext();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // When StatConfig turns exception logging off, nothing is recorded and the crash goes
        // straight to the previous handler.
        if (StatConfig.getInstance().isExceptionLog()) {
            String message = throwable.toString();
            String summary = "";
            if (!(message == null || message.equals(""))) {
                try {
                    // For a message such as "java.lang.IllegalStateException: bad", the first part
                    // of the split, "java.lang.IllegalStateException", becomes the summary.
                    String[] temp = message.split(":");
                    summary = message.length() > 1 ? temp[0] : message;
                } catch (Exception e) {
                    Logger.error("SDKCrashHandler uncaughtException:" + e.toString());
                    summary = "";
                }
            }
            // A message that starts with ":" splits into an empty first part, so the full message
            // is used in its place.
            if (summary == null || summary.equals("")) {
                summary = message;
            }
            StringWriter result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            throwable.printStackTrace(printWriter);
            printWriter.close();
            String trace = result.toString();
            saveException(System.currentTimeMillis(), trace, summary);
            // The current session is also written through DataCore before the crash is handed on.
            DataCore.getInstance().writeLastSession(this.context);
        }
        // Skips forwarding when the captured handler is this instance, which would otherwise call
        // this method again.
        if (!this.defaultHandler.equals(this)) {
            this.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
