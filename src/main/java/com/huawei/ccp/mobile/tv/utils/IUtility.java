/*
 * Static helpers for UI and environment checks. They cover centered short toasts, a toast shown
 * only in the sit build environment, and reading an asset file into one string. They also check
 * connectivity, show or hide the soft keyboard for a view, test for null or blank values, and
 * provide a shared double-click guard.
 */
package com.huawei.ccp.mobile.tv.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.huawei.ccp.mobile.tv.BuildConfig;
import com.huawei.ccp.mobile.tv.ContainerApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Title:Toast、assets文件读取、网络及输入法工具<br>
 * Description :<br>
 * <p/>
 * IUtility
 * </p>
 */
public class IUtility {

    /**
     * @param context
     * @param toastString 展示toast
     */
    public static void ToastUtils(Context context, String toastString) {
        Toast toast = Toast.makeText(context, toastString,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * @param toastString 展示toast
     */
    public static void debugToast(String toastString) {
        // Case-insensitive match on the build's environment value; any other environment returns
        // before a toast is built. The application instance is used, so callers need no Context.
        if (!BuildConfig.environment.equalsIgnoreCase("sit")) {
            return;
        }
        Toast toast = Toast.makeText(ContainerApp.getInstance(), "问题定位：" + toastString,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * @param context
     * @param fileName assets文件辅助方法
     * @return
     */
    public static String getAssetsFile(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            // The reader uses the platform default charset.
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with nothing between them: an
                // asset with "a" and "b" on two lines returns "ab".
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a missing file or a read error, the text read so far is returned, which is empty
            // when opening the file failed.
            e.printStackTrace();
        } finally {
            StringUtils.cloaseStream(bf);
        }
        return stringBuilder.toString();
    }

    /**
     * @param context
     * @return 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // No active network, or one that is not available, yields false. Otherwise only the
        // CONNECTED state counts, so CONNECTING returns false.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return NetworkInfo.State.CONNECTED.equals(networkinfo.getState());
    }

    public static void hideIMM(Context context, View etInput) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    public static void showIMM(Context context, View etInput) {
        // The view is made focusable and given focus first, because the input method shows only
        // for the focused view.
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInput, 0);
    }

    /**
     * @return true 对象为空
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }

        if (object instanceof String) {
            // Strings that are blank after trimming count as empty, and so does the exact text
            // "null". " null " with spaces does not match that check.
            return "".equals(((String) object).trim()) || "null".equals(object);
        }

        if (object instanceof List<?>) {
            return ((List<?>) object).isEmpty();
        }

        // Other types, including empty maps and arrays, are never treated as empty.
        return false;
    }

    /**
     * Shared by every caller in the process, so a click on one screen can block a click on another
     * within the window.
     */
    static long lastClickTime = 0;

    /**
     * 防止重复点击
     *
     * @return
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Clicks less than 800 ms apart count as fast: with calls at 1000 and 1500 ms, the second
        // returns true. The time is saved even when the result is true, so a steady stream of taps
        // stays blocked.
        boolean result = (timeD < 800);
        lastClickTime = time;
        return result;
    }

    public static String deassign(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

}
