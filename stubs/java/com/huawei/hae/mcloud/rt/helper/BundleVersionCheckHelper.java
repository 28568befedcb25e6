// Stand-in for the mobile-cloud runtime's bundle version check: keeps whether the client checks bundle versions.
package com.huawei.hae.mcloud.rt.helper;

public class BundleVersionCheckHelper {
    private static boolean checkByClient = true;

    public static void setBundleCheckVersionByClient(boolean byClient) {
        checkByClient = byClient;
    }
}
