/*
 * Runs the TV preview screen's server requests: version check, wait-pickup list, repair progress
 * in two styles, config info and employee info. Each request builds a ShopHttpClient, attaches a
 * ResponseStateListener subclass, parses the JSON reply with Gson and stores the results in static
 * fields of DateUtils or in IPreferences. The wait-pickup request drives a polling cycle: after a
 * success or a final failure it posts a delayed task that refetches one repair list and then
 * wait-pickup itself. The isWaitSucc and isPairSucc flags couple the two halves, so each forwards
 * its success to the base listener only once the other half has succeeded. Errors record an
 * analytics action and pass a rerun of the same method to retryOnNetError.
 */
package com.huawei.ccp.mobile.tv.model;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.huawei.ccp.mobile.tv.BuildConfig;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.activity.TVPreviewActivity;
import com.huawei.ccp.mobile.tv.adapter.ResponseStateListener;
import com.huawei.ccp.mobile.tv.bean.CheckVersionBean;
import com.huawei.ccp.mobile.tv.bean.ConfigInfo;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.bean.UserInfo;
import com.huawei.ccp.mobile.tv.bean.WaitPickup;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.SharedPreferencesUtil;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetConstants;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.mcloud.edm.EDMCacheUtils;
import com.huawei.mcloud.edm.EDMManager;
import com.huawei.shop.net.ShopHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVPreviewRequest extends BaseTvRequest {

    /**
     * Set true by a repair-progress or service-style success and false by their errors. It starts
     * false, so the first wait-pickup success skips the base onSuccess until a repair request has
     * succeeded.
     */
    private boolean isPairSucc;
    /**
     * The wait-pickup counterpart of isPairSucc, read by the two repair listeners before they
     * forward success to the base listener.
     */
    private boolean isWaitSucc = false;
    /**
     * Holds the same object as the inherited context, typed so that activity methods such as
     * setConfigInfoResult can be called.
     */
    private TVPreviewActivity mActivity;

    /**
     * The handler serves two jobs: it receives result messages (see appStoreUpdate) and it runs
     * every delayed polling task posted below.
     */
    public TVPreviewRequest(TVPreviewActivity context, Handler mHandler) {
        this.context = context;
        mActivity = context;
        this.mHandler = mHandler;
    }



    /**
     * Compares the server's version string with BuildConfig.VERSION_NAME as plain case-insensitive
     * text, not by order, so any difference posts the update text. For example, installed 1.0.2
     * and server 1.0.3 give check_update + "1.0.3" + check_update2.
     */
    public void checkVersion() {
        checkNetWork();
        String url = ShopNetworkUtils.checkVersion();
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, url);
        httpClient.setListener(new ResponseStateListener<String>(url) {
            @Override
            public void onSuccess(String result, String isLogin) {
                super.onSuccess(result, isLogin);

                Gson mGson = new Gson();
                CheckVersionBean response = mGson.fromJson(result, CheckVersionBean.class);
                // The app-store type is saved before the comparison, so it is stored whichever
                // message is sent.
                IPreferences.setAppStore(response.type);
                if(!BuildConfig.VERSION_NAME.equalsIgnoreCase(response.version)){
                    appStoreUpdate(mActivity.getResources().getString(R.string.check_update) + response.version + mActivity.getResources().getString(R.string.check_update2));
                }else{
                    appStoreUpdate(mActivity.getResources().getString(R.string.nocheck_update));
                }
            }

            @Override
            public void onError(String msg, String errorCode, String response, String statusCode) {
                super.onError(msg, errorCode, response, statusCode);
                // Retries the whole method from the start, including the network check. Whether
                // and when the retry runs is decided by retryOnNetError.
                retryOnNetError(new Runnable() {
                    @Override
                    public void run() {
                        TVPreviewRequest.this.checkVersion();
                    }
                });
            }
        });
        httpClient.request();
    }

    private static final int GETDATA_RIGHT = 1602;
    /**
     * Message what-code for version-check results; the activity's handler has to recognise it to
     * show the text.
     */
    private static final int LATEST_VERSION = 1604;

    /**
     * 调用获取取机列表接口
     */
    public void getWaitPickupList(){
        // Sends only the common parameter map from HMACShaUtils.getStringMap, with no
        // request-specific fields added.
        checkNetWork();
        //根据接口要求配置请求入参
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        //根据接口要求配置服务器请求地址
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_WAIT_PICKUP_LIST), map);
        //定义接口监听事件
        httpClient.setListener(new ResponseStateListener<String>(ShopNetConstants.GET_WAIT_PICKUP_LIST) {
            // The shared waitPickupResponse list is emptied only here, and onSuccess only appends,
            // so each response would otherwise pile on top of the last one's entries.
            @Override
            public void resetState() {
                super.resetState();
                DateUtils.isRequestRepairComplete = true;
                DateUtils.waitPickupResponse.clear();
            }

            @Override
            public void onSuccess(String result, String isLogin) {
                // Logs code "1" together with the whole raw response body under the wait-pickup
                // analytics key.
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, "获取取机列表服务成功::"+result);
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, JsonUtil.toJSON(hwaMap));
                isWaitSucc = true;
                // The base onSuccess runs only when the repair half's last request succeeded. The
                // flag is set first, so a repair success that arrives later can forward in its own
                // listener.
                if(isPairSucc) {
                    super.onSuccess(result, isLogin);
                }
                try {

                    // A body that is not a JSON array throws JSONException, which is printed and
                    // skipped. The poll below is still scheduled. An empty array adds nothing and
                    // leaves isShowRepairView untouched.
                    JSONArray response = new JSONArray(result);
                    if(response.length() > 0) {
                        DateUtils.isShowRepairView = true;
                        Gson mGson = new Gson();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.optJSONObject(i);
                            String jsonObjectString = jsonObject.toString();
                            WaitPickup waitPickup = mGson.fromJson(jsonObjectString,WaitPickup.class);
                            DateUtils.waitPickupResponse.add(waitPickup);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Next polling cycle, delayed by getRequestServiceTime() milliseconds (for
                // example, 30000 gives 30 s). It first clears both view flags, then fetches the
                // service-style list when the repair style is "2" and the repair-progress list
                // otherwise, then restarts wait-pickup. The repair requests never schedule
                // themselves, so this cycle is the only thing that keeps them refreshing.
                mHandler.postDelayed(new Runnable() {                   //Handler轮询请求
                    @Override
                    public void run() {
                        DateUtils.isShowRepairView = false;
                        DateUtils.isRequestRepairComplete = false;
                        if(IPreferences.getRepairStyle().equalsIgnoreCase("2")){
                            getServStyleList();
                        }else{
                            getRepairProgressList();
                        }
                        getWaitPickupList();
                    }
                },IPreferences.getRequestServiceTime());
            }

            @Override
            public void onFailAfaterRetry(String msg) {
                super.onFailAfaterRetry(msg);

                mHandler.postDelayed(new Runnable() {                   //Handler轮询请求
                    @Override
                    public void run() {
                        DateUtils.isShowRepairView = false;
                        DateUtils.isRequestRepairComplete = false;
                        if(IPreferences.getRepairStyle().equalsIgnoreCase("2")){
                            getServStyleList();
                        }else{
                            getRepairProgressList();
                        }
                        getWaitPickupList();
                    }
                },IPreferences.getRequestServiceTime());
            }

            @Override
            public void onError(String msg, String errorCode, String result, String statusCode) {
                super.onError(msg, errorCode, result, statusCode);
                // Clearing the flag stops the next repair success from forwarding to the base
                // listener until wait-pickup succeeds again.
                isWaitSucc = false;
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                // isFail(errorCode) selects analytics code "99" with the failure text; any other
                // error gets "0" with the exception text. Both carry the status code and body.
                if (isFail(errorCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST, "获取取机列表服务失败::" + statusCode + result);
                }else{
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST,"获取取机列表服务异常::" + statusCode + result);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETWAITPICKUPLIST,JsonUtil.toJSON(hwaMap));
                // Re-runs only the wait-pickup request. The repair request is left to the polling
                // cycle.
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
     * 调用维修进度饼状图接口
     */
    public void getRepairProgressList(){


        // Runs one request per call. Repeats come from the wait-pickup cycle or from the error
        // retry below.
        checkNetWork();
        //根据接口要求配置请求入参
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        //根据接口要求配置服务器请求地址
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_REPAIR_PROGRESS_LIST), map);
        //定义接口监听事件
        httpClient.setListener(new ResponseStateListener<String>(ShopNetConstants.GET_REPAIR_PROGRESS_LIST) {
            // repairProgressResponse is also the list that getServStyleList fills, so whichever
            // style ran last decides its contents.
            @Override
            public void resetState() {
                super.resetState();
                DateUtils.isRequestRepairComplete = true;
                DateUtils.repairProgressResponse.clear();
            }


            @Override
            public void onSuccess(String result, String isLogin) {

                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, "获取维修进度饼状图服务成功::"+result);
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, JsonUtil.toJSON(hwaMap));
                // Mirror of the wait-pickup handshake: mark this half done, and forward to the
                // base only if wait-pickup has already succeeded.
                isPairSucc = true;
                if(isWaitSucc) {
                    super.onSuccess(result, isLogin);
                }
                try {
                    // Parsed the same way as the wait-pickup list. Each array element becomes a
                    // RepairInfo, and a parse error leaves the list as resetState left it.
                    JSONArray response = new JSONArray(result);
                    if(response.length() > 0){
                        DateUtils.isShowRepairView = true;
                        Gson mGson = new Gson();
                        for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.optJSONObject(i);
                        String jsonObjectString = jsonObject.toString();
                        RepairInfo repairInfo = mGson.fromJson(jsonObjectString,RepairInfo.class);
                        DateUtils.repairProgressResponse.add(repairInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg, String errorCode, String result, String statusCode) {
                super.onError(msg, errorCode, result, statusCode);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                if (isFail(errorCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST, "获取维修进度饼状图服务失败::" + statusCode + result);
                }else{
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST,"获取维修进度饼状图服务异常::" + statusCode + result);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETREPAIRPROGRESSLIST,JsonUtil.toJSON(hwaMap));
                // Clears the repair half's flag so that the next wait-pickup success does not
                // forward to the base listener.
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
     * 调用维修进度列表接口
     */
    public void getServStyleList(){


        // Same flow as getRepairProgressList against a different endpoint. It reuses the
        // RepairInfo bean, the repairProgressResponse list and the isPairSucc flag.
        checkNetWork();
        //根据接口要求配置请求入参
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        //根据接口要求配置服务器请求地址
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_SERVSTYLE_LIST), map);
        //定义接口监听事件
        httpClient.setListener(new ResponseStateListener<String>(ShopNetConstants.GET_SERVSTYLE_LIST) {
            @Override
            public void resetState() {
                super.resetState();
                DateUtils.isRequestRepairComplete = true;
                // Clears the same list as the repair-progress listener because both styles write
                // their results to it.
                DateUtils.repairProgressResponse.clear();
            }



            @Override
            public void onSuccess(String result, String isLogin) {

                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETSERVSTYLELIST, "获取维修进度列表图服务成功::"+result);
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETSERVSTYLELIST, JsonUtil.toJSON(hwaMap));
                isPairSucc = true;
                if(isWaitSucc) {
                    super.onSuccess(result, isLogin);
                }
                try {
                    JSONArray response = new JSONArray(result);
                    if(response.length() > 0){
                        DateUtils.isShowRepairView = true;
                        Gson mGson = new Gson();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.optJSONObject(i);
                            String jsonObjectString = jsonObject.toString();
                            RepairInfo repairInfo = mGson.fromJson(jsonObjectString,RepairInfo.class);
                            DateUtils.repairProgressResponse.add(repairInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg, String errorCode, String result, String statusCode) {
                super.onError(msg, errorCode, result, statusCode);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                if (isFail(errorCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETSERVSTYLELIST, "获取维修进度列表图服务失败::" + statusCode + result);
                }else{
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETSERVSTYLELIST,"获取维修进度列表图服务异常::" + statusCode + result);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETSERVSTYLELIST,JsonUtil.toJSON(hwaMap));
                isPairSucc = false;
                retryOnNetError(new Runnable() {
                    @Override
                    public void run() {
                        getServStyleList();
                    }
                });
            }
        });
        httpClient.request();
    }


    /**
     * 调用获取配置信息接口
     */
    public void getConfigInfo(){
        // Marked incomplete before the request; resetState sets it back to true.
        DateUtils.isRequestPropagateComplete = false;
        checkNetWork();
        //根据接口要求配置请求入参
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        // Adds the stored partner code on top of the common parameters.
        map.put("partnerCode",IPreferences.getPartnerCode());
        final String url = ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_CONFIGINFOCODE_2);
        //根据接口要求配置服务器请求地址
        ShopHttpClient httpClient = new ShopHttpClient(mActivity, url, map);
        //定义接口监听事件
        httpClient.setListener(new ResponseStateListener<String>(ShopNetConstants.GET_CONFIGINFOCODE_2) {

            @Override
            public void resetState() {
                super.resetState();
                DateUtils.isRequestPropagateComplete = true;
            }

            @Override
            public void onSuccess(String response, String isLogin) {
                // A successful fetch does not schedule another one. Config is polled again only
                // after a final failure, or when getConfigInfo is called from outside.
                super.onSuccess(response, isLogin);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, "获取配置信息服务成功::");
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, JsonUtil.toJSON(hwaMap));
                Gson mGson = new Gson();
                ConfigInfo configInfo = mGson.fromJson(response,ConfigInfo.class);
                // The whole ConfigInfo is kept in DateUtils, and each interval and text field is
                // also copied into IPreferences. This is how the polling delays used elsewhere
                // (request service, employee, refresh) get their server values.
                DateUtils.configInfo = configInfo;
                IPreferences.setRefreshTime(configInfo.refreshTime);
                IPreferences.setUpgradeCheckTime(configInfo.upgradeCheckTime);
                IPreferences.setPicChangeTime(configInfo.picChangeTime);
                IPreferences.setRepairProgressTime(configInfo.repairProgressTime);
                IPreferences.setTextRollTime(configInfo.textRollTime);
                IPreferences.setTextInfo(configInfo.textInfo);
                IPreferences.setEmployeeInfoTime(configInfo.employeeinfotime);
                IPreferences.setRequestServiceTime(configInfo.requestServiceTime);
                IPreferences.setObtainEmployeeTime(configInfo.obtainemployeetime);

                // Records that live config, not the defaults, is now in effect, before the
                // activity receives the result.
                IPreferences.setIsDefaultConfig(false);
                mActivity.setConfigInfoResult(configInfo);
            }
            @Override
            public void onFailAfaterRetry(String msg) {
                super.onFailAfaterRetry(msg);
                // Applies the default config and retries after getRefreshTime(), which is whatever
                // value IPreferences holds at that moment.
                StringUtils.setDefaultConfig(mActivity);

                mHandler.postDelayed(new Runnable() {//Handler轮询请求
                    @Override
                    public void run() {
                        getConfigInfo();
                    }
                },IPreferences.getRefreshTime());
            }

            @Override
            public void onError(String msg, String errorCode, String response, String statusCode) {
                super.onError(msg, errorCode, response, statusCode);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                if (isFail(errorCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE, "获取配置信息服务失败::" + statusCode+ response);
                }else{
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE,"获取配置信息服务异常::" + statusCode + response);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETCONFIGINFOCODE,JsonUtil.toJSON(hwaMap));
                retryOnNetError(new Runnable() {
                    @Override
                    public void run() {
                        getConfigInfo();
                    }
                });
            }
        });
        httpClient.request();
    }

    /**
     * Formats today as eight digits: year, month, day. Locale.ENGLISH keeps the digits ASCII on
     * any device locale, so the result stays usable as part of a preference key.
     */
    private String getCurrentDateStr() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return df.format(new Date());
    }
    /**
     * 调用获取员工信息列表接口
     */
    public void getEmployeeInfor(){
        // Set false before the request; resetState marks it complete again.
        DateUtils.isRequestStaffComplete = false;
        checkNetWork();
        //根据接口要求配置请求入参
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        map.put("partnerCode",IPreferences.getPartnerCode());

        ShopHttpClient httpClient = new ShopHttpClient(mActivity, ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_EMPLOYEE_INFOR), map);
        //定义接口监听事件
        ResponseStateListener<String> responseStateListener = new ResponseStateListener<String>(ShopNetConstants.GET_EMPLOYEE_INFOR+getCurrentDateStr()){

            @Override
            public void resetState() {
                // Both staff lists are emptied here and only appended to in onSuccess, so each
                // response replaces the previous one.
                super.resetState();
                DateUtils.isRequestStaffComplete = true;
                DateUtils.shopManagerList.clear();
                DateUtils.shopAssistantList.clear();
            }

            @Override
            public void onSuccess(String response, String isLogin) {
                super.onSuccess(response, isLogin);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "1");
                hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETEMPLOYEEINFOR, "获取员工信息列表服务成功::");
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETEMPLOYEEINFOR, JsonUtil.toJSON(hwaMap));
                Gson mGson = new Gson();
                UserInfo userInfo = mGson.fromJson(response,UserInfo.class);

                // Downloads the picture named by iforcePic into the staff file path through a new
                // EDMManager built on the context.
                EDMManager mEdmMan = new EDMManager(context);
                StringUtils.downloadPic(mEdmMan, userInfo.iforcePic, EDMCacheUtils.geStaffFilePath(context));

                // String concatenation turns a null slogan into the text "null" rather than
                // storing null.
                IPreferences.setSlogan("" + userInfo.slogan);

                // Each non-empty list turns the staff view on and is appended. If both lists are
                // null or empty, the flag keeps whatever value it had.
                if(userInfo.managerList != null && !userInfo.managerList.isEmpty()) {
                    DateUtils.isShowStaffListView = true;
                    DateUtils.shopManagerList.addAll(userInfo.managerList);
                }

                if(userInfo.List != null && !userInfo.List.isEmpty()) {
                    DateUtils.isShowStaffListView = true;
                    DateUtils.shopAssistantList.addAll(userInfo.List);
                }

                // Polls employee info again after getObtainEmployeeTime() milliseconds, turning
                // the staff view flag off just before the refetch.
                mHandler.postDelayed(new Runnable() {//Handler轮询请求
                    @Override
                    public void run() {
                        DateUtils.isShowStaffListView = false;
                        getEmployeeInfor();
                    }
                },IPreferences.getObtainEmployeeTime());
            }

            @Override
            public void onFailAfaterRetry(String msg) {
                // After retries run out, the same delayed refetch is scheduled, so employee
                // polling continues.
                super.onFailAfaterRetry(msg);
                mHandler.postDelayed(new Runnable() {//Handler轮询请求
                    @Override
                    public void run() {
                        DateUtils.isShowStaffListView = false;
                        getEmployeeInfor();
                    }
                },IPreferences.getObtainEmployeeTime());
            }

            @Override
            public void onError(String msg, String errorCode, String response, String statusCode) {
                super.onError(msg, errorCode, response, statusCode);
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                if (isFail(errorCode)) {
                    hwaMap.put("code", "99");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETEMPLOYEEINFOR, "获取员工信息列表服务失败::" + statusCode+ response);
                }else{
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.REQUEST_CRM_GETEMPLOYEEINFOR,"获取员工信息列表服务异常::" + statusCode + response);
                }
                ShopHwaTools.recordAction(mActivity, ShopHwaConstants.REQUEST_CRM_GETEMPLOYEEINFOR,JsonUtil.toJSON(hwaMap));
                // On error, only this request is retried; a retry that finally fails reaches
                // onFailAfaterRetry, which resumes the delayed polling.
                retryOnNetError(new Runnable() {
                    @Override
                    public void run() {
                        getEmployeeInfor();
                    }
                });
            }
        };
        httpClient.setListener(responseStateListener);
        // Reads today's cached response. The network request is made only when the read returns
        // the default passed in, and in that case first_request_employ is saved as false first.
        String cacheToday = SharedPreferencesUtil.read(ShopNetConstants.GET_EMPLOYEE_INFOR + getCurrentDateStr(), "");
        if ("".equals(cacheToday)) {
            SharedPreferencesUtil.save("first_request_employ", false);
            httpClient.request();
        } else {
            // A cached string is handed straight to the listener's onResponse, with "1" as the
            // second argument, and no request is sent.
            responseStateListener.onResponse(cacheToday, "1", "", "", "");
        }

    }

    /**
     * 通过Handler发送版本检查结果消息
     * @param msg  消息内容
     */
    public void appStoreUpdate(String msg) {
        // Message.obtain takes a message from Android's pool. The text goes in obj and the handler
        // tells it apart by the LATEST_VERSION what-code.
        Message ms = Message.obtain();
        ms.obj = msg;
        ms.what = LATEST_VERSION;
        mHandler.sendMessage(ms);
    }
}
