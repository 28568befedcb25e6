package com.huawei.mcloud.edm;

import android.content.Context;

import java.util.List;

/**
 * Entry points for EDM transfers. postfix is the file extension used to pick a storage path.
 */
public interface IEDMService {
	void upload(Context context, List<String> filePaths);
	void download(Context context,String savePath,String docId,String serviceURL);
	void download(Context context,String savePath,String docId,String postfix,String serviceURL);

	void downloadPostfix(Context context,String docId,String postfix,String url);

}
