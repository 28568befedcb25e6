/*
 * Loads data for the TV display from the shop back end: the version check, the waiting pickup
 * list, the repair progress list and the configuration. Each public method first posts the network
 * state, then builds a ShopHttpClient with a ResponseStateListener callback and sends the request.
 * Results go either to the ShopDataHelpView or, as numbered messages, to the Handler passed in.
 * Failed version, pickup and repair requests re-run themselves after a delay through
 * retryOnNetError. The two list requests share the isWaitSucc and isPairSucc flags, so the
 * listener's base success handling runs only once both lists have succeeded.
 */
package com.huawei.ccp.mobile.tv.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.ccp.mobile.tv.BuildConfig;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.adapter.ResponseStateListener;
import com.huawei.ccp.mobile.tv.bean.CheckVersionBean;
import com.huawei.ccp.mobile.tv.bean.ConfigInfo;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.bean.WaitPickup;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetConstants;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.shop.net.ShopHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据管理
 */
public class ShopDataHelp extends BaseTvRequest {

    /**
     * These are the message codes sent to the caller's Handler. LATEST_VERSION carries the version
     * text in obj, while SET_VIEWFLIPPER and GET_CONFIGINFO are sent empty from getConfigInfo.
     */
    private static final int LATEST_VERSION = 5; // 检测最新版本号
    private static final int SET_VIEWFLIPPER = 11; // 设置文字滚动
    private static final int GET_CONFIGINFO = 6; //获取配置信息

    private ShopDataHelpView mView;
    private Activity mActivity;
    /**
     * 等待的取机信息列表是否加载成功
     */
    private boolean isWaitSucc = false;
    /**
     * 保修进度列表信息是否加载成功
     */
    private boolean isPairSucc;

    /**
     * The Activity serves both as the base context used by checkNetWork and as the activity given
     * to ShopHttpClient. mHandler must be non-null for appStoreUpdate and getConfigInfo, which
     * send to it without a check.
     */
    public ShopDataHelp(Activity context, ShopDataHelpView view, Handler mHandler) {
        this.context = context;
        this.mActivity = context;
        this.mView = view;
        this.mHandler = mHandler;

    }

    /**
     * checkVersion更新信息
     */
    public void checkVersion() {
        // checkNetWork only posts an event, so the request below is sent whether or not a
        // connection was found; the same holds in every method here.
        checkNetWork();
        String url = ShopNetworkUtils.checkVersion();
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, url);
        httpClient.setListener(new ResponseStateListener<String>(url) {
            @Override
            public void onSuccess(String response, String isLogin) {
                super.onSuccess(response, isLogin);
                Gson mGson = new Gson();
                CheckVersionBean version = mGson.fromJson(response, CheckVersionBean.class);
                // The store type is saved before the comparison, so it is kept even when no update
                // is needed.
                IPreferences.setAppStore(version.type);
                // Any difference counts, not only a newer server version. Installed 1.0.2 against
                // server 1.0.1 still produces the check_update text, while 1.0.2 against 1.0.2
                // gives nocheck_update.
                if (!BuildConfig.VERSION_NAME.equalsIgnoreCase(version.version)) { //true表示需要更新
                    appStoreUpdate(mActivity.getResources().getString(R.string.check_update) + version.version + mActivity.getResources().getString(R.string.check_update2));
                } else {
                    appStoreUpdate(mActivity.getResources().getString(R.string.nocheck_update));
                }
            }

            @Override
            public void onError(String errorMessage, String responseCode, String response, String statusCode) {
                super.onError(errorMessage, responseCode, response, statusCode);
                // Each error schedules a fresh checkVersion, which builds a new client, so retries
                // go on for as long as errors keep arriving.
                retryOnNetError(new Runnable() {
                    @Override
                    public void run() {
                        checkVersion();
                    }
                });

            }
        });
        httpClient.request();
    }

    /**
     * 获取等待的取机信息列表
     */
    public void getWaitPickupList() {
        checkNetWork();
        // The map from HMACShaUtils.getStringMap is the whole parameter set for this list; nothing
        // is added to it.
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_WAIT_PICKUP_LIST), map);
        httpClient.setListener(new ResponseStateListener<String>(ShopNetConstants.GET_WAIT_PICKUP_LIST) {
            @Override
            public void onSuccess(String response, String isLogin) {
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, "获取取机列表成功::" + response);
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, JsonUtil.toJSON(hwaMap));
                // Example: if the repair list has already succeeded, isPairSucc is true and this
                // pickup success runs the base onSuccess. If this response arrives first, only the
                // later repair success runs it.
                isWaitSucc = true;
                if (isPairSucc) {
                    super.onSuccess(response, isLogin);
                }
                try {
                    // An empty array still delivers an empty list to the view. A response that is
                    // not a JSON array is only printed, and the view gets no call.
                    JSONArray mJson = new JSONArray(response);
                    ArrayList<WaitPickup> pickupList = new ArrayList<WaitPickup>();
                    if (mJson.length() > 0) {
                        Gson mGson = new Gson();
                        for (int i = 0; i < mJson.length(); i++) {
                            JSONObject jsonObject = mJson.optJSONObject(i);
                            String str = jsonObject.toString();
                            // Each element is turned back into a string so that Gson can map it
                            // onto WaitPickup by field name.
                            WaitPickup pickup = mGson.fromJson(str,
                                    WaitPickup.class);
                            pickupList.add(pickup);
                        }
                    }
                    mView.getWaitPickupListResult(pickupList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailAfaterRetry(String errorMessage) {
                super.onFailAfaterRetry(errorMessage);
                // The pickup flag is cleared only after the listener's own retries are used up.
                // Until the pickup list succeeds again, a repair success will not trigger the base
                // success handling.
                isWaitSucc = false;
            }

            @Override
            public void onError(String errorMessage, String responseCode, String response, String statusCode) {
                super.onError(errorMessage, responseCode, response, statusCode);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                // The analytics codes are "1" for success, "99" when isFail accepts the
                // responseCode, and "0" for any other error.
                if (isFail(responseCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, "获取取机列表失败::" + statusCode + response);
                } else {
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, "获取取机列表异常::" + statusCode + response);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, JsonUtil.toJSON(hwaMap));
                retryOnNetError(new Runnable() {
                    @Override
                    public void run() {
                        getWaitPickupList();
                    }
                });

            }
        });
        httpClient.request();
    }

    /**
     * 获取保修进度列表
     */
    public void getRepairProgressList() {

        checkNetWork();
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_REPAIR_PROGRESS_LIST), map);
        httpClient.setListener(new ResponseStateListener<String>(ShopNetConstants.GET_REPAIR_PROGRESS_LIST) {
            @Override
            public void onSuccess(String response, String isLogin) {
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, "获取维修进度成功::" + response);
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, JsonUtil.toJSON(hwaMap));
                // This mirrors the pickup handshake: the base onSuccess runs here only when the
                // pickup list has already succeeded.
                isPairSucc = true;
                if (isWaitSucc) {
                    super.onSuccess(response, isLogin);
                }
                try {
                    JSONArray mJson = new JSONArray(response);
                    ArrayList<RepairInfo> repairInfoList = new ArrayList<RepairInfo>();
                    if (mJson.length() > 0) {
                        Gson mGson = new Gson();
                        for (int i = 0; i < mJson.length(); i++) {
                            JSONObject jsonObject = mJson.optJSONObject(i);
                            String str = jsonObject.toString();
                            RepairInfo repairInfo = mGson.fromJson(str, RepairInfo.class);
                            repairInfoList.add(repairInfo);
                        }
                    }
                    mView.getRepairProgressListResult(repairInfoList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage, String responseCode, String response, String statusCode) {
                super.onError(errorMessage, responseCode, response, statusCode);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                if (isFail(responseCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, "获取维修进度失败::" + statusCode + response);
                } else {
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, "获取维修进度异常::" + statusCode + response);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, JsonUtil.toJSON(hwaMap));
                // Unlike the pickup flag, this flag is cleared on every error, before the retry is
                // scheduled.
                isPairSucc = false;
                retryOnNetError(new Runnable() {
                    @Override
                    public void run() {
                        getRepairProgressList();
                    }
                });
            }
        });
        httpClient.request();
    }

    /**
     * 获取配置信息
     */
    public void getConfigInfo() {
        checkNetWork();
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        // Only this request adds partnerCode from preferences to the shared parameter map.
        map.put("partnerCode", IPreferences.getPartnerCode());
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_CONFIGINFOCODE), map);
        httpClient.setListener(new ResponseStateListener<String>(ShopNetConstants.GET_CONFIGINFOCODE) {
            @Override
            public void onSuccess(String response, String isLogin) {
                super.onSuccess(response, isLogin);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, "获取配置信息成功::");
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, JsonUtil.toJSON(hwaMap));
                Gson mGson = new Gson();
                ConfigInfo configInfo = mGson.fromJson(response, ConfigInfo.class);
                // All five timing values are stored before any message is sent, so the Handler
                // sees the updated preferences when it handles SET_VIEWFLIPPER.
                IPreferences.setRefreshTime(configInfo.refreshTime);
                IPreferences.setUpgradeCheckTime(configInfo.upgradeCheckTime);
                IPreferences.setPicChangeTime(configInfo.picChangeTime);
                IPreferences.setRepairProgressTime(configInfo.repairProgressTime);
                IPreferences.setTextRollTime(configInfo.textRollTime);

                // This marks that server values are in use; onFailAfaterRetry is the path that
                // falls back to StringUtils.setDefaultConfig.
                IPreferences.setIsDefaultConfig(false);
                mHandler.sendEmptyMessage(SET_VIEWFLIPPER);

                String warm_prompt = configInfo.textInfo;
                // A null or empty text becomes two spaces before the comparison. Example: server
                // text null with stored "  " sends nothing, while a stored "Hello" is replaced and
                // GET_CONFIGINFO is sent.
                if (TextUtils.isEmpty(warm_prompt)) {
                    warm_prompt = "  ";
                }

                if (!TextUtils.equals(warm_prompt, IPreferences.getTextInfo())) {
                    IPreferences.setTextInfo(warm_prompt);
                    mHandler.sendEmptyMessage(GET_CONFIGINFO);
                }
                // The picture list goes to the view after every successful response, whether or
                // not the text changed.
                mView.getConfigInfoResult(configInfo.pics);
            }

            @Override
            public void onFailAfaterRetry(String errorMessage) {
                super.onFailAfaterRetry(errorMessage);
                StringUtils.setDefaultConfig(mActivity);
            }

            // This onError records analytics but schedules no retry, unlike the other three
            // requests.
            @Override
            public void onError(String errorMessage, String responseCode, String response, String statusCode) {
                super.onError(errorMessage, responseCode, response, statusCode);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                if (isFail(responseCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, "获取配置信息失败::" + statusCode + response);
                } else {
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, "获取配置信息异常::" + statusCode + response);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, JsonUtil.toJSON(hwaMap));
            }
        });
        httpClient.request();
    }

    /**
     * 发送版本检测结果
     */
    public void appStoreUpdate(String versionName) {
        // Message.obtain takes a pooled Message; its what code tells the Handler that obj holds
        // the version text built by checkVersion.
        Message ms = Message.obtain();
        ms.obj = versionName;
        ms.what = LATEST_VERSION;
        mHandler.sendMessage(ms);
    }
}
