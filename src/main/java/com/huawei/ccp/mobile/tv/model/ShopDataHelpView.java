/*
 * Callbacks through which ShopDataHelp hands the parsed pickup list, the repair list and the
 * configuration picture list to its display.
 */
package com.huawei.ccp.mobile.tv.model;

import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.bean.WaitPickup;

import java.util.ArrayList;
import java.util.List;

public interface ShopDataHelpView {

    void getWaitPickupListResult(ArrayList<WaitPickup> pickupList);

    void getRepairProgressListResult(ArrayList<RepairInfo> repairInfoList);

    void getConfigInfoResult(List<String> pics);

}
