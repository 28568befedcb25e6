// Stand-in for the mobile-cloud runtime's file helper: deletes a folder with everything in it.
package com.huawei.hae.mcloud.rt.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
