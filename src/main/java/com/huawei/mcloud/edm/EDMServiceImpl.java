/*
 * Turns download and upload requests into service intents addressed to the app's own package and
 * starts them with startService. Every download overload funnels into downloadEdm, which puts save
 * path, doc id, URL and postfix into extras, replacing a null or empty postfix with png.
 */
package com.huawei.mcloud.edm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EDMServiceImpl implements IEDMService {

    @Override
    public void downloadPostfix(Context context,String docId, String postfix,String url) {
        downloadEdm(context, "", docId, postfix,url);
    }

    @Override
    public void download(Context context, String savePath, String docId,
                          String serviceURL) {
        // Passes an empty postfix, so this overload always requests png.
        downloadEdm(context, savePath, docId, "",serviceURL);
    }


    @Override
    public void download(Context context, String savePath, String docId,
                          String postfix, String serviceURL) {
        downloadEdm(context, savePath, docId, postfix,serviceURL);
    }

    private void downloadEdm(Context context, String savePath, String docId,
                          String postfix, String serviceURL) {
        Intent intent = new Intent(ConstantUtil.DOWNLOAD_SERVICE_ACTION);
        // Since Android 5.0, startService rejects an intent that names neither a package nor a
        // component, so the package is set here.
        intent.setPackage(context.getPackageName());
        intent.putExtra(ConstantUtil.INTENT_DOWNLOAD_SAVEFILE_PATH, savePath);
        intent.putExtra(ConstantUtil.INTENT_DOWNLOAD_DOCID_LIST, docId);
        intent.putExtra(ConstantUtil.INTENT_DOWNLOAD_URL, serviceURL);
        intent.putExtra(ConstantUtil.INTENT_DOWNLOAD_POSTFIX,
                TextUtils.isEmpty(postfix) ? "png" : postfix);
        context.startService(intent);
    }


    @Override
    public void upload(Context context, List<String> filesListPath) {
        Intent intent = new Intent();
        intent.setAction(ConstantUtil.UPLOAD_SERVICE_ACTION);
        intent.setPackage(context.getPackageName());
        // Null or empty lists become an empty list, so the extra is never null.
        intent.putExtra(ConstantUtil.INTENT_UPLOAD_LIST,
                (null != filesListPath && filesListPath.size() > 0) ? new ArrayList<String>(filesListPath) : new ArrayList<String>());
        context.startService(intent);
    }

}
