/*
 * Turns upload and download broadcasts into IEDMResult calls.
 */
package com.huawei.mcloud.edm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalReceiver extends BroadcastReceiver {
	private IEDMResult view;
	public LocalReceiver(IEDMResult view) {
		this.view = view;
	}

	/**
	 * Expects a non-null action; any other action is ignored. State -1 means failure and every
	 * other value means success. Missing State or progress extras default to 0, so a broadcast
	 * without State counts as success. On failure, the second argument is the file path for
	 * uploads but the docId for downloads.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int state = intent.getIntExtra("State",0);
		int progress = intent.getIntExtra("progress",0);
		if(action.equals("com.huawie.action.mcloud.Broadcast.Upload")){
			String filepath = intent.getStringExtra("docFilePath");
			if(state == -1){
				String errorMsg = intent.getStringExtra("errorMsg");
				view.onFaild(errorMsg,filepath);
			} else {
				String docId = intent.getStringExtra("docId");
				String docName = intent.getStringExtra("docName");
				view.onSuccess(docName,filepath,docId,progress);
			}
		} else if(action.equals("com.huawie.action.mcloud.Broadcast.Download")){
			String docId = intent.getStringExtra("docId");
			if(state == -1){
				String errorMsg = intent.getStringExtra("errorMsg");
				view.onFaild(errorMsg, docId);
			} else {
				String filePath = intent.getStringExtra("docFilePath");
				String docName = intent.getStringExtra("docName");
				view.onSuccess(docName, filePath, docId,progress);
			}
		}
	}
}
