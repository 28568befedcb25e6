package com.huawei.mcloud.edm;

import android.content.Context;

import java.util.List;

/**
 * Entry points for EDM transfers. pfx is the file extension used to pick a storage path.
 */
public interface IEDMService {
	void upload(Context context, List<String> filePaths);
	void download(Context context,String docId,String downloadPath,String pfx);
	void download(Context context,String docId,String downloadPath,String pfx,String downloadUrl);

	void downloadPostfix(Context context,String docId,String downloadPath,String pfx);

}
