/*
 * Callbacks an upload reports through: success, failure and progress, each with its EDMVo.
 */
package com.huawei.mcloud.edm;

public interface UpdateListener {
    void onUploadSuccess(EDMVo vo);

    void onUploadFailure(EDMVo vo);

    void onUploadProgress(EDMVo vo);
}
