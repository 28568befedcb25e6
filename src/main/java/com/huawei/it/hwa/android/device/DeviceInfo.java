/*
 * Static helpers that read device, network, location and app facts from Android services and write
 * package facts into JSON records. Helpers that touch a guarded service check the permission first
 * with hasPermission, so a missing permission gives the fallback without calling the service. The
 * fallback is "" for strings, false for booleans, NotReachable for network state, or an object
 * with fields left unset. getTelephonyInfo and getWifiName use SessionInfo.getContext() instead of
 * a passed context, so they depend on that context having been stored. requestLocation is the only
 * asynchronous one: it answers through its listener, either at once or later on the main looper.
 */
package com.huawei.it.hwa.android.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.huawei.it.hwa.android.mobstat.SessionInfo;
import com.huawei.it.hwa.android.mobstat.StatConfig;
import com.huawei.it.hwa.android.mobstat.StatService;
import com.huawei.it.hwa.android.objects.LocationInfo;
import com.huawei.it.hwa.android.objects.NetworkStatus;
import com.huawei.it.hwa.android.objects.PerformTypeEnum;
import com.huawei.it.hwa.android.objects.ReportInfo;
import com.huawei.it.hwa.android.util.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Reads the device, network and app facts that records carry. A value that can't be read (no
 * permission, no service) comes back empty and is only logged.
 */
public class DeviceInfo
{
  /**
   * Holder for what getTelephonyInfo reads; carrier stays null when the read throws.
   */
  public static class TelephonyInfo {
    public String carrier;
  }

  /**
   * checkCallingOrSelfPermission is true when either this process or the caller of an IPC being
   * handled holds the permission.
   */
  public static boolean hasPermission(Context context, String permission) {
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The activity's own class name, else the top activity of the app's task, else "".
   */
  public static String getActivityName(Context context) {
    // An Activity context names itself, so the task lookup below only runs for service or
    // application contexts.
    if (context instanceof Activity)
      return context.getClass().getName();
    try {
      // Asks for at most one task, the most recent, and takes its top activity.
      List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
      // Both an empty list and a task without a top activity fall through to "".
      if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null)
        return tasks.get(0).topActivity.getClassName();
    } catch (Exception e) {
      Logger.error("getActivityName:" + e.toString());
    }
    return "";
  }

  /**
   * Puts the app's package, version name and code into a record, and the perform type when given.
   */
  public static void setPackageInfo(Context context, JSONObject json, PerformTypeEnum type) {
    try {
      // If this lookup throws, for example for an unknown package name, no key is written at all.
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      json.put("app_package_name", context.getPackageName());
      json.put("app_vn", pi.versionName);
      json.put("app_vc", pi.versionCode);
      // perform_type is left out, not written as null, when type is null; setOuterPackageInfo
      // relies on this.
      if (type != null)
        json.put("perform_type", type.toString());
    } catch (Exception e) {
      Logger.error("setPackageInfo:" + e.toString());
    }
  }

  /**
   * The same package facts for the outer object of a post, with the SDK version.
   */
  public static void setOuterPackageInfo(Context context, JSONObject json) {
    // setPackageInfo catches and logs its own failures, so hwa_version is still added when the
    // package lookup fails.
    setPackageInfo(context, json, null);
    try {
      json.put("hwa_version", StatService.HWA_VERSION);
    } catch (Exception e) {
      Logger.error("setOuterPackageInfo:" + e.toString());
    }
  }

  public static String getDeviceIdentifier(Context context) {
    // Delegates to the StatConfig singleton with the telephony service, so how the identifier is
    // chosen is decided there.
    return StatConfig.getInstance().getDeviceId((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), context);
  }

  /**
   * Calls back with the last known location, or else with the next one the platform reports.
   * Without a location permission nothing is asked.
   */
  public static void requestLocation(Context context, final LocationListener listener) {
    try {
      // Either location permission is enough; with neither, the listener is never called.
      if (!hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
          && !hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION))
        return;
      LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      // getProviders(true) lists only enabled providers, so a disabled provider is neither read
      // nor asked.
      List<String> providers = lm.getProviders(true);
      Location last = null;
      for (String provider : providers) {
        Location l = lm.getLastKnownLocation(provider);
        // Keeps the newest fix by its time in milliseconds: a fix at 5000 replaces one at 3000,
        // and null fixes are skipped.
        if (l != null && (last == null || l.getTime() > last.getTime()))
          last = l;
      }
      if (last != null) {
        // A cached fix answers synchronously on the caller's thread, and no update is requested.
        listener.onLocationReceived(toLocationInfo(last));
        return;
      }
      for (String provider : providers) {
        // With no cached fix, one single update is requested from every enabled provider,
        // delivered on the main looper; each request ends after its one update, so with two
        // providers the listener may be called twice.
        lm.requestSingleUpdate(provider, new android.location.LocationListener() {
          @Override
          public void onLocationChanged(Location location) {
            listener.onLocationReceived(toLocationInfo(location));
          }
        }, Looper.getMainLooper());
      }
    } catch (Exception e) {
      // A SecurityException from the location calls also ends up here.
      Logger.error("requestLocation:" + e.toString());
    }
  }

  /**
   * Only latitude and longitude are carried over; accuracy, altitude and time are dropped.
   */
  private static LocationInfo toLocationInfo(Location location) {
    LocationInfo info = new LocationInfo();
    info.latitude = location.getLatitude();
    info.longitude = location.getLongitude();
    return info;
  }

  public static boolean isForeground(Context context) {
    try {
      // A null list skips the loop and gives false.
      List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
      if (processes != null) {
        for (ActivityManager.RunningAppProcessInfo process : processes) {
          // Matches only the process named exactly as the package, the app's main process; a
          // process named with a suffix is not matched, and no match gives false.
          if (context.getPackageName().equals(process.processName))
            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
      }
    } catch (Exception e) {
      Logger.error("isForeground:" + e.toString());
    }
    return false;
  }

  public static TelephonyInfo getTelephonyInfo() {
    TelephonyInfo info = new TelephonyInfo();
    try {
      // Reads through the session's stored context rather than a parameter.
      info.carrier = ((TelephonyManager) SessionInfo.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    } catch (Exception e) {
      Logger.error("getTelephonyInfo:" + e.toString());
    }
    return info;
  }

  public static boolean hasGps(Context context) {
    // Reports whether the hardware feature exists, not whether GPS is switched on or permitted.
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
  }

  /**
   * One of the NetworkStatus names.
   */
  public static String getNetworkState(Context context) {
    // NotReachable is also the answer without ACCESS_NETWORK_STATE, with no active network, or
    // when the lookup throws.
    NetworkStatus status = NetworkStatus.NotReachable;
    try {
      if (hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only Wi-Fi is told apart; any other connected type counts as Mobile.
        if (info != null && info.isConnected())
          status = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.Wifi : NetworkStatus.Mobile;
      }
    } catch (Exception e) {
      Logger.error("getNetworkState:" + e.toString());
    }
    return status.toString();
  }

  public static String getImei(Context context) {
    try {
      // Without READ_PHONE_STATE the service is not touched and "" comes back; a null from
      // getDeviceId is passed on as null.
      if (hasPermission(context, android.Manifest.permission.READ_PHONE_STATE))
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    } catch (Exception e) {
      Logger.error("getImei:" + e.toString());
    }
    return "";
  }

  public static String getImsi(Context context) {
    try {
      // Same permission rule as getImei; a null subscriber id is passed on unchanged.
      if (hasPermission(context, android.Manifest.permission.READ_PHONE_STATE))
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    } catch (Exception e) {
      Logger.error("getImsi:" + e.toString());
    }
    return "";
  }

  public static String getOsVersion(Context context) {
    return Build.VERSION.RELEASE;
  }

  public static String getOsSdk(Context context) {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  public static String getScreenResolution(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // Width first, joined by '*': a 1080 by 1920 display gives "1080*1920"; the numbers follow the
    // current orientation.
    return dm.widthPixels + "*" + dm.heightPixels;
  }

  public static String getLanguage(Context context) {
    // Only the language part of the primary locale, such as "en", without region.
    return context.getResources().getConfiguration().locale.getLanguage();
  }

  /**
   * The first IPv4 address that is not the loopback, or "".
   */
  public static String getIpAddress(Context context) {
    try {
      // Interfaces are walked in the order the platform lists them, so with several up the first
      // IPv4 found wins; IPv6 addresses are skipped.
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
          if (!address.isLoopbackAddress() && address instanceof Inet4Address)
            return address.getHostAddress();
        }
      }
    } catch (Exception e) {
      Logger.error("getIpAddress:" + e.toString());
    }
    return "";
  }

  public static String getDeviceModel() {
    return Build.MODEL;
  }

  public static String getTimeZoneString() {
    // A zone ID such as "Europe/Paris", not an offset.
    return TimeZone.getDefault().getID();
  }

  public static String getWifiName() {
    try {
      WifiManager wm = (WifiManager) SessionInfo.getContext().getSystemService(Context.WIFI_SERVICE);
      // The platform wraps a known SSID in double quotes; removing every quote turns a quoted home
      // into home.
      String ssid = wm.getConnectionInfo().getSSID();
      return ssid == null ? "" : ssid.replace("\"", "");
    } catch (Exception e) {
      Logger.error("getWifiName:" + e.toString());
    }
    return "";
  }

  /**
   * The app's id, version, name and package with the send settings, for the device record.
   */
  public static ReportInfo getAppInfo(Context context) {
    // A failure part-way keeps the fields already set and leaves the rest at their defaults; the
    // object is returned either way.
    ReportInfo info = new ReportInfo();
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      // appId is filled with the app's Linux uid.
      info.appId = context.getApplicationInfo().uid;
      info.versionCode = pi.versionCode;
      info.versionName = pi.versionName;
      info.appName = pm.getApplicationLabel(context.getApplicationInfo()).toString();
      info.packageName = context.getPackageName();
      // If getSendStrategy() returns null, its toString throws, and sendDelay and sendPeriod stay
      // at their defaults.
      StatConfig config = StatConfig.getInstance();
      info.onlyWifi = config.isOnlyWifi();
      info.sendStrategy = config.getSendStrategy().toString();
      info.sendDelay = config.getSendDelay();
      info.sendPeriod = config.getTimeInterval();
    } catch (Exception e) {
      Logger.error("getAppInfo:" + e.toString());
    }
    return info;
  }
}
