/*
 * Reads typed values from the app's manifest meta-data. Each read returns the caller's default
 * when there is no context, the package lookup fails, there is no meta-data or the key is absent.
 * Every call looks the application info up again through getMetaData, so nothing is cached between
 * reads.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.it.hwa.android.util.Logger;

public class MetaDataReader {
    /**
     * Returns null instead of throwing when the context is null or the package manager call fails;
     * the failure is only logged.
     */
    private Bundle getMetaData(Context context) {
        Bundle bundle = null;
        if (context != null) {
            try {
                // GET_META_DATA asks the package manager to include the manifest meta-data bundle.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    bundle = ai.metaData;
                }
            } catch (Exception e) {
                Logger.error("MetaDataToolsBase getApplicationInfo:" + e.toString());
            }
        }
        return bundle;
    }

    public int readMetaInt(Context context, String keyName, int defValue) {
        Bundle md = getMetaData(context);
        if (md != null) {
            // Bundle.getInt also returns defValue when the key holds a value of another type.
            return md.getInt(keyName, defValue);
        }
        return defValue;
    }

    public String readMetaString(Context context, String keyName, String defValue) {
        Bundle md = getMetaData(context);
        String ret = defValue;
        if (md != null) {
            // getString returns null both for a missing key and for a value that is not a String,
            // so in either case the result stays defValue.
            String retValue = md.getString(keyName);
            Logger.debug("retValue", retValue);
            if (retValue != null) {
                ret = retValue;
            }
        }
        return ret;
    }

    public boolean readMetaBoolean(Context context, String keyName, boolean defValue) {
        Bundle md = getMetaData(context);
        if (md != null) {
            return md.getBoolean(keyName, defValue);
        }
        return defValue;
    }
}
