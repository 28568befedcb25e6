package com.huawei.ccp.mobile.tv.utils.proxy;

import android.text.TextUtils;

import com.huawei.ccp.mobile.tv.BuildConfig;
import com.huawei.ccp.mobile.tv.utils.IPreferences;

public class ShopNetworkUtils {
    private static String getHead() {
        // The environment is "produce", so only the final branch can ever run and the host is always
        // the production one.
        if (BuildConfig.environment.equalsIgnoreCase("sit")) {
            return "http://w3m-alpha.example";
        } else if (BuildConfig.environment.equalsIgnoreCase("uat")) {
            // Within uat only Germany uses the alpha host, and every other country uses the beta
            // host.
            if (TextUtils.equals(IPreferences.getCountry(), IPreferences.COUNTRY_GERMANY)) {
                return "http://w3m-alpha.example";
            } else {
                return "http://w3m-beta.example";
            }
        } else {
            return "http://w3m.example";
        }
    }

    /**
     * true selects the mag gateway and false selects umag; getBusinessUrl and checkVersion both
     * pass false.
     */
    private static String getMag(boolean isMag) {
        return isMag ? "/mcloud/mag/" : "/mcloud/umag/";
    }

    private static String getProxy(boolean isProxy) {
        return isProxy ? "ProxyForText/" : "FreeProxyForText/";
    }

    private static String getShopProxy() {
        // Germany and Singapore get their own segment, and China or any unlisted country falls
        // through to the default.
        switch (IPreferences.getCountry()) {
            case IPreferences.COUNTRY_GERMANY://德国的
                return "ccp_mobile_tv_germany/";
            case IPreferences.COUNTRY_SINGAPORE:
                return "ccp_mobile_tv_singapore/";
            case IPreferences.COUNTRY_CHINA:
            default:
                return "ccp_mobile_tv/";
        }
    }

    /**
     * 获取各个业务的请求地址
     *
     * @param business 业务路径
     * @return 完整请求地址
     */
    public static String getBusinessUrl(String business) {
        return getHead() + getMag(false) + getProxy(true) + getShopProxy() + ShopNetConstants.MAG_MIDDLE + business;
    }

    //从后台服务器获取新版本信息的地址
    public static String checkVersion() {
        // APP_CHECK_VERSION already holds UMAG_MIDDLE, so this URL uses the anonymous dispatch
        // path instead of the secured one.
        return getHead() + getMag(false) + getProxy(true) + getShopProxy() + ShopNetConstants.APP_CHECK_VERSION;
    }

    public static String mcloudCheckVersion(){
        // No country segment is used here: the URL is the host, then the mag gateway, the
        // FreeProxyForText proxy and the version path.
        return getHead() + getMag(true) + getProxy(false) + ShopNetConstants.APP_VERSION_URL;
    }

}
