/*
 * Exposes six settings, each read by key through a helper inherited from MetaDataReader with a
 * fixed fallback; callers get the shared instance from getInstance and pass a Context on every
 * read.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

public final class MobStatConfig extends MetaDataReader {
    MobStatConfig() {
    }

    public static MobStatConfig getInstance() {
        return ConfigHolder.INSTANCE;
    }

    public int getBlockingTime(Context context) {
        // The third argument is the fallback handed to the reader, 1000 here.
        return this.readMetaInt(context, "HuaweiMobAd_BLOCKING_TIME", 1000);
    }

    public String getUploadEnvironment(Context context) {
        return this.readMetaString(context, "HuaweiMobAd_UPLOAD_ENVIRONMENT", "");
    }

    public boolean isExceptionLogEnabled(Context context) {
        return this.readMetaBoolean(context, "HuaweiMobAd_EXCEPTION_LOG", true);
    }

    public String getSendStrategy(Context context) {
        // Unlike the upload environment, whose fallback is an empty string, this and
        // getPackageName fall back to null, so callers must null-check.
        return this.readMetaString(context, "HuaweiMobAd_SEND_STRATEGY", null);
    }

    public boolean isOnlyWifi(Context context) {
        return this.readMetaBoolean(context, "HuaweiMobAd_ONLY_WIFI", false);
    }

    public String getPackageName(Context context) {
        return this.readMetaString(context, "HuaweiMobAd_PACKAGE_NAME", null);
    }
}
