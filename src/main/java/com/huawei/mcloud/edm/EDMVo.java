package com.huawei.mcloud.edm;

/**
 * The state of one EDM transfer as EDMUtils hands it to its listeners.
 */
public class EDMVo {
    /**
     * errorMsg goes into both the success and the failure broadcast.
     */
    public String errorMsg;
    public String docId;
    public String docVersion;
    public String filePath;
    public String docName;
    public int progress;
}
