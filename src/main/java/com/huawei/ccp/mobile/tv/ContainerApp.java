/*
 * Application startup that runs once per process. It keeps the instance for global access, settles
 * the display language and country in preferences, and stores a true "first_request_employ" flag.
 * It then configures the runtime's bundle version checks, sets up logging and HWA analytics, and
 * installs the crash handler. Everything after the preferences step sits in one try block, so an
 * exception there is printed, the remaining steps are skipped, and the app keeps starting.
 */
package com.huawei.ccp.mobile.tv;

import android.content.res.Configuration;

import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.SharedPreferencesUtil;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.rt.MCloudRunTimeImpl;
import com.huawei.hae.mcloud.rt.helper.BundleVersionCheckHelper;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.it.hwa.android.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动bundle
 *
 */
public class ContainerApp extends MCloudRunTimeImpl {
    private static ContainerApp instance;

    public static ContainerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate and before the helpers below that read it, such as
        // SharedPreferencesUtil.init(instance, ...).
        instance = this;

        initLanguageAndCountry();
        SharedPreferencesUtil.save("first_request_employ", true);

        try {
            MBusAccess.getInstance().init(this);
            BundleVersionCheckHelper.setBundleCheckVersionByClient(false);
            getGlobalDataManager().setAutoDownloadAndCheckVersion(false);

            initLog();
            initHwa();
			//设置崩溃处理，崩溃时取消自动登录
            AppCrashHandler.getInstace().init();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存语言和国家类型
     */
    private void initLanguageAndCountry() {
        // Must run before the save call in onCreate, which is why this method is called first.
        SharedPreferencesUtil.init(instance, "Share_Preferences");
        IPreferences.clearHttpCache(this);
        IPreferences.setIsClickLanguage(false);
        // The system locale sets the language only while the user has not chosen one. Any language
        // code containing "zh" gives Chinese; "en" or "fr" gives English.
        if (!IPreferences.isChangeLanguage()) {
            Configuration config = getResources().getConfiguration(); // 获取设置对象

            if (config.locale.getLanguage().contains("zh")) {
                IPreferences.setLanguage(IPreferences.KEY_CHINESE);
            } else {
                IPreferences.setLanguage(IPreferences.KEY_ENGLISH);
            }
        }

        // The country stays as the user chose it; otherwise it defaults to China.
        if (!IPreferences.isChangeCountry()) {
            IPreferences.setCountry(IPreferences.COUNTRY_CHINA);
        }
    }

    /**
     * 日志管理器
     */
    private void initLog() {
        LogTools.getInstance().init(this);
        Map<String, Object> upBigData = new HashMap<String, Object>();
        // Concatenating with "" turns a null device id into the text "null" instead of storing
        // null.
        upBigData.put("uuid", "" + StringUtils.getDeviceId());
        upBigData.put("app_id", "" + getPackageName());
        LogTools.getInstance().setupBigData(this, upBigData);
        // Console and file output end up on in every environment.
        if (BuildConfig.environment.equalsIgnoreCase("produce")) {
            LogTools.getInstance().printConsoleOn();
            LogTools.getInstance().printFileOn();
        } else {
            LogTools.getInstance().printConsoleOn();
            LogTools.getInstance().printFileOn();
        }
    }

    /**
     * 初始化HWA统计
     */
    private void initHwa() {
        ShopHwaTools.initHWAMap(instance);
        // Debug mode is off only when the environment equals "produce", ignoring case.
        if (BuildConfig.environment.equalsIgnoreCase("produce")) {
            StatService.setDebugOn(false);
        } else {
            StatService.setDebugOn(true);
        }
        StatService.setOn(instance, 1);

        // Records a launch event whose JSON payload is the common HWA map plus the launch key.
        Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
        hwaMap.put(ShopHwaConstants.APP_LAUCHER_SUSSCESS, "门店TV启动...");
        ShopHwaTools.recordAction(instance, ShopHwaConstants.APP_LAUCHER_SUSSCESS, JsonUtil.toJSON(hwaMap));
    }

}
