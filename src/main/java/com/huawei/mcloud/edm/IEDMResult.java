/*
 * Result callbacks that LocalReceiver calls when an upload or download broadcast arrives.
 */
package com.huawei.mcloud.edm;

public interface IEDMResult {
	void onSuccess(String docName,String filePath,String docId,int progress);
	void onFaild(String errorMsg, String filePath);
}
