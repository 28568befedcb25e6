package com.huawei.it.hwa.android.device;

import android.content.Context;

import com.huawei.it.hwa.android.objects.EventRecord;

public class DeviceInfoCollector
{
  /**
   * Returns null for a null context. Each getter result goes into a reused EventRecord field whose
   * name differs from the JSON key it feeds, so the pairing with DeviceInfoEncoder must be kept.
   */
  public static EventRecord collectDeviceInfo(Context context) {
    EventRecord ret = null;
    if (context == null)
      return ret;
  
    ret = new EventRecord();
    ret.setActionValue(DeviceInfo.getDeviceIdentifier(context));
    ret.setCategory(DeviceInfo.getImei(context));
    ret.setSessionId(DeviceInfo.getImsi(context));
    ret.setReferrer(DeviceInfo.getDeviceModel());
    ret.setPageName(DeviceInfo.getOsVersion(context));
    ret.setEventName(DeviceInfo.getOsSdk(context));
    ret.setLabel("Android");
    ret.setAppVersion(DeviceInfo.getNetworkState(context));
    // Stored as a 1 or 0 flag.
    ret.setNetworkType((DeviceInfo.hasGps(context) ? 1 : 0));
    ret.setDeviceModel(DeviceInfo.getScreenResolution(context));
    ret.setPageId(DeviceInfo.getLanguage(context));
    ret.setReportInfo(DeviceInfo.getAppInfo(context));
    ret.setDeviceToken(DeviceInfo.getTimeZoneString());
    ret.setExtra(DeviceInfo.getIpAddress(context));
    ret.setTag(DeviceInfo.getWifiName());
    return ret;
  }
}
