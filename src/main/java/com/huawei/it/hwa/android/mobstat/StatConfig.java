/*
 * Serves upload settings and builds ids. Each getter returns the value in the config map; on a
 * miss it reads MobStatConfig once and keeps the result there, so setter values take precedence
 * over MobStatConfig. getDeviceId tries the IMEI, then the MAC address, then the id saved in
 * IdentityStore, and finally generates one and saves it; createSessionId wraps that device id with
 * a random number and the current time.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.it.hwa.android.util.ForegroundState;
import com.huawei.it.hwa.android.util.Logger;
import com.huawei.it.hwa.android.objects.SendStrategyEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class StatConfig extends PrefStore {
    /**
     * Values are Integer, Boolean or String per setting, and each getter casts back to its own
     * type, so a key must keep the type its getter expects.
     */
    private Map config;
    private Random random;

    StatConfig() {
        this.config = new HashMap();
        this.random = new Random(10000L);
    }

    public static StatConfig getInstance() {
        return StatConfigHolder.instance;
    }


    /**
     * Imei为全零时改用mac地址
     */
    private String resolveDeviceId(String imei, Context context) {
        if (imei == null) {
            imei = null;
        } else {
            if (imei.equals("000000000000000")) {
                imei = this.getMacAddress(context);
            }
        }
        return imei;
    }


    /**
     * 获取去掉冒号的mac地址
     */
    public String getMacAddress(Context context) {
        String macAddress = ForegroundState.getMacAddress(context);
        // e.g. aa:bb:cc:dd:ee:ff becomes aabbccddeeff; null when no MAC is returned.
        return macAddress != null ? macAddress.replaceAll(":", "") : null;
    }

    /**
     * 获取设备标识
     */
    public String getDeviceId(TelephonyManager tm, Context context) {
        String deviceId = null;
        // Returns null when tm is null, skipping every fallback.
        if (tm != null) {
            //采取方式如下:先获取厂商Imei,获取不到则取mac地址,
            // 再获取不到则取已保存的值,仍没有则创建一个伪Imei并保存
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            try {
                // A null IMEI makes matcher throw, and a refused phone-state permission throws
                // too; both are logged and leave deviceId null for the MAC fallback.
                deviceId = pattern.matcher(tm.getDeviceId()).replaceAll("");
                deviceId = resolveDeviceId(deviceId, context);
            } catch (Exception e) {
                Logger.error("CooperService getDeviceId:" + e.toString());
            }
            if (deviceId == null) {
                deviceId = getMacAddress(context);
            }
            // The IdentityStore value is used only when IMEI and MAC both gave nothing usable.
            if (deviceId == null || deviceId.equals("000000000000000")) {
                try {
                    deviceId = IdentityStore.getInstance().getDeviceId(context);
                } catch (Exception e) {
                    Logger.error("CooperService getDeviceId:" + e.toString());
                }
            }

            if (deviceId == null || deviceId.equals("000000000000000")) {
                String change = "" + (new Date()).getTime();
                // Built from the hash of the current millisecond string; e.g. a hash of -123 gives
                // hol-123mes, then hol123mes once the hyphen is removed. It is saved so later
                // calls find it in IdentityStore.
                deviceId = ("hol" + change.hashCode() + "mes").replaceAll("-", "");
                try {
                    IdentityStore.getInstance().setDeviceId(context, deviceId);
                } catch (Exception e) {
                    Logger.error("CooperService getDeviceId:" + e.toString());
                }
            }
            if (deviceId != null) {
                // Hyphens are stripped from the result, whichever step produced it.
                deviceId = deviceId.replaceAll("-", "");
            }
        }
        return deviceId;
    }

    // 设置start send 的延迟时间
    public void setSendDelay(int delay) {
        this.config.put("HuaweiMobAd_SEND_DELAY", delay);
    }

    // 设置发送策略
    public void setSendStrategy(SendStrategyEnum strategy) {
        this.config.put("HuaweiMobAd_SEND_STRATEGY", strategy.toString());
    }

    /**
     * 设置发送策略、时间间隔和是否仅用wifi
     */
    public void setSendConfig(SendStrategyEnum strategy, int interval, boolean onlyWifi) {
        this.setSendStrategy(strategy);
        this.config.put("HuaweiMobAd_TIME_INTERVAL", interval);
        this.setOnlyWifi(onlyWifi);
    }

    // 设置统计id
    public void setStatId(String statIds) {
        this.config.put("HuaweiMobAd_STAT_ID", statIds);
    }

    // 设置只在wifi下传输数据
    public void setOnlyWifi(boolean onlyWifi) {
        this.config.put("HuaweiMobAd_ONLY_WIFI", onlyWifi);
    }

    public String createTraceId() {
        int randomCode = this.random.nextInt();
        String result = "traceid_" + System.currentTimeMillis() + "_" + randomCode;
        // A negative random value loses its minus sign; e.g. -45 gives traceid_<ms>_45.
        result = result.replace("-", "");
        return result;
    }

    public String createSessionId(Context context) {
        int randomCode = this.random.nextInt();

        String deviceId;
        String sessionId;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null device id formats as the text null.
            deviceId = this.getDeviceId(tm, context);
            sessionId = String.format("sessid_%s_%s_", deviceId,
                    randomCode) + System.currentTimeMillis();

            // Hyphens from the device id or a negative random number are removed, e.g.
            // sessid_abc_-12_<ms> becomes sessid_abc_12_<ms>.
            sessionId = sessionId.replaceAll("-", "");
        } catch (Exception e) {
            Logger.error("CooperService createSessionId:" + e.toString());
            // If anything above throws, the id is still built, with the literal null as its device
            // part.
            deviceId = "null";
            sessionId = String.format("sessid_%s_%s_", deviceId,
                    randomCode) + System.currentTimeMillis();

            sessionId = sessionId.replaceAll("-", "");
        }

        return sessionId;
    }

    /**
     * 设置上传的地址
     */
    public void setUploadEnvironment(String uploadEnvironment) {
        this.config.put("HuaweiMobAd_UPLOAD_ENVIRONMENT", uploadEnvironment);
    }


    /**
     * 添加异常收集
     */
    public void setExceptionLog(boolean exceptionLog) {
        this.config.put("HuaweiMobAd_EXCEPTION_LOG", exceptionLog);
    }


    // 获取上传地址
    public String getUploadEnvironment() {
        String return_value = "";
        // 判断缓存中是否有地址,有取缓存中的地址
        if (this.config.containsKey("HuaweiMobAd_UPLOAD_ENVIRONMENT")) {
            return_value = this.config.get("HuaweiMobAd_UPLOAD_ENVIRONMENT").toString();
        } else {
            // 没有,取配置中的地址
            String defaultEnvironment = "collector.example";
            String protocoal = "http://";
            String phr = "collector-alpha.example";
            String fullPath = "/mcloud/mag/FreeProxyForText/hwa_sit/open/dc/data_from_sdk_big?version=3";
            String defaultPrefix = "collector-sit.example";

            String environment = MobStatConfig.getInstance().getUploadEnvironment(SessionInfo.getContext());
            // Three cases: an empty value or defaultEnvironment uses defaultEnvironment with the
            // hwa-c path; defaultPrefix or a value containing a colon, such as host:port, is used
            // as the host with the hwa-c path; any other value is ignored in favour of the phr
            // host with fullPath.
            if (!TextUtils.isEmpty(environment) && !environment.equals(defaultEnvironment)) {
                if (!environment.equals(defaultPrefix) && !environment.contains(":")) {
                    return_value = protocoal + phr + fullPath;
                } else {
                    fullPath = environment + "/hwa-c/open/dc/data_from_sdk_big?version=3";
                    return_value = protocoal + fullPath;
                }
            } else {
                return_value = protocoal + defaultEnvironment + "/hwa-c/open/dc/data_from_sdk_big?version=3";
            }

            // 获取到的地址放到缓存中
            this.setUploadEnvironment(return_value);
        }
        return return_value;
    }

    /**
     * Reads MobStatConfig only on the first call when no value was set.
     */
    public boolean isOnlyWifi() {
        boolean return_value = false;
        if (this.config.containsKey("HuaweiMobAd_ONLY_WIFI")) {
            return_value = ((Boolean) this.config.get("HuaweiMobAd_ONLY_WIFI"));
        } else {
            return_value = MobStatConfig.getInstance().isOnlyWifi(SessionInfo.getContext());
            this.setOnlyWifi(return_value);
        }
        return return_value;
    }

    public SendStrategyEnum getSendStrategy() {
        SendStrategyEnum return_value = null;
        if (this.config.containsKey("HuaweiMobAd_SEND_STRATEGY")) {
            // valueOf needs the exact constant name and throws for an unknown or null name, which
            // reaches the caller.
            return_value = SendStrategyEnum.valueOf((this.config.get("HuaweiMobAd_SEND_STRATEGY").toString()));
        } else {
            String configValue = MobStatConfig.getInstance().getSendStrategy(SessionInfo.getContext());
            Logger.debug(configValue);
            return_value = SendStrategyEnum.valueOf(configValue);
            Logger.debug(return_value.toString());
            this.setSendStrategy(return_value);
        }
        return return_value;
    }

    public int getSendDelay() {
        int return_value = 0;
        if (this.config.containsKey("HuaweiMobAd_SEND_DELAY")) {
            return_value = (((Integer) this.config.get("HuaweiMobAd_SEND_DELAY")));
        } else {
            // Read from MobStatConfig once, passing 5, and kept for later calls.
            return_value = MobStatConfig.getInstance().readMetaInt(SessionInfo.getContext(),
                    "HuaweiMobAd_SEND_DELAY", 5);
            this.setSendDelay(return_value);
        }

        return return_value;
    }

    public boolean isExceptionLog() {
        boolean return_value = false;
        if (this.config.containsKey("HuaweiMobAd_EXCEPTION_LOG")) {
            return_value = (((Boolean) this.config.get("HuaweiMobAd_EXCEPTION_LOG")));
        } else {
            return_value = MobStatConfig.getInstance().isExceptionLogEnabled(SessionInfo.getContext());
            this.setExceptionLog(return_value);
        }

        return return_value;
    }

    public int getTimeInterval() {
        int return_value = 0;
        if (this.config.containsKey("HuaweiMobAd_TIME_INTERVAL")) {
            return_value = (((Integer) this.config.get("HuaweiMobAd_TIME_INTERVAL")));
        } else {
            // Same caching as getSendDelay, with 10 passed instead; stored directly rather than
            // through a setter, with the same effect.
            return_value = MobStatConfig.getInstance().readMetaInt(SessionInfo.getContext(),
                    "HuaweiMobAd_TIME_INTERVAL", 10);
            this.config.put("HuaweiMobAd_TIME_INTERVAL", return_value);
        }

        return return_value;
    }
}
