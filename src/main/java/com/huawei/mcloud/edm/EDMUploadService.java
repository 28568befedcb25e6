/*
 * A started service takes file paths from each start intent, appends them to one in-memory queue
 * and passes them one by one to a fresh EDMUtils through uploadHandler. A handler message is the
 * only thing that starts the next upload: onHandleIntent sends one when no chain is running, and
 * UploadListener sends one after each result. isUploading keeps a second chain from starting; it
 * is set before the first message and cleared only when the handler finds the queue empty. The
 * queue lives only in this instance, and START_NOT_STICKY means the platform does not restart the
 * service to finish it.
 */
package com.huawei.mcloud.edm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads are queued and run one at a time, as in EDMDownloadService. Each result sends the upload
 * broadcast and starts the next file; an empty queue stops the service.
 */
public class EDMUploadService extends Service {

    private EDMUtils uploadManager;
    /**
     * Paths waiting to upload, oldest first, shared by onHandleIntent and the handler.
     */
    private List<String> filePathList = new ArrayList<String>();

    private static final String TAG = EDMUploadService.class.getSimpleName();
    /**
     * The Handler binds to the looper of the thread that constructs the service, the main thread,
     * so queue and flag are touched on one thread; the message's what value is ignored.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // An empty queue ends the chain: clearing the flag lets a later intent start a new
            // one.
            if (filePathList.isEmpty()) {
                isUploading = false;
                stopSelf();
                return false;
            }
            // A new EDMUtils per file, so onDestroy's removeHandler reaches only the most recent
            // one.
            uploadManager = new EDMUtils(EDMUploadService.this, new UploadListener());
            // remove(0) takes the oldest path, so files go in arrival order.
            uploadManager.uploadFile(filePathList.remove(0));
            return false;
        }
    });
    private boolean isUploading = false;

    public EDMUploadService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service runs until its queue is empty, not only until the intent is handled.
        onHandleIntent(intent);
        return START_NOT_STICKY;
    }

    protected void onHandleIntent(Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (null != intent) {
            // Paths are queued even without a network; they wait until a later start intent
            // arrives while a network is up.
            filePathList.addAll(intent.getStringArrayListExtra(ConstantUtil.INTENT_UPLOAD_LIST));
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                // While a chain runs, new paths only join the queue and the running chain reaches
                // them.
                if (!isUploading) {
                    isUploading = true;
                    uploadHandler.sendEmptyMessage(0);
                }
            } else {
                Log.i(TAG, "无网络上传失败");
            }
        }
    }

    // 2: finished, -1: failed; the file path goes with both, as LocalReceiver reads it for both
    private void sendBrocast(int state, EDMVo vo, int progress) {
        Intent intent = new Intent(ConstantUtil.BROADCAST_UPLOAD_ACTION);
        intent.putExtra(ConstantUtil.INTENT_STATE, state);
        intent.putExtra(ConstantUtil.DOC_FILEPATH, vo.filePath);
        intent.putExtra(ConstantUtil.DOCID, vo.docId);
        intent.putExtra(ConstantUtil.DOC_NAME, vo.docName);
        intent.putExtra(ConstantUtil.PROGRESS, progress);
        intent.putExtra(ConstantUtil.ERROR_MSG, vo.errorMsg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending next-file message so no upload starts after destroy.
        uploadHandler.removeCallbacksAndMessages(null);
        if (uploadManager != null)
            uploadManager.removeHandler();
    }

    private class UploadListener implements UpdateListener {

        @Override
        public void onUploadSuccess(EDMVo vo) {
            // Success reports progress as 100 whatever vo.progress holds, and failure reports 0.
            uploadHandler.sendEmptyMessage(0);
            sendBrocast(2, vo, 100);
        }

        @Override
        public void onUploadFailure(EDMVo vo) {
            uploadHandler.sendEmptyMessage(0);
            sendBrocast(-1, vo, 0);
        }

        @Override
        public void onUploadProgress(EDMVo vo) {
            // Progress is only logged; no broadcast goes out for it.
            Log.i(TAG, "progress==" + vo.progress);
        }
    }
}
