/*
 * Shared string keys that tie the download and upload callers to their services: intent extra
 * names, service actions, and the broadcast action on which results are sent back. Interface
 * fields are implicitly public static final, so INTENT_UPLOAD_LIST is too, despite lacking those
 * modifiers.
 */
package com.huawei.mcloud.edm;

public interface ConstantUtil {
    /**Upload*/
    static final String INTENT_UPLOAD_LIST = "uploadFileList";

    /**
     *存储发送广播的参数
     */
    public static final String INTENT_STATE = "State";
    public static final String INTENT_DOWNLOAD_SAVEFILE_PATH = "downloadSaveFilePath";
    public static final String INTENT_DOWNLOAD_POSTFIX = "postfix";
    /**
     * Carries a single doc id string, not a list: EDMServiceImpl puts one id and
     * EDMDownloadService reads it with getStringExtra.
     */
    public static final String INTENT_DOWNLOAD_DOCID_LIST = "downlaodDocId";
    public static final String INTENT_DOWNLOAD_URL = "downloadUrl";

    public static final String UPLOAD_SERVICE_ACTION = "com.huawei.mcloud.edm.upload";
    /**
     * *****存储发送广播的返回值******
     */
    public static final String DOC_FILEPATH = "docFilePath";
    public static final String DOC_NAME = "docName";
    public static final String PROGRESS = "progress";
    public static final String ERROR_MSG = "errorMsg";
    public static final String DOCVERSION = "docVersion";
    public static final String CHECK_TYPE = "check_type";
    //注册下载的action
    public static final String DOWNLOAD_SERVICE_ACTION = "com.huawei.mcloud.edm.download";
    /**
     * EDMDownloadService sends results on this action through LocalBroadcastManager, so receivers
     * must register there to get them.
     */
    public static final String BROADCAST_DOWNLOAD_ACTION = "com.huawie.action.mcloud.Broadcast.Download";
    public static final String BROADCAST_UPLOAD_ACTION = "com.huawie.action.mcloud.Broadcast.Upload";
    public static final String DOCID = "docId";

}
