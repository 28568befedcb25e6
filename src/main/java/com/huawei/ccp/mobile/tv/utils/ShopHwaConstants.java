/*
 * Defines the string keys for behaviour-analysis events, grouped by app start, login, screen info,
 * download and interface requests. ShopHwaTools.recordAction looks a key up in a map built from
 * the config entries' actionKey, so a constant produces an event only when the config has an entry
 * with exactly the same text.
 */
package com.huawei.ccp.mobile.tv.utils;

/**
 * HWA常量,需要打点的内容固定在这里
 */
public interface ShopHwaConstants {

    // ---------------------HWA需要的字段--------------------------------------------------------------
    String APPKEY = "YOUR_HWA_APP_KEY";

    /**************************************************
     * App启动
     **************************************************/
    String APP_LAUCHER_SUSSCESS = "app#laucher#susscess";// 应用启动成功
    String APP_LAUCHER_EXCEPTION = "app#laucher#exception";// 应用启动异常

	/**************************************************
	 * 登录
	 **************************************************/
	String LOGIN_MCLOUD = "login#mcloud";
	/**
	 * Each login event is a base key plus fail and success variants made by adding a segment, and
	 * each variant needs its own config entry.
	 */
	String LOGIN_MCLOUD_FAIL = "login#mcloud#fail";
    String LOGIN_MCLOUD_SUSSCESS = "login#mcloud#susscess";

    String LOGIN_CRM = "login#crm";
    String LOGIN_CRM_FAIL = "login#crm#fail";
    String LOGIN_CRM_SUSSCESS = "login#crm#susscess";
	
	/**************************************************
	 * 导购界面
	 **************************************************/
	String GET_TV_PIXELS = "app#tv#pixels";//获取屏幕分辨率

	/**************************************************
	 * 下载
	 **************************************************/
	String REQUEST_EDM_DOWNLOAD = "request#edm#download";
	/**************************************************
	 * 请求接口hwa
	 **************************************************/
	String REQUEST_CRM_GETCONFIGINFOCODE = "request#crm#getConfigInfoCode";
	/**
	 * Request keys keep the interface name's case after the request#crm# prefix, and the map
	 * lookup is case-sensitive.
	 */
	String REQUEST_CRM_GETEMPLOYEEINFOR = "request#crm#getEmployeeInfor";
	String REQUEST_CRM_GETPICTUREDOWNLOAD = "request#crm#getPictureDownload";
	String REQUEST_CRM_GETREPAIRPROGRESSLIST = "request#crm#getRepairProgressList";
	String REQUEST_CRM_GETSERVSTYLELIST = "request#crm#getServStyleList";
	String REQUEST_CRM_GETWAITPICKUPLIST = "request#crm#getWaitPickupList";
}
