/*
 * Binds a Context and forwards download and upload requests to an EDMServiceImpl, filling
 * arguments the caller does not supply with empty strings.
 */
package com.huawei.mcloud.edm;

import android.content.Context;

import java.util.List;

public class EDMManager {
    private Context mContext;
    private IEDMService service;

    public EDMManager(Context context) {
        mContext = context;
        service = new EDMServiceImpl();
    }


    /**
     * ********************   Download  *********************************
     */

    public void download(String docId, String serviceURL) {
        // Empty save path and postfix; EDMServiceImpl then turns the empty postfix into png.
        service.download(mContext, "", docId, "", serviceURL);
    }

    public void downloadSavePath(String savePath, String docId, String
            serviceURL) {
        service.download(mContext, savePath, docId, "",serviceURL);
    }

    public void downloadPostfix(String docId, String postfix) {
        // Passes an empty URL, so this request's downloadUrl extra is empty.
        service.downloadPostfix(mContext, docId, postfix,"");
    }

    public void download(String savePath, String docId,String postfix) {
        // Shares its name with download(docId, serviceURL), but here the third argument is a
        // postfix and the URL is empty.
        service.download(mContext, savePath, docId, postfix, "");
    }

    /**
     * ********************   Upload  ******************************************
     */
    public void upload(List<String> uploadFilePath) {
        service.upload(mContext, uploadFilePath);
    }
}
