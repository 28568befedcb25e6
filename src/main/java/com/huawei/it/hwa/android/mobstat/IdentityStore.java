/*
 * Reads and writes the device id, user id and cuid under fixed keys through the value helpers
 * inherited from PrefStore. Both getters pass null as the default, so they return null when
 * nothing has been stored.
 */
package com.huawei.it.hwa.android.mobstat;

import android.content.Context;

public class IdentityStore extends PrefStore {
    IdentityStore() {
    }

    /**
     * Returns the shared instance from AppStateHolder; the package-private constructor keeps code
     * outside this package from creating others.
     */
    public static IdentityStore getInstance() {
        return AppStateHolder.INSTANCE;
    }

    public String getDeviceId(Context context) {
        return super.getValue(context, "device_id", null);
    }

    public void setDeviceId(Context context, String deviceId) {
        super.putValue(context, "device_id", deviceId);
    }

    public String getUserId(Context context) {
        return super.getValue(context, "hwa_mj_user_id", null);
    }

    public void setUserId(Context context, String userId) {
        super.putValue(context, "hwa_mj_user_id", userId);
    }

    public void setCuid(Context context, String value) {
        super.putValue(context, "cuid", value);
    }
}
