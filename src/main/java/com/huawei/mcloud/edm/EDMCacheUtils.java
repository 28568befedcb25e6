/*
 * Builds and creates the app's storage folders and deletes file trees. The three-argument
 * getCacheDir prefers a folder on external storage when it is mounted and write permission is
 * granted, and otherwise falls back to a folder in the app's internal cache. The data paths sit
 * under a ccp folder in internal files storage, most of them split further by a partner code read
 * from shared preferences and by an edm or cache branch. Only getDataFilePath and the getCacheDir
 * methods create folders; the path getters return strings whose deeper folders may not exist yet.
 */
package com.huawei.mcloud.edm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;

public final class EDMCacheUtils {
    public static final String TAG = "CCP@Log@" + EDMCacheUtils.class.getSimpleName();
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    //声明一个共享参数
    private final static String Share_Preferences_Name = "Share_Preferences";
    private final static String PARTNER_CODE = "partner_code";

    public static boolean hasExternalStorage() {
        // Compares against MEDIA_MOUNTED only, so a read-only mount counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasExternalStoragePermission(Context context) {
        // Outside an IPC call this checks the app's own grant; during one, the calling process's
        // grant also counts.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    //dirName文件路径
    public static String getCacheDir(Context context, String dirName, boolean
            isHuawei) {
        // Stays false unless external storage is usable and its folder exists or can be made;
        // false sends the call to the internal cache.
        boolean isSdcard = false;
        String cachePath = null;
        if (EDMCacheUtils.hasExternalStorage() && EDMCacheUtils
                .hasExternalStoragePermission(context)) {
            Log.e(TAG, "加载sdcard文件：" + dirName);
            String filePath = "";
            // With isHuawei true and dirName "img", the folder is <external
            // root>/huawei/HuaweiIT/<package>/img; with false it is <external
            // root>/HuaweiSystem/<package>/img.
            if (isHuawei) {
                filePath = File.separator + "huawei" + File.separator +
                        "HuaweiIT" + File.separator + context.getPackageName
                        () + File.separator + dirName;
            } else {
                filePath = File.separator + "HuaweiSystem" + File.separator +
                        context.getPackageName() + File.separator + dirName;
            }
            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath()
                    + filePath);
            isSdcard = true;
            if (!file.exists()) {
                // Only a failed mkdirs on a missing folder turns the flag back to false; an
                // existing folder is used as is.
                isSdcard = file.mkdirs(); // 尝试创建此文件
            }
            // Set even when mkdirs failed, but the fallback below then replaces it with the
            // internal path.
            cachePath = file.getAbsolutePath();
        }
        if (!isSdcard) {
            cachePath = getCacheDir(context, dirName);
        }
        return cachePath;
    }

    /**
     * Creates <internal cache>/path if missing and ignores the mkdirs result, so the returned path
     * may not exist if creation failed.
     */
    @NonNull
    public static String getCacheDir(Context context, String path) {
        Log.e(TAG, "加载缓冲文件：" + path);
        File file = new File(context.getCacheDir(), path);
        if (!file.exists()) {
            file.mkdirs(); // 尝试创建此文件
        }
        return file.getAbsolutePath();
    }

    //######################################以下是设置文件路径######################################
    //设置EDM下载到本地的数据物理路径
    public static String getDataFilePath(Context context) {
        // Returns <files dir>/ccp with no trailing separator and creates it on each call if
        // missing; the getters below add their own separators.
        String filePath = context.getFilesDir().getAbsolutePath() + File
                .separator + "ccp";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    //读取partner code
    private static String getPartnerCode(Context context) {
        // When no partner code has been saved this yields an empty string, so getPicFilePath
        // returns <files dir>/ccp//edm/left/ with an empty segment; with code "A" it is <files
        // dir>/ccp/A/edm/left/.
        SharedPreferences sp = context.getSharedPreferences
                (Share_Preferences_Name, Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(PARTNER_CODE, "");
        }
        return "";
    }

    //左导航－－编辑路径
    public static String getPicFilePath(Context context) {
        // Each of these getters ends with a separator, so callers append a file name directly.
        return getDataFilePath(context) + File.separator +
                getPartnerCode(context) + File.separator
                + "edm" + File.separator + "left" + File.separator;
    }

    //左导航－－缓存区
    public static String getPicCacheFilePath(Context context) {
        return getDataFilePath(context) + File.separator +
                getPartnerCode(context) + File.separator
                + "cache" + File.separator + "left" + File.separator;
    }

    //荣耀－－编辑路径
    public static String getHonourFilePath(Context context) {
        return getDataFilePath(context) + File.separator + getPartnerCode
                (context) + File.separator
                + "edm" + File.separator + "honour" + File.separator;
    }

    //荣耀－－缓存路径
    public static String getHonourCacheFilePath(Context context) {
        return getDataFilePath(context) + File.separator + getPartnerCode
                (context) + File.separator
                + "cache" + File.separator + "honour" + File.separator;
    }

    //推广－－编辑路径
    public static String getPropagateFilePath(Context context) {
        return getDataFilePath(context) + File.separator +
                getPartnerCode(context) + File.separator
                + "edm" + File.separator + "propagate" + File.separator;
    }

    //推广－－缓冲路径
    public static String getPropagateCacheFilePath(Context context) {
        return getDataFilePath(context) + File.separator + getPartnerCode
                (context) + File.separator
                + "cache" + File.separator + "propagate" + File.separator;
    }

    //员工日志－－编辑路径
    public static String geStaffFilePath(Context context) {
        return getDataFilePath(context) + File.separator +
                getPartnerCode(context) + File.separator
                + "edm" + File.separator + "staff" + File.separator;
    }

    //员工日志－－缓存路径
    public static String geStaffCacheFilePath(Context context) {
        return getDataFilePath(context) + File.separator + getPartnerCode
                (context) + File.separator
                + "cache" + File.separator + "staff" + File.separator;
    }

    ///下载存放路径
    public static String getApkFilePath(Context context) {
        // Not split by partner code, so every partner shares one apk folder.
        return getDataFilePath(context) + File.separator +
                "apk" + File.separator;
    }

    /**
     * Looks only for ccp/h5/index.html in internal files; it builds the path itself and creates
     * nothing, unlike getDataFilePath.
     */
    public static boolean IsDataIndexPath(Context context) {
        String filePath = context.getFilesDir().getAbsolutePath() + File
                .separator + "ccp" + File.separator + "h5" + File.separator +
                "index.html";
        File file = new File(filePath);
        return file.exists();
    }
    //删除文件
    public static void deleteFile(File file) {
        // Depth-first: children go before their folder because File.delete cannot remove a
        // non-empty directory. Delete results are ignored, so a child that fails to delete leaves
        // its parent in place. A path that is neither a file nor a folder, such as a missing one,
        // is left alone.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error; the folder delete is then tried directly.
            if (childFile == null || childFile.length == 0) {
                file.delete();
            } else {
                for (File f : childFile) {
                    deleteFile(f);
                }
                file.delete();
            }
        }
    }
    //删除目录下的文件
    public static void deleteFile(String path) {
        File fileDirectory = new File(path);
        deleteFile(fileDirectory);
    }
}
