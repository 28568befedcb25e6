// Stand-in for the mobile-cloud runtime's bus access: the bundles here are called directly, so it only keeps the context.
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;

public class MBusAccess {
    private static final MBusAccess INSTANCE = new MBusAccess();
    private Context context;

    public static MBusAccess getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
