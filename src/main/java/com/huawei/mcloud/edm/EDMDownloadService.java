/*
 * Runs queued document downloads one after another. Each start intent becomes a Docvo appended to
 * docIdList. If the device has a connection and no chain is running, a message to downlaodHandler
 * takes the head of the queue and hands it to a new EDMUtils. When EDMUtils reports success or
 * failure, the listener posts another message, which starts the next download or, once the queue
 * is empty, clears isDownloading and stops the service. Requests that arrive offline are still
 * queued and run once a later request starts the chain.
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

public class EDMDownloadService extends Service {

    /**
     * Refers only to the most recent EDMUtils, so onDestroy detaches only that one.
     */
    private EDMUtils downloadManager;
    /**
     * First-in first-out queue: intents append, the handler removes from the front.
     */
    private List<Docvo> docIdList = new ArrayList<Docvo>();
    private List<String> docIdFaildList = new ArrayList<String>();

    private static final String TAG = EDMDownloadService.class.getSimpleName();
    /**
     * The Handler is built on the thread that creates the service, so queued downloads are started
     * on that thread, where the intents are handled too.
     */
    private Handler downlaodHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Docvo docvo;
            // An empty queue ends the chain: isDownloading drops so that the next intent starts a
            // new one, and the service stops.
            if ((null != docIdList) && (0 != docIdList.size())) {
                //取docid
                docvo = docIdList.remove(0);
                Log.e(TAG, docvo.docID);
            } else {
                isDownloading = false;
                stopSelf();
                return false;
            }
            startDownload(docvo);
            return false;
        }
    });
    /**
     * Prevents a second chain; true from the first start message until the handler finds the queue
     * empty.
     */
    private boolean isDownloading = false;


    public EDMDownloadService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * ****
     * 下载
     * ****
     */

    private void startDownload(Docvo docvo) {
        // Each document gets its own EDMUtils, which reports back through a new DownlaodListener.
        downloadManager = new EDMUtils(EDMDownloadService.this, docvo
                .docID, docvo.savePath, docvo.postfix,
                docvo.downloadUrl, new DownlaodListener());
        downloadManager.downEdmFile();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service runs until its queue is empty, not only until the intent is handled.
        onHandleIntent(intent);
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so requests held only in the in-memory queue are not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Any extra missing from the intent is read as null into the Docvo.
     */
    protected void onHandleIntent(Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // treats as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (null != intent) {
            Docvo docvo = new Docvo();
            docvo.savePath = intent.getStringExtra
                    (ConstantUtil.INTENT_DOWNLOAD_SAVEFILE_PATH);
            docvo.postfix = intent.getStringExtra(ConstantUtil
                    .INTENT_DOWNLOAD_POSTFIX);
            docvo.docID = intent.getStringExtra(ConstantUtil
                    .INTENT_DOWNLOAD_DOCID_LIST);
            docvo.downloadUrl = intent.getStringExtra(ConstantUtil
                    .INTENT_DOWNLOAD_URL);
            docIdList.add(docvo);
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                if (!isDownloading) {
                    isDownloading = true;
                    downlaodHandler.sendEmptyMessage(0);
                }
            } else {
                Log.i(TAG, "无网络上传失败");
            }
        }
    }


    /**
     * ****
     * 通知发送广播界面
     * ****
     */
    private void sendBrocast(int state, EDMVo vo, int progress) {
        // State -1 carries docVersion and errorMsg; any other state carries filePath and docName;
        // docId and progress go in every case. A success sends State 2 with progress 100.
        Intent intent = new Intent();
        intent.putExtra(ConstantUtil.INTENT_STATE, state);
        if (state == -1) {
            intent.putExtra(ConstantUtil.DOCVERSION, vo.docVersion);
            intent.putExtra(ConstantUtil.ERROR_MSG, vo.errorMsg);
        } else {
            intent.putExtra(ConstantUtil.DOC_FILEPATH, vo.filePath);
            intent.putExtra(ConstantUtil.DOC_NAME, vo.docName);
        }
        intent.putExtra(ConstantUtil.DOCID, vo.docId);
        intent.putExtra(ConstantUtil.PROGRESS, progress);
        intent.setAction(ConstantUtil.BROADCAST_DOWNLOAD_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) drops every pending message, so no queued start runs
        // after the service is gone.
        if (downlaodHandler != null)
            downlaodHandler.removeCallbacksAndMessages(null);
        if (downloadManager != null)
            downloadManager.removeHandler();
    }


    private class DownlaodListener implements DownloadListener {

        @Override
        public void onDownloadSuccess(EDMVo vo) {
            processUI(2, vo);
        }

        @Override
        public void onDownloadProgress(EDMVo vo) {
            // Progress is only logged; no broadcast is sent until the download ends.
            Log.i(TAG, "progress==" + vo.progress);
        }

        @Override
        public void onDownloadFailure(EDMVo vo) {
            processUI(-1, vo);
        }

        // 2: finished, -1: failed
        private void processUI(int stateCode, EDMVo vo) {
            // Both outcomes post the next-queue message before broadcasting, so a failed download
            // does not halt the queue.
            if (stateCode == 2) {
                downlaodHandler.sendEmptyMessage(0);
                sendBrocast(2, vo, 100);
                Log.w("edmDownLoading.....", "vo==" + vo + "+vo.filePath+" +
                        vo.filePath + "+vo.docid+" + vo.docId);
            } else if (stateCode == -1) {
                downlaodHandler.sendEmptyMessage(0);
                sendBrocast(-1, vo, 0);
            }
        }
    }

    private class Docvo {
        public String savePath;
        public String postfix;
        public String docID;
        public String downloadUrl;
    }
}
