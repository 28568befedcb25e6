/*
 * Turns an EventRecord, along with live values from SessionInfo, LogSender's current location, a
 * DNS lookup and DeviceInfo's telephony data, into one JSON object nested under the key
 * deviceInfo. App and send-policy fields come from the record's ReportInfo, which is dereferenced
 * with no null check, so the record must carry one. Device fields then come from the record's own
 * getters.
 */
package com.huawei.it.hwa.android.device;

import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.mobstat.LogSender;
import com.huawei.it.hwa.android.mobstat.SessionInfo;
import com.huawei.it.hwa.android.objects.EventRecord;
import com.huawei.it.hwa.android.objects.LocationInfo;
import com.huawei.it.hwa.android.objects.ReportInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoEncoder
{
  /**
   * Builds {"deviceInfo": {...}}. On a JSONException the outer object is returned, possibly still
   * empty.
   */
  public static JSONObject buildDeviceInfo(EventRecord record) {
    JSONObject json = new JSONObject();
    JSONObject jsonObject = new JSONObject();
    try {
      ReportInfo reportInfo = record.getReportInfo();
      jsonObject.put("appid", reportInfo.appId);
      jsonObject.put("app_vc", reportInfo.versionCode);
      jsonObject.put("app_vn", reportInfo.versionName);
      jsonObject.put("app_name", reportInfo.appName);
      jsonObject.put("app_package_name", reportInfo.packageName);
      jsonObject.put("only_wifi", reportInfo.onlyWifi);
      jsonObject.put("send_strategy", reportInfo.sendStrategy);
      jsonObject.put("send_delay", reportInfo.sendDelay);
      jsonObject.put("send_period", reportInfo.sendPeriod);
      jsonObject.put("ssid", SessionInfo.getSsid());
      jsonObject.put("hwa_version", reportInfo.sdkVersion);
      jsonObject.put("time_zone", record.getTimeZone());
      jsonObject.put("u_id", record.getUserId());
      jsonObject.put("time", record.getTimestamp());
      jsonObject.put("os_sdk", record.getOsSdk());
      jsonObject.put("os_version", record.getOsVersion());
      jsonObject.put("os_lang", record.getLanguage());
      jsonObject.put("platform", record.getPlatform());
      jsonObject.put("imei", record.getImei());
      jsonObject.put("deviceid", record.getDeviceId());
      jsonObject.put("imsi", record.getImsi());
      // The manufacturer key is filled from the record's model value.
      jsonObject.put("manufacturer", record.getModel());
      jsonObject.put("phone_type", record.getPhoneType());
      jsonObject.put("resolution", record.getResolution());
      jsonObject.put("havegps", record.getHaveGps());
      jsonObject.put("network_type", record.getNetworkType());
      jsonObject.put("channel", record.getChannel());
      jsonObject.put("server_domain", record.getServerDomain());
      jsonObject.put("server_ip", record.getServerIp());
      // The location is read from the shared LogSender instance at encode time, not from the
      // record.
      LocationInfo location = LogSender.getInstance().location;
      if (location != null) {
        // Latitude and longitude are joined into one string, so 31.2 and 121.5 become
        // "31.2,121.5"; the city key carries the location's province field.
        jsonObject.put("ld2D", location.latitude + "," + location.longitude);
        jsonObject.put("city", location.province);
      } else {
        // With no location, placeholder values are written so that both keys appear either way.
        jsonObject.put("ld2D", "-1.0,-1.0");
        jsonObject.put("city", "");
      }
      // This performs a blocking DNS lookup on every call. getServerIp returns null only for an
      // empty name and an empty string when the lookup fails; both cases are sent as 0.0.0.0.
      String serverIp = FileUtils.getServerIp("intranet.example");
      if (serverIp == null || serverIp.equals("")) {
        serverIp = "0.0.0.0";
      }
      jsonObject.put("meap_ip", serverIp);
      jsonObject.put("device_ip", record.getIpAddress());
      jsonObject.put("wifi_name", record.getWifiName());
      jsonObject.put("carrier", DeviceInfo.getTelephonyInfo().carrier);
      // The inner object is attached last, so a failed put above skips this line and the caller
      // receives an empty {}.
      json.put("deviceInfo", jsonObject);
    } catch (JSONException e) {
      Logger.error("encode:" + e.toString());
    }
    return json;
  }
}
