/*
 * Builds a new EventRecord from the current device, network, locale and app details, taking each
 * value from DeviceInfo and passing it to one setter.
 */
package com.huawei.it.hwa.android.device;

import android.content.Context;

import com.huawei.it.hwa.android.objects.EventRecord;

public class DeviceInfoCollector
{
  /**
   * Returns null for a null context.
   */
  public static EventRecord collectDeviceInfo(Context context) {
    EventRecord ret = null;
    if (context == null)
      return ret;
  
    ret = new EventRecord();
    ret.setDeviceId(DeviceInfo.getDeviceIdentifier(context));
    ret.setImei(DeviceInfo.getImei(context));
    ret.setImsi(DeviceInfo.getImsi(context));
    ret.setModel(DeviceInfo.getDeviceModel());
    ret.setOsVersion(DeviceInfo.getOsVersion(context));
    ret.setOsSdk(DeviceInfo.getOsSdk(context));
    // The platform is a fixed string, not read from the device.
    ret.setPlatform("Android");
    ret.setNetworkType(DeviceInfo.getNetworkState(context));
    // EventRecord stores GPS availability as an int: 1 when the device has GPS, 0 otherwise.
    ret.setHaveGps((DeviceInfo.hasGps(context) ? 1 : 0));
    ret.setResolution(DeviceInfo.getScreenResolution(context));
    ret.setLanguage(DeviceInfo.getLanguage(context));
    ret.setReportInfo(DeviceInfo.getAppInfo(context));
    ret.setTimeZone(DeviceInfo.getTimeZoneString());
    ret.setIpAddress(DeviceInfo.getIpAddress(context));
    ret.setWifiName(DeviceInfo.getWifiName());
    return ret;
  }
}
