/*
 * Holds process-wide mutable static state that other screens read and write directly. It covers
 * delays in milliseconds, measured widths and window sizes, the loaded ConfigInfo, and cached
 * lists for pickup, repair progress, staff and promotion pictures. Boolean flags record which
 * views have loaded, are shown or have finished.
 */
package com.huawei.ccp.mobile.tv.utils;

import com.huawei.ccp.mobile.tv.bean.ConfigInfo;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.bean.WaitPickup;
import com.huawei.ccp.mobile.tv.db.Entity;

import java.util.ArrayList;
import java.util.List;

public class DateUtils {
    /**
     * Delays are in milliseconds: 5*1000 gives 5000 ms, and the retry delay after a lost
     * connection is 1000 ms.
     */
    public static int handlerDelaye_StayPage = 5*1000;//停留方法
    public static int handlerDelaye_NetError = 5*1000;//网络异常停留
    public static int handlerDelaye_RequestAgain = 1*1000;//断网后重新请求
    /**
     * Sizes start at zero and stay zero until assigned; window_width and window_height also
     * default to 0.
     */
    public static float queuing_text_width = 0f;
    public static int queue_header_width = 0;
    public static int queuing_width = 0;
    /**
     * Null until assigned, so readers must check it before use.
     */
    public static ConfigInfo configInfo;//存储配置信息
    public static int window_width;
    public static int window_height;
    public static int repair_view_width = 0;
    public static int repair_view_height = 0;

    public static int showRepairCakeSize = 4;//默认4
    /**
     * Lists start empty rather than null. Being static, they keep their contents for the life of
     * the process until cleared.
     */
    public static List<WaitPickup> waitPickupResponse = new ArrayList<>();//取件返回实体
    public static List<RepairInfo> repairProgressResponse = new ArrayList<>();//进度返回实体

    //-----华为员工列表数据---start---
    public static List<Entity> shopManagerList = new ArrayList<>();
    public static List<Entity> shopAssistantList = new ArrayList<>();
    //-----华为员工列表数据---end---

    //宣传相关数据---start---
    public static List<String> propagatePics = new ArrayList<>();
    //宣传图片缓存集合
    public static List<String> propagatePicsCache = new ArrayList<>();
    //宣传相关数据---end---

    public static boolean isRequestRepairComplete = false;//获取表格数据是否成功
    public static boolean isRequestStaffComplete = false;//获取华为员工是否成功
    public static boolean isRequestPropagateComplete = false;//获取宣传数据是否成功

    public static boolean isShowRepairView = false;//是否显示维修view
    public static boolean isShowStaffListView = false;//是否显示员工列表view
    public static boolean isShowPropagateView = false;//是否显示宣传view

    //初始化tab页时，走完3个view的执行顺序
    public static boolean isFinishShowWait = false;//等待取件View走完过程
    public static boolean isFinishShowRepair = false;//维修进度View走完过程

    public static boolean isShowRepairViewNoData = false;//维修进度空白页面是否显示

    //tab页3个view切换标志
    public static boolean isChangeStaffListView = false;//是否调用方法进行华为员工动态轮换view
    public static boolean isChangePropagateView = false;//是否调用方法进行宣传picview



}
