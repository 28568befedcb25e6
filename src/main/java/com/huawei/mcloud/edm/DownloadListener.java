/*
 * Callbacks a download reports through: success, failure and progress, each with its EDMVo.
 */
package com.huawei.mcloud.edm;

public interface DownloadListener {
    void onDownloadSuccess(EDMVo vo);

    void onDownloadFailure(EDMVo vo);

    void onDownloadProgress(EDMVo vo);
}
