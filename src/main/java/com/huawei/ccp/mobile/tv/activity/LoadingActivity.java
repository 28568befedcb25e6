/*
 * Startup screen that shows an animated loading image, writes default settings, requests the
 * timing and text configuration from the server, then opens the main TV screen. The server reply
 * and a delayed timer race through two flags. The timer navigates only if no reply has come, and
 * the reply navigates only if the timer has not. A successful reply copies each ConfigInfo value
 * into preferences and keeps the parsed object in DateUtils; a failed one falls back to defaults.
 */
package com.huawei.ccp.mobile.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.base.BaseActivity;
import com.huawei.ccp.mobile.tv.bean.ConfigInfo;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetConstants;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;
import com.huawei.shop.net.ResponseListener;
import com.huawei.shop.net.ShopHttpClient;

import java.util.HashMap;

/**
 * 加载页面，获取配置文档，包含进程轮询时间和进程运转时间
 *
 */
public class LoadingActivity extends BaseActivity {
    /**
     * Set by the timer once it has opened the main screen, so a late reply does not open it a
     * second time.
     */
    private boolean isJumpTVMain = false;
    /**
     * Set as soon as any reply arrives, whatever its status, which stops the timer from
     * navigating.
     */
    private boolean isRequestConfigInfoSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading_activity);
        Glide.with(this).load(R.raw.loading).into(new GlideDrawableImageViewTarget((ImageView) findViewById(R.id.gvw_loading)));

        // Replaces text left from an earlier run with blank spaces until a successful reply stores
        // the server's text.
        IPreferences.setTextInfo("  ");//清除文案

        DateUtils.repair_view_width = getResources().getDimensionPixelSize(R.dimen.px1046);
        DateUtils.repair_view_height = getResources().getDimensionPixelSize(R.dimen.px880);

        // Defaults are written before the request, so the main screen has values even when the
        // reply is late, fails or never comes.
        StringUtils.setDefaultConfig(LoadingActivity.this);
        getConfigInfo();

        // Fallback timeout: if the delay passes with no reply, for example because the server is
        // unreachable, the main screen opens with the defaults.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRequestConfigInfoSuccess) {
                    isJumpTVMain = true;
                    StringUtils.jumpTVMainActivity(LoadingActivity.this);
                }
            }
        }, DateUtils.handlerDelaye_StayPage);
    }

    /**
     * 获取配置信息
     */
    public void getConfigInfo() {
        HashMap<String, String> map = HMACShaUtils.getStringMap();
        map.put("partnerCode", IPreferences.getPartnerCode());
        String url = ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_CONFIGINFOCODE);
        // Country China switches to the second config endpoint; every other country uses the
        // first.
        if (TextUtils.equals(IPreferences.getCountry(), IPreferences.COUNTRY_CHINA)) {
            url = ShopNetworkUtils.getBusinessUrl(ShopNetConstants.GET_CONFIGINFOCODE_2);
        }

        ShopHttpClient httpClient = new ShopHttpClient(this, url, map);
        httpClient.setListener(new ResponseListener<String>() {
            @Override
            public void onResponse(String response, String statusCode, String msg, String isLogin, String errorCode) {
                isRequestConfigInfoSuccess = true;
                try {
                    // Only status "1" counts as success. Any other status, or any exception while
                    // parsing or storing, writes the defaults again. A reply that arrives after
                    // the timer fired still updates the settings, but the finally block skips a
                    // second jump.
                    if (TextUtils.equals(statusCode, "1")) {
                        DateUtils.isRequestPropagateComplete = true;
                        Gson mGson = new Gson();
                        ConfigInfo configInfo = mGson.fromJson(response, ConfigInfo.class);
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
                        // Records that server values, not defaults, are now in force.
                        IPreferences.setIsDefaultConfig(false);
                    } else {
                        StringUtils.setDefaultConfig(LoadingActivity.this);
                    }

                } catch (Exception e) {
                    StringUtils.setDefaultConfig(LoadingActivity.this);
                    e.printStackTrace();
                } finally {
                    if (!isJumpTVMain) {
                        StringUtils.jumpTVMainActivity(LoadingActivity.this);
                    }
                }
            }
        });
        httpClient.request();
    }
}
