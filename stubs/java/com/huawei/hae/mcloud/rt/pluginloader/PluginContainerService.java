// Stand-in for the mobile-cloud runtime's plugin service container: a plain service that hosts nothing.
package com.huawei.hae.mcloud.rt.pluginloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PluginContainerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
