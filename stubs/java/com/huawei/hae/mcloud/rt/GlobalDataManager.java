// Stand-in for the mobile-cloud runtime's global data: keeps whether bundles update themselves.
package com.huawei.hae.mcloud.rt;

public class GlobalDataManager {
    private boolean autoDownloadAndCheckVersion = true;

    public void setAutoDownloadAndCheckVersion(boolean auto) {
        autoDownloadAndCheckVersion = auto;
    }
}
