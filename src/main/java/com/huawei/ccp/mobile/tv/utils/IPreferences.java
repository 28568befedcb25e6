/*
 * Typed getters and setters for app settings and login data, each mapped to one fixed key in the
 * preferences file that SharedPreferencesUtil holds. Until SharedPreferencesUtil.init has run,
 * every save here does nothing and every read returns its default. Interval setters take minutes
 * or seconds from configuration, replace values below 1 with a fallback, and store milliseconds,
 * which the getters return directly. Each getter's default equals its setter's fallback in
 * milliseconds. clearHttpCache differs by opening its own file by name.
 */
package com.huawei.ccp.mobile.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IPreferences {
    /**
     * These strings are the stored key names. Renaming one makes existing saved values
     * unreachable, because reads then fall back to their defaults.
     */
    private static final String USER_TOKEN = "_token";
    private static final String OBTAINEMPLOYEETIME = "obtainemployeetime";
    private static final String REQUESTSERVICETIME = "requestServiceTime";
    private static final String EMPLOYEEINFOTIME = "employeeinfotime";
    private static final String USERNAME = "userName";
    private static final String PARTNER_NAME = "partnerName";
    private static final String PARTNER_CODE = "partner_code";
    private static final String KEY = "key";
    private static final String USER_PASSWORD = "userPassword";
    private static final String USER_SEX = "_userSex";
    private static final String LOGIN_UP = "loginUP";
    private static final String AUTO_LOGIN = "isAutoLogin";
    private static final String COUNTRY_STATE = "country_State";
    private static final String VERSION_CODE = "versionCode";
    private static final String IS_APPSTORE = "isappstore";
    private static final String KEY_ISCHANGELANGUAGE = "isChangeLanguage";
    private static final String KEY_ISCLICKLANGUAGE = "isClickLanguage";
    private static final String TEXTROLLTIME = "textRollTime";//字幕滚动时间
    private static final String REPAIRPROGRESSTIME = "repairProgressTime";//进度滚动时间
    private static final String REFRESHTIME = "refreshTime";//刷新时间
    private static final String UPGRADECHECKTIME = "upgradeCheckTime";//升级时间
    private static final String PICCHANGETIME = "picChangeTime";//图片轮换时间
    private static final String REQUESTTIME = "requestTime";//广告请求时间
    private static final String IS_DEFAULT_CONFIG = "isDefaultConfig";//是否使用默认配置
    private static final String COUNTRY_ISCHANGE = "isChangeCountry";//是否换国家
    /**
     * Public key names; the value under KEY_LANGUAGE is an int such as KEY_CHINESE or KEY_ENGLISH.
     */
    public static final String KEY_COUNTRY = "Country";
    public static final String KEY_LANGUAGE = "Language";
    public static final String COUNTRY_CHINA = "China";
    public static final String COUNTRY_SINGAPORE = "Singapore";
    public static final String COUNTRY_GERMANY = "Germany";
    public static final String CHINESE = "2052";
    public static final String ENGLISH = "1033";
    public static final int KEY_CHINESE = 9901;
    public static final int KEY_ENGLISH = 9902;
    private static final String TEXTINFO = "textInfo";
    private static final String REPAIR_STYLE = "styleName";
    private static final String SLOGAN = "slogan";

    public static void saveW3Account(String w3Account) {
        // A null account is stored as an empty string, so a later read returns "" rather than an
        // older account.
        SharedPreferencesUtil.save(USERNAME, (w3Account == null) ? "" : w3Account);
    }

    /*
     * partnerName
     */
    public static String getPartnerName() {
        return SharedPreferencesUtil.read(PARTNER_NAME, "");
    }

    public static void savePartnerName(String partnerName) {
        SharedPreferencesUtil.save(PARTNER_NAME, (partnerName == null) ? "" : partnerName);
    }

    /*
     * partnerCode
     */
    public static String getPartnerCode() {
        return SharedPreferencesUtil.read(PARTNER_CODE, "");
    }

    public static void savePartnerCode(String partnerCode) {
        SharedPreferencesUtil.save(PARTNER_CODE, (partnerCode == null) ? "" : partnerCode);
    }

    /*
     * 用户密钥获取
     */
    public static String getKey() {
        return SharedPreferencesUtil.read(KEY, "");
    }

    /*
     * 用户密钥保存
     */
    public static void saveKey(String keys) {
        SharedPreferencesUtil.save(KEY, (keys == null) ? "" : keys);
    }


    /*
     * 获取用户账号
     */
    public static String getW3Account() {
        return SharedPreferencesUtil.read(USERNAME, "");
    }

    /**
     * @param userPwd 保存用户密码
     */
    public static void saveUserPwd(String userPwd) {
        // Unlike saveW3Account, a null password is ignored and the previously stored password
        // stays in place.
        if (null != userPwd) {
            SharedPreferencesUtil.save(USER_PASSWORD, userPwd);
        }
    }

    /**
     * @return userPwd 获取用户密码
     */
    public static String getUserPwd() {
        return SharedPreferencesUtil.read(USER_PASSWORD, "");
    }

    /*
     * 保存用户性别
     */
    public static void saveUserSex(String userSex) {
        if (null != userSex) {
            SharedPreferencesUtil.save(USER_SEX, userSex);
        }
    }

    /**
     * @param isSave 保存登录用户密码
     */
    public static void setSave(boolean isSave) {
        SharedPreferencesUtil.save(LOGIN_UP, isSave);
    }

    /**
     * @return boolean 返回用户是否记住密码
     */
    public static boolean isSave() {
        return SharedPreferencesUtil.read(LOGIN_UP, false);
    }

    /**
     * @param isAutoLogin 是否自动登录
     */
    public static void setAutoLogin(boolean isAutoLogin) {
        SharedPreferencesUtil.save(AUTO_LOGIN, isAutoLogin);
    }

    /**
     * 清除HTTP缓存
     *
     * @param context
     * @remark 注意 sp 文件名  Share_Preferences
     */
    public static void clearHttpCache(Context context) {
        // Uses the file named Share_Preferences, opened directly from the context rather than the
        // file set up by SharedPreferencesUtil.init, so it only touches that file unless both
        // names match.
        SharedPreferences sp = SharedPreferencesUtil.getSharedPreferences(context, "Share_Preferences");
        SharedPreferences.Editor editor = sp.edit();

        // Keys are overwritten with empty strings rather than removed. This first key appends
        // today's date formatted as yyyyMMdd, so only today's entry is blanked and entries keyed
        // by other days stay.
        editor.putString(ShopNetConstants.GET_EMPLOYEE_INFOR + getCurrentDateStr(),
                "");
        editor.putString(
                ShopNetConstants.APP_CHECK_VERSION,
                "");
        editor.putString(ShopNetConstants.POWER_VERIFICATION_URL, "");
        editor.putString(
                ShopNetConstants.GET_CONFIGINFOCODE,
                "");
        editor.putString(
                ShopNetConstants.GET_CONFIGINFOCODE_2,
                "");
        editor.putString(
                ShopNetConstants.GET_REPAIR_PROGRESS_LIST,
                "");
        editor.putString(
                ShopNetConstants.GET_WAIT_PICKUP_LIST,
                "");
        editor.putString(
                ShopNetConstants.GET_SERVSTYLE_LIST,
                "");
        editor.putString(
                ShopNetConstants.GET_EMPLOYEE_INFOR,
                "");

        // commit writes synchronously, so the blanked values are on disk when this returns.
        editor.commit();
    }

    private static String getCurrentDateStr() {
        // A fixed English locale keeps the digits ASCII, so the key is the same string whatever
        // the device language.
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                .format(new Date());
    }

    /**
     * @return 判断是否自动登录
     */
    public static boolean isAutoLogin() {
        return SharedPreferencesUtil.read(AUTO_LOGIN, false);
    }

    /**
     * @return boolean 返回清除用户保存数据
     */
    public static boolean clearSaveData() {
        // Clears every key in the SharedPreferencesUtil file, including the token, password and
        // all intervals. Returns false when init has not run or the commit fails.
        return SharedPreferencesUtil.clear();
    }

    public static void saveUserToken(String userToken) {
        if (null != userToken) {
            SharedPreferencesUtil.save(USER_TOKEN, userToken);
        }
    }

    public static String getUserToken() {
        return SharedPreferencesUtil.read(USER_TOKEN, "");
    }

    /**
     * @param countryStr 保存国家信息
     */
    public static void saveCountryInfo(String countryStr) {
        // Unlike the account setters, the value is passed through with no null check.
        SharedPreferencesUtil.save(COUNTRY_STATE, countryStr);
    }


    public static String getCountryInfo() {
        return SharedPreferencesUtil.read(COUNTRY_STATE, "");
    }

    public static void setVersionCode(String versionCode) {
        SharedPreferencesUtil.save(VERSION_CODE, versionCode);
    }

    public static String getVersionCode() {
        return SharedPreferencesUtil.read(VERSION_CODE, "");
    }

    public static void setAppStore(String appStore) {
        SharedPreferencesUtil.save(IS_APPSTORE, appStore);
    }

    public static String getAppStore() {
        return SharedPreferencesUtil.read(IS_APPSTORE, "");
    }

    public static void setIsChangeLanguage(boolean isChangeLanguage) {
        SharedPreferencesUtil.save(KEY_ISCHANGELANGUAGE, isChangeLanguage);
    }

    public static boolean isChangeLanguage() {
        return SharedPreferencesUtil.read(KEY_ISCHANGELANGUAGE, false);
    }

    public static void setIsClickLanguage(boolean isClickLanguage) {
        SharedPreferencesUtil.save(KEY_ISCLICKLANGUAGE, isClickLanguage);
    }

    public static boolean isClickLanguage() {
        return SharedPreferencesUtil.read(KEY_ISCLICKLANGUAGE, false);
    }

    public static void setLanguage(int language) {
        SharedPreferencesUtil.save(KEY_LANGUAGE, language);
    }

    public static int getLanguage() {
        // Defaults to KEY_ENGLISH (9902) when nothing is stored.
        return SharedPreferencesUtil.read(KEY_LANGUAGE, KEY_ENGLISH);
    }

     /* 设置刷新时间
	 *
	 * @param refreshTime
	 */
    public static void setRefreshTime(int refreshTime) {
        // Input is in minutes, and values below 1, including 0 and negatives, become 60. So 0
        // stores 3600000 ms and 5 stores 300000 ms. Inputs above 35791 minutes overflow int during
        // the multiplication.
        if (refreshTime < 1) {
            refreshTime = 60;
        }
        refreshTime = refreshTime * 60 * 1000;
        SharedPreferencesUtil.save(REFRESHTIME, refreshTime);
    }

    /**
     * 获取刷新时间
     *
     * @return
     */
    public static int getRefreshTime() {
        // The default of 3600000 ms equals the setter's 60-minute fallback.
        return SharedPreferencesUtil.read(REFRESHTIME, 3600 * 1000);
    }

    public static void setUpgradeCheckTime(int upgradeCheckTime) {
        // Same minute-to-millisecond rule as setRefreshTime: 0 becomes 60 minutes and is stored as
        // 3600000.
        if (upgradeCheckTime < 1) {
            upgradeCheckTime = 60;
        }
        upgradeCheckTime = upgradeCheckTime * 60 * 1000;
        SharedPreferencesUtil.save(UPGRADECHECKTIME, upgradeCheckTime);
    }

    public static int getUpgradeCheckTime() {
        return SharedPreferencesUtil.read(UPGRADECHECKTIME, 3600 * 1000);
    }

    /**
     * 设置图片轮换时间
     *
     * @param picChangeTime
     */
    public static void setPicChangeTime(int picChangeTime) {
        // This one takes seconds, and values below 1 become 30. So 0 stores 30000 ms and 45 stores
        // 45000 ms.
        if (picChangeTime < 1) {
            picChangeTime = 30;
        }
        picChangeTime = picChangeTime * 1000;
        SharedPreferencesUtil.save(PICCHANGETIME, picChangeTime);
    }

    /**
     * 获取图片轮换时间
     *
     * @return
     */

    public static int getPicChangeTime() {
        return SharedPreferencesUtil.read(PICCHANGETIME, 30 * 1000);
    }

    /**
     * 设置广告请求时间
     *
     * @param requestTime
     */
    public static void setRequestTime(int requestTime) {
        // Seconds with a fallback of 60: 0 stores 60000 ms, matching the getter default.
        if (requestTime < 1) {
            requestTime = 60;
        }
        requestTime = requestTime * 1000;
        SharedPreferencesUtil.save(REQUESTTIME, requestTime);
    }

    /**
     * 获取广告请求时间
     *
     * @return
     */
    public static int getRequestTime() {
        return SharedPreferencesUtil.read(REQUESTTIME, 60 * 1000);
    }

    /**
     * 设置字幕滚动时间
     */
    public static void setTextRollTime(int textRollTime) {
        // Seconds with a fallback of 10, so 0 and negatives store 10000 ms.
        if (textRollTime < 1) {
            textRollTime = 10;
        }
        textRollTime = textRollTime * 1000;
        SharedPreferencesUtil.save(TEXTROLLTIME, textRollTime);
    }

    /**
     * 获取字幕滚动时间
     */
    public static int getTextRollTime() {
        return SharedPreferencesUtil.read(TEXTROLLTIME, 10 * 1000);
    }

    /**
     * 设置进度滚动时间
     */
    public static void setRepairProgressTime(int repairProgressTime) {
        // Same rule as setTextRollTime: seconds, fallback 10, stored as milliseconds.
        if (repairProgressTime < 1) {
            repairProgressTime = 10;
        }
        repairProgressTime = repairProgressTime * 1000;
        SharedPreferencesUtil.save(REPAIRPROGRESSTIME, repairProgressTime);
    }

    /**
     * 获取进度滚动时间
     *
     * @return
     */
    public static int getRepairProgressTime() {
        return SharedPreferencesUtil.read(REPAIRPROGRESSTIME, 10 * 1000);
    }

    /**
     * @param textInfo 保存文本信息
     */
    public static void setTextInfo(String textInfo) {
        // Empty or null text is stored as two spaces, the same value getTextInfo returns by
        // default, so neither path yields an empty string.
        if (TextUtils.isEmpty(textInfo)) {
            textInfo = "  ";
        }
        SharedPreferencesUtil.save(TEXTINFO, textInfo);
    }

    public static String getTextInfo() {
        return SharedPreferencesUtil.read(TEXTINFO, "  ");
    }

    /**
     * @param isDefaultConfig 保存使用默认配置
     */
    public static void setIsDefaultConfig(boolean isDefaultConfig) {
        SharedPreferencesUtil.save(IS_DEFAULT_CONFIG, isDefaultConfig);
    }

    public static boolean getIsDefaultConfig() {
        // Defaults to true, so until a value is saved the default configuration is reported as in
        // use.
        return SharedPreferencesUtil.read(IS_DEFAULT_CONFIG, true);
    }

    /**
     * 是否换国家
     *
     * @param isChangeCountry
     */
    public static void setIsChangeCountry(boolean isChangeCountry) {
        SharedPreferencesUtil.save(COUNTRY_ISCHANGE, isChangeCountry);
    }

    public static boolean isChangeCountry() {
        return SharedPreferencesUtil.read(COUNTRY_ISCHANGE, false);
    }

    /**
     * 保存国家
     *
     * @param country
     */
    public static void setCountry(String country) {
        SharedPreferencesUtil.save(KEY_COUNTRY, country);
    }

    public static String getCountry() {
        // Defaults to COUNTRY_CHINA when nothing is stored.
        return SharedPreferencesUtil.read(KEY_COUNTRY, COUNTRY_CHINA);
    }

    /**
     * 存储配置参数里返回的维修风格
     *
     * @param style
     */
    public static void saveRepairStyle(String style) {
        // Empty or null style falls back to "1", the same value as the getter default.
        if (TextUtils.isEmpty(style)) {
            style = "1";
        }
        SharedPreferencesUtil.save(REPAIR_STYLE, style);
    }

    public static String getRepairStyle() {
        return SharedPreferencesUtil.read(REPAIR_STYLE, "1");
    }

    public static void setEmployeeInfoTime(int employeeInfoTime) {
        // Seconds with a fallback of 10, stored in milliseconds.
        if (employeeInfoTime < 1) {
            employeeInfoTime = 10;
        }
        employeeInfoTime = employeeInfoTime * 1000;
        SharedPreferencesUtil.save(EMPLOYEEINFOTIME, employeeInfoTime);
    }

    public static int getEmployeeInfoTime() {
        return SharedPreferencesUtil.read(EMPLOYEEINFOTIME, 10 * 1000);
    }

    public static void setRequestServiceTime(int requestServiceTime) {
        // Seconds with a fallback of 60, so 0 stores 60000 ms.
        if (requestServiceTime < 1) {
            requestServiceTime = 60;
        }
        requestServiceTime = requestServiceTime * 1000;
        SharedPreferencesUtil.save(REQUESTSERVICETIME, requestServiceTime);
    }

    public static int getRequestServiceTime() {
        return SharedPreferencesUtil.read(REQUESTSERVICETIME, 60 * 1000);
    }

    public static void setObtainEmployeeTime(int obtainEmployeeTime) {
        // Minutes, like setRefreshTime: 0 becomes 60 and stores 3600000 ms, the getter default.
        if (obtainEmployeeTime < 1) {
            obtainEmployeeTime = 60;
        }
        obtainEmployeeTime = obtainEmployeeTime * 60 * 1000;
        SharedPreferencesUtil.save(OBTAINEMPLOYEETIME, obtainEmployeeTime);
    }

    public static int getObtainEmployeeTime() {
        return SharedPreferencesUtil.read(OBTAINEMPLOYEETIME, 60 * 60 * 1000);
    }

    public static void setSlogan(String slogan) {
        // Null becomes an empty string here because TextUtils.isEmpty treats null as empty; an
        // empty string is stored unchanged.
        if(TextUtils.isEmpty(slogan)){
            slogan = "";
        }
        SharedPreferencesUtil.save(SLOGAN, slogan);
    }

    public static String getSlogan() {
        return SharedPreferencesUtil.read(SLOGAN, "");
    }



}
