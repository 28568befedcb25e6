/*
 * Runs a full-screen update flow: it downloads a new APK in the background, shows the download
 * percentage on a donut progress view, and opens the system installer once the downloaded
 * archive's signing digest matches the running app's. onCreate builds the view, stores the target
 * folder in savePath, then starts a worker thread for multiDownload. The download bundle's
 * callback turns byte counts into a percentage and posts it to mHandler, which updates the view.
 * When the callback reports one of two completion codes, getSign and isSameMD5 compare the digests
 * and startToInstall sends an ACTION_VIEW intent. Download, verification and install all read
 * savePath, so it must be set before the thread starts.
 */
package com.huawei.ccp.mobile.tv.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.base.BaseActivity;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.MD5;
import com.huawei.ccp.mobile.tv.utils.SharedPreferencesUtil;
import com.huawei.ccp.mobile.tv.weight.DonutProgress;
import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.hae.mcloud.bundle.midl.DownloadBundle;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.utils.FileUtils;
import com.huawei.mcloud.edm.EDMCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateActivity extends BaseActivity {
    /**
     * Tag used only when logging an install failure.
     */
    private String TAG = UpdateActivity.class.getSimpleName();
    private DonutProgress progressBar;
    private String savePath;
    /**
     * Last computed percentage, written from the download callback and handed to the handler as
     * the message object.
     */
    private int progress; // 进度条
    //更新进度条的handler
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 0 carry progress, and obj is the boxed Integer built in
            // onResult. The no-argument Handler binds to the looper of the thread that built the
            // activity, so updateProgressBar touches the view there.
            if (msg.what == 0) {
                updateProgressBar((Integer) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why initView is called
        // after the window is set up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
        // initData has to run before initEvent, because the download thread reads savePath
        // straight away.
        initData();
        initEvent();
    }

    //初始化界面UI
    private void initView() {
        setContentView(R.layout.activity_update);
        progressBar = (DonutProgress) findViewById(R.id.update_donutProgress);
        progressBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.px90));
    }

    private void initData() {
        savePath = EDMCacheUtils.getApkFilePath(this);
    }

    private void initEvent() {
        // The download is started off the UI thread, and progress comes back through mHandler.
        new Thread() {
            @Override
            public void run() {
                multiDownload();
            }
        }.start();
    }

    /**
     * 多文件下载
     */
    private void multiDownload() {
        File fileDir = new File(savePath);
        // Clearing an existing folder means an older APK left in it cannot be verified or
        // installed by mistake; mkdirs then recreates the folder empty.
        if (fileDir.exists()) {
            FileUtils.deleteFolder(savePath);
        }
        fileDir.mkdirs();
        //网络协议配置
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("osTarget", "0");
        //网络资源配置
        Map<String, Object> downloadProperties = new HashMap<String, Object>();
        // The URL is read from preferences under this key, with an empty string if nothing was
        // stored.
        downloadProperties.put("url", SharedPreferencesUtil.read("downLoadUrl_", ""));
        downloadProperties.put("isOverwritefiles", "0");
        downloadProperties.put("savePath", savePath);
        downloadProperties.put("properties", properties);
        // This name must match the "ShopTV.apk" suffix that onResult and startToInstall append to
        // savePath.
        downloadProperties.put("fileName", "ShopTV.apk");
        downloadProperties.put("needLogin", true);
        DownloadBundle dowloadService = DownloadBundle.Proxy.asInterface();
        try {
            dowloadService.multiDownload(getApplicationContext(), downloadProperties, new IMBusAccessCallback.Stub() {
                @Override
                public void onResult(CallbackResults callbackResults) throws RemoteException {
                    // Only the first result is read: a map with a status code and an optional
                    // "result" map of byte counts.
                    Map<String, Object> results = (HashMap) callbackResults.getResults()[0];
                    String code = (String) results.get("code");
                    HashMap<String, Object> values = (HashMap<String, Object>) results.get("result");
                    if (values != null) {
                        Long currentFileSize = (Long) values.get("currentFileSize");
                        Long fileSize = (Long) values.get("fileSize");
                        // Multiplying before dividing keeps integer precision, and the Long
                        // operands keep the product from overflowing before the cast; for example
                        // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                        progress = (int) (currentFileSize * 100 / fileSize);
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = progress;
                        mHandler.sendMessage(msg);
                    }
                    // Only these two codes start verification; any other code just updates the
                    // progress.
                    if (code.equals("MDD01") || code.equals("MDD03")) {
                        String path = savePath + "ShopTV.apk";
                        String sign_pare = getSign();
                        // The installer opens only when the downloaded archive's digest equals the
                        // installed app's digest.
                        if (isSameMD5(sign_pare, path)) {
                            LogTools.getInstance().d("版本更新", "下载apk的md5 是相等的  ");
                            //开启安装app界面
                            startToInstall();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新进度条
     *
     * @param progress 进度
     */
    private void updateProgressBar(int progress) {
        progressBar.setProgress(progress);
        SpannableString spannableString = new SpannableString(progress + "%");
        // The span range depends on the digit count: for 5 the text "5%" gets the span on 0..2,
        // for 50 the text "50%" gets it on 1..3; the progress view receives the plain "NN%"
        // string.
        if (progress > 10) {
            spannableString.setSpan(new AbsoluteSizeSpan(48), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new AbsoluteSizeSpan(48), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        progressBar.setText(spannableString.toString());

    }

    private String getSign() {
        // Scans the installed packages for this app's own package name, then MD5-digests the
        // character form of its first signature; returns "" when no package matches.
        List<PackageInfo> lot = getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo p : lot) {
            if (p.packageName.equals(getApplicationContext().getPackageName())) {
                String sing_pare = p.signatures[0].toCharsString();
                String sign = MD5.hexdigest(sing_pare);
                LogTools.getInstance().d("版本更新", "packageName =" + p.packageName + "signString =" + sing_pare + "gen md5=" + sign);
                return sign;
            }
        }
        return "";
    }

    /**
     * 比较下载apk文件签名的md5与给定的md5是否一致
     *
     * @param apkMd5 应用签名的md5
     * @param apk_p  下载apk的路径
     * @return 是否一致
     */
    private boolean isSameMD5(String apkMd5, String apk_p) {

        InputStream inputStream = null;
        try {
            // The stream only checks that the file can be opened; a missing file makes the result
            // false before any parsing.
            inputStream = new FileInputStream(apk_p);
        } catch (FileNotFoundException e) {
            return false;
        }

        String md5;
        try {
            // getPackageArchiveInfo parses the archive at the path and yields null if it cannot.
            // Only the first signature is compared, the same way getSign does it.
            PackageInfo apk = getPackageManager().getPackageArchiveInfo(apk_p, PackageManager.GET_SIGNATURES);
            md5 = apk == null || apk.signatures == null ? null : MD5.hexdigest(apk.signatures[0].toCharsString());
        } finally {
            // Closing in finally releases the stream even if parsing throws.
            closeInputStream(inputStream);
        }
        LogTools.getInstance().d("版本更新", "本地apkMD5 = " + md5);
        if (md5 == null) {
            return false;
        }
        return md5.equals(apkMd5);
    }

    private void closeInputStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startToInstall() {
        String path = savePath + "ShopTV.apk";
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                Intent installIntent = new Intent();
                installIntent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer activity run in its own task, and the file Uri with
                // the package-archive MIME type selects the system installer.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(installIntent);
                // deleteOnExit only removes the file when the VM ends normally, not when this call
                // returns.
                file.deleteOnExit();
                IPreferences.setVersionCode("");
            } catch (Exception e) {
                // Install failures are only logged; the screen stays as it is.
                LogTools.getInstance().d(TAG, "---安装失败----" + e.getMessage());
            }
        }
    }

}
