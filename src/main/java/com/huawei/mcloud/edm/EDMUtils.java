/*
 * Runs one EDM file transfer through the EDMBundle service and reports the outcome to a listener.
 * The two-argument constructor prepares an upload using the "shop" document type. The six-argument
 * constructor prepares a download of docId into downloadPath. downEdmFile and uploadFile each run
 * the bundle call on a new thread. The bundle callback fills the shared EDMVo vo, builds a Message
 * with a numeric code and passes it to mHandle, which turns the code into a call on the download
 * or upload listener. Each constructor sets only the listener for its own direction.
 */
package com.huawei.mcloud.edm;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hae.mcloud.bundle.midl.EDMBundle;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EDMUtils {
    /**
     * Folder handed to the bundle as filePath on download. The download constructor sets it to
     * docPath, or to the cached picture path when docPath is empty.
     */
    public String downloadPath;
    private String docId;
    private UpdateListener mUpdateListenr;
    private Context ctx;
    private EDMBundle edmBundle;
    private String docType;
    private DownloadListener mDownloadListener;
    private String downloadUrl;

    /**
     * Starts as the EDMFile folder under external storage. The download constructor replaces it.
     */
    private String EDMFilePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "EDMFile" + File.separator;
    /**
     * Task id returned by startEdmUpload. Only uploadEdm assigns it, and handler codes 0, 1 and 2
     * cancel it through the bundle when it is non-empty.
     */
    private String edmDownloadTaskId;
    private int position;

    /**
     * Maps message codes to listener calls: 0 is download failure, 1 download success, 2 upload
     * success, 5 upload failure, 6 upload progress and 7 download progress. Each branch casts
     * msg.obj to EDMVo. When the matching listener is null, the branch only performs the cancel
     * step.
     */
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // Codes 0, 1 and 2 first cancel the stored upload task, fetching a fresh bundle
                // proxy each time.
                if (!TextUtils.isEmpty(edmDownloadTaskId)) {
                    edmBundle = EDMBundle.Proxy.asInterface();
                    edmBundle.cancelDownloadAsync(null, edmDownloadTaskId);
                }
                EDMVo vo = (EDMVo) msg.obj;
                
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadFailure(vo);
                }
            }
            else if (msg.what == 1) {
                if (!TextUtils.isEmpty(edmDownloadTaskId)) {
                    edmBundle = EDMBundle.Proxy.asInterface();
                    edmBundle.cancelDownloadAsync(null, edmDownloadTaskId);
                }
                EDMVo vo = (EDMVo) msg.obj;

                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadSuccess(vo);
                }

            }else if (msg.what == 2) {
                if (!TextUtils.isEmpty(edmDownloadTaskId)) {
                    edmBundle = EDMBundle.Proxy.asInterface();
                    edmBundle.cancelDownloadAsync(null, edmDownloadTaskId);
                }
                EDMVo vo = (EDMVo) msg.obj;
                if (mUpdateListenr != null) {
                    mUpdateListenr.onUploadSuccess(vo);
                }

            }
            else if (msg.what == 5) {
                EDMVo vo = (EDMVo) msg.obj;
                if (mUpdateListenr != null) {
                    mUpdateListenr.onUploadFailure(vo);
                }

            }else if (msg.what == 6) {

                if (mUpdateListenr != null) {
                    EDMVo vo = (EDMVo) msg.obj;
                    mUpdateListenr.onUploadProgress(vo);
                }

            }
            else if (msg.what == 7) {
                int progress = msg.arg1;
                EDMVo vo = (EDMVo) msg.obj;
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadProgress(vo);
                }

            }

        };
    };
    /**
     * A single result object reused by every callback of this instance. Fields set by an earlier
     * result, such as errorMsg, stay set on later ones.
     */
    private EDMVo vo;

    /**
     * Upload setup. docType comes from getEDMDocType("shop"), so uploads use "hw_delivery_ca".
     * docId and the download listener stay unset.
     */
    public EDMUtils(Context ctx, UpdateListener updataListener) {
        this.ctx = ctx;
        this.mUpdateListenr = updataListener;
        if(edmBundle == null) {
            edmBundle = EDMBundle.Proxy.asInterface();
        }
        docType = getEDMDocType("shop");
        vo = new EDMVo();
    }
    /**
     * Download setup for docId. pfx must be non-null because equalsIgnoreCase is called on it.
     */
    public EDMUtils(Context ctx, String docId,String docPath,String pfx,String downloadUrl,
                    DownloadListener downloadListener) {
        this.ctx = ctx;
        this.docId = docId;
        this.downloadUrl = downloadUrl;
        this.mDownloadListener = downloadListener;
        if(edmBundle == null) {
            edmBundle = EDMBundle.Proxy.asInterface();
        }
        vo = new EDMVo();
        String savaFileStr = ctx.getFilesDir().getAbsolutePath() + File.separator
                + "ccp" + File.separator + "h5" + File.separator;
        if(pfx.equalsIgnoreCase("png") || pfx.equalsIgnoreCase("jpg") || pfx.equalsIgnoreCase("JPEG")){
            EDMFilePath = savaFileStr + "image1080p" + File.separator;
        }
        EDMFilePath = EDMCacheUtils.getPicFilePath(ctx);
        // A null or empty docPath falls back to the path from EDMCacheUtils.getPicFilePath.
        if(TextUtils.isEmpty(docPath)){
        	docPath = EDMFilePath;
        }
        Log.w("filePath++++","edmfilePath="+docPath);
        downloadPath = docPath;

    }

    /**
     * Returns the external storage root path, or null with a debug log when the platform gives no
     * directory.
     */
    public static String getSdcardPath() {
        String str = null;
        File SDFile = Environment.getExternalStorageDirectory();
        if (SDFile == null) {
            Log.d("EDM", "SDFile is null!");
        }
        else {
            str = SDFile.getPath();
        }
        return str;
    }

    public void setPosition(int position) {
        this.position = position;
    }



    /**
     * edm downloadfile
     */
    public void downEdmFile() {

        // Every call starts its own thread, so two calls run two downloads that share vo.
        new Thread(new Runnable() {

            public void run() {
                startDownloadEdm();
            }

        }).start();
    }

    public void uploadFile(final String filePath) {

        // Runs the upload off the caller's thread; filePath is the full path of the local file.
        new Thread(new Runnable() {

            public void run() {
                uploadEdm(filePath);
            }

        }).start();

    }
    /**
     * Sends version "V1", the target folder, the token URL and docId to the bundle. In the
     * callback, result code "0" leads to setEdmList; any other code is reported as code-0 failure
     * carrying the server's message.
     */
    private void startDownloadEdm() {
        HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("docVersion", "V1");
        entity.put("filePath", downloadPath);
        entity.put("tokenUrl",downloadUrl);
        entity.put("docId", docId);
        Log.w("edmdownload", "url="+downloadUrl);
        edmBundle.download(ctx, entity, new IMBusAccessCallback.Stub() {

            @Override
            public void onResult(CallbackResults callbackResults) throws RemoteException {

                if (callbackResults != null) {
                    // Only element 0 of the results is read. A null callbackResults or a null map
                    // reaches no listener.
                    Map<String, Object> resultMap = (Map<String, Object>)callbackResults.getResults()[0];
                    if (resultMap != null) {
                        String downloadCode = (String)resultMap.get("code");
                        if (downloadCode.equals("0")) {
                            // Exceptions from parsing the result, for example a missing flag being
                            // unboxed from null, are only printed, and no listener is called.
                            try {
                                setEdmList(resultMap);
                            }
                            catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            String downloadMsg = (String)resultMap.get("message");
							Message message = mHandle.obtainMessage();
							message.what = 0;
							vo.errorMsg = downloadMsg;
							vo.docId = docId;
							message.obj = vo;
							// handleMessage is called directly rather than sent, so the listener
							// runs synchronously on the thread that delivered the bundle callback.
							mHandle.handleMessage(message);
                        }

                    }
                }
            }
        });

    }

    /**
     * Reads the nested "result" map and copies docId and docVersion to vo first. Flag 0 is success
     * and also copies filePath and docName. Flag 2 is failure with a fixed message. Any other
     * flag, for example 1, sends nothing.
     */
    @SuppressWarnings("unchecked")
    private void setEdmList(Map<String, Object> resultMap) throws Exception {
        Map<String, Object> result = (Map<String, Object>)resultMap.get("result");
        String docId = (String)result.get("docId");
        String docVersion = (String)result.get("docVersion");
        Integer flag = (Integer)result.get("flag");
        vo.docId = docId;
        vo.docVersion = docVersion;
        if (flag == 0) {
            Message msg = mHandle.obtainMessage();
            msg.what = 1;
            vo.filePath = (String)result.get("filePath");
            vo.docName = (String)result.get("docName");
            msg.obj = vo;
            mHandle.handleMessage(msg);
        }
        else if (flag == 2) {
            Message message = mHandle.obtainMessage();
            message.what = 0;
            vo.errorMsg = "传输失败";
            message.obj = vo;
            mHandle.handleMessage(message);
        }
    }

    /**
     * 
     * @param filePath 文件全路径
     */
    private void uploadEdm(String filePath) {

        // Keeps the returned task id. In the callback, flag 0 becomes failure code 5 with errorMsg
        // as errorCode plus ":" plus errorMessage, for example "E1:timeout". Flag 1 becomes
        // progress code 6, and flag 2 becomes upload-success code 2.
        edmDownloadTaskId = edmBundle
                .startEdmUpload(ctx, filePath, docType, downloadUrl, new IMBusAccessCallback.Stub() {

                    @Override
                    public void onResult(CallbackResults callbackResults) throws RemoteException {
                        Log.w("LogService", "edmUrl====/base/getSoaToken/" + 1);

                        HashMap<String, Object> resultMap = (HashMap<String, Object>)callbackResults.getResults()[0];
                        int status = (Integer)resultMap.get("flag");
                        // filePath is copied for every status, so progress and failure results
                        // carry it too.
                        vo.filePath = (String) resultMap.get("filePath");
                        if (status == 0) {
                            String errorCode = (String)resultMap.get("errorCode");
                            String errorMsg = (String)resultMap.get("errorMessage");
                            Message msg = mHandle.obtainMessage();
                            vo.errorMsg = errorCode + ":" + errorMsg;
                            msg.what = 5;
                            msg.obj = vo;
                            mHandle.handleMessage(msg);
                        }
                        else if (status == 1) {
                            // For status 1, "progress" must be present because it is unboxed from
                            // Integer.
                            vo.progress = (Integer)resultMap.get("progress");
                            Message msg = mHandle.obtainMessage();
                            msg.what = 6;
                            msg.obj = vo;
                            mHandle.handleMessage(msg);

                        }
                        else if (status == 2) {
                            String docId = (String)resultMap.get("docId");
                            // Without a non-empty docId, vo keeps the docId, docName and
                            // docVersion it already held.
                            if(!TextUtils.isEmpty(docId)){
                                vo.docId = docId;
                                vo.docName = (String)resultMap.get("serverName");
                                vo.docVersion = (String)resultMap.get("docVersion");
                            }

                            Message msg = mHandle.obtainMessage();
                            msg.what = 2;
                            msg.obj = vo;
                            mHandle.handleMessage(msg);

                        }
                        Log.d("@--------", callbackResults.toString() + "status" + status);
                    }

                });

    }
    /**
     * 获取对应平台的doc类型：im对应hw_common_iresource，compass对应hw_delivery_cp，shop对应hw_delivery_ca，其他为空
     */

    private String getEDMDocType(String appName){
        if("im".equalsIgnoreCase(appName)){
            return "hw_common_iresource";
        }else if("compass".equalsIgnoreCase(appName)){
            return "hw_delivery_cp";
        }else if("shop".equalsIgnoreCase(appName)){
            return "hw_delivery_ca";
        }else {
            return "";
        }

    }
    /**
     * remove pending tasks in handler
     */

    public void removeHandler() {
        if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }
    }


}
