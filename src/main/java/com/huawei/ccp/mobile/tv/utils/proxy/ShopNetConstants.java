/*
 * Relative path fragments for backend requests, joined into full URLs by ShopNetworkUtils.
 * MAG_MIDDLE and UMAG_MIDDLE pick the secured or anonymous dispatch path, and the endpoint
 * constants are appended after that segment. Endpoints ending in "?" let callers add query
 * parameters directly. APP_CHECK_VERSION already carries the anonymous segment, and
 * APP_VERSION_URL is used with no dispatch segment.
 */
package com.huawei.ccp.mobile.tv.utils.proxy;

/**
 * 描述：需求代理地址接口定义类
 */
public interface ShopNetConstants {
    /**
     * 网络请求代理
     * 公用参数项(中间参数)
     */
    String MAG_MIDDLE = "services/dispatch/secured/ccptv/EN/";
    /**
     * There is no trailing slash here, so APP_CHECK_VERSION adds its own "/" before the endpoint.
     */
    String UMAG_MIDDLE = "services/dispatch/anonymous/ccptv/EN";

    /********************* URL *****************************************/

    //从soa获取令牌
    String GET_SOA = "base/getSoaToken/1";
    String GET_SOA2 = "base/getSoaToken2/1";

    //根据编码获取文案
    String GET_CONFIGINFOCODE = "base/getConfigInfoCode/1?";
    //根据编码获取文案，包含上传版本号
    String GET_CONFIGINFOCODENEW = "base/getConfigInfoCodeNew/1?";
    String GET_CONFIGINFOCODE_2 = "base/getConfigInfoCodeNew_2/1?";
    // 获取TV默认的配置信息
    String GET_TV_CONFIG_INFO = "base/getTVConfig/1?";
    //查询TV端维修记录（维修中+维修完成）
    String GET_REPAIR_PROGRESS_LIST = "repair/getRepairProgressList/1?";
    //查询TV端待提取记录
    String GET_WAIT_PICKUP_LIST = "repair/getWaitPickupList/1?";
    //查询员工信息
    String GET_EMPLOYEE_INFOR = "employee/getEmployeeInfor/1?";
    //查询服务方式列表
    String GET_SERVSTYLE_LIST = "repair/getServStyleList/1?";
    //下载图片
    String GET_PICTURE_DOWNLOAD = "picturedown/PictureDownload/1?";
    // 根据授权Token获取用户信息
    String POWER_VERIFICATION_URL = "user/getUserInfo/1?";
    // 新版本更新检查
    String APP_CHECK_VERSION = UMAG_MIDDLE + "/base/checkVesion/1";
    //获取新版本
    String APP_VERSION_URL = "mamservice/rest/bundleVersion/checkUpdate";

}
