// Stand-in for the mobile-cloud runtime's application class: an Application holding the runtime's global data.
package com.huawei.hae.mcloud.rt;

import android.app.Application;

public class MCloudRunTimeImpl extends Application {
    private final GlobalDataManager globalDataManager = new GlobalDataManager();

    public GlobalDataManager getGlobalDataManager() {
        return globalDataManager;
    }
}
