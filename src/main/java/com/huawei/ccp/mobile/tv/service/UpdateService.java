/*
 * Runs an app version check on the IntentService worker thread. It posts this app's bundle name,
 * version name and version code to the check-version URL and parses the reply as a JSON array. For
 * each entry that has a status, it stores the update result in shared preferences and posts an
 * UpdateEvent on the default EventBus. The check type from the starting intent goes unchanged into
 * every event, so subscribers can tell which check produced it.
 */
package com.huawei.ccp.mobile.tv.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.ccp.mobile.tv.BuildConfig;
import com.huawei.ccp.mobile.tv.events.UpdateEvent;
import com.huawei.ccp.mobile.tv.utils.SharedPreferencesUtil;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;
import com.huawei.mcloud.edm.ConstantUtil;
import com.huawei.shop.net.SyncNetRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateService extends IntentService {



    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to 0 when the starting intent has no check-type extra.
        int upType = intent.getIntExtra(ConstantUtil.CHECK_TYPE,0);
        String url = ShopNetworkUtils.mcloudCheckVersion();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject serverJson = new JSONObject();
        try {
            jsonObject.put("bundleName", "ccptvmobile");
            jsonObject.put("version", BuildConfig.VERSION_NAME);
            jsonObject.put("buildCode", String.valueOf(BuildConfig.VERSION_CODE));
            jsonArray.put(jsonObject);
            serverJson.put("bundleVersionList", jsonArray);
            serverJson.put("osTarget", "0");
            // Blocking call, allowed here because onHandleIntent runs off the main thread; the
            // body has the form
            // {"bundleVersionList":[{"bundleName":"ccptvmobile","version":...,"buildCode":...}],"osTarget":"0"},
            // with the build code sent as a string.
            String json = SyncNetRequest.requestPost(getApplicationContext(), url, serverJson.toString());
            //应用内升级检查 begin
            JSONArray array = new JSONArray(json);
            for(int i = 0; i < array.length(); i++){

                JSONObject jsonJSONObject = (JSONObject) array.get(i);

                // Entries without a status are skipped and post no event. Every other entry
                // overwrites the same three preference keys, so with several entries the last one
                // decides the stored values, and one event is posted per entry.
                if(jsonJSONObject.has("status")){
                    String status = jsonJSONObject.getString("status");
                    // getString throws when downLoadUrl is absent, which ends the whole loop
                    // through the catch below, with no event for this entry or any later one.
                    String downLoadUrl = jsonJSONObject.getString("downLoadUrl");
                    // Status 1 or 2 with a non-empty URL marks an update as available and stores
                    // the full raw response, not only this entry. Every other case resets the flag
                    // to false and the strings to empty.
                    if("2".equals(status) || "1".equals(status)){//服务端返回需要升级
                        if(!TextUtils.isEmpty(downLoadUrl)){//下载地址不为空
                            SharedPreferencesUtil.save("appVersion_105", true);
                            //存入后台返回的数据
                            SharedPreferencesUtil.save("appUpdate_105", json);
                            SharedPreferencesUtil.save("downLoadUrl_",downLoadUrl);

                            EventBus.getDefault().post(new UpdateEvent(true, upType));
                        }else{
                            SharedPreferencesUtil.save("appVersion_105", false);
                            SharedPreferencesUtil.save("appUpdate_105", "");
                            SharedPreferencesUtil.save("downLoadUrl_","");
                            EventBus.getDefault().post(new UpdateEvent(false, upType));
                        }
                    } else {
                        SharedPreferencesUtil.save("appVersion_105", false);
                        SharedPreferencesUtil.save("appUpdate_105", "");
                        SharedPreferencesUtil.save("downLoadUrl_","");
                        EventBus.getDefault().post(new UpdateEvent(false, upType));
                    }
                }
            }
            //应用内升级检查 end
        } catch (Exception e) {
            // Network, parsing and cast failures are only printed, so subscribers receive no
            // UpdateEvent for them and the stored values stay as they were.
            e.printStackTrace();
        }
    }

}
