/*
 * Runs the TV main screen: a flipper of promotional pictures, a repair queue view, a scrolling
 * prompt, a clock and a short-lived version banner. One MainHandler runs four self-rescheduling
 * tasks (clock, config refresh, queue polling, update check) and also receives messages from
 * ShopDataHelp, which is built with that handler. Results come back through the ShopDataHelpView
 * callbacks, which refill leftPics or the static DateUtils lists and rebuild the matching view.
 * One popup serves as both the menu and the confirm panel, and onDestroy clears every pending task
 * and message on the handler.
 */
package com.huawei.ccp.mobile.tv.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.base.BaseTvActivity;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.bean.WaitPickup;
import com.huawei.ccp.mobile.tv.events.UpdateEvent;
import com.huawei.ccp.mobile.tv.model.ShopDataHelp;
import com.huawei.ccp.mobile.tv.model.ShopDataHelpView;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.ccp.mobile.tv.weight.MarqueeView;
import com.huawei.ccp.mobile.tv.weight.RepairView;
import com.huawei.mcloud.edm.ConstantUtil;
import com.huawei.mcloud.edm.EDMCacheUtils;
import com.huawei.mcloud.edm.EDMManager;
import com.huawei.mcloud.edm.IEDMResult;
import com.huawei.mcloud.edm.LocalReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 海外TV主界面：左侧宣传图、维修队列、温馨提示、时间和版本提示
 */
public class TVMainActivity extends BaseTvActivity implements ShopDataHelpView, IEDMResult, View.OnClickListener {

    /** ShopDataHelp发送的消息 */
    private static final int LATEST_VERSION = 5;
    /**
     * initView also sends this to itself 50 ms after start, to fill the prompt text.
     */
    private static final int GET_CONFIGINFO = 6;
    /**
     * Handled by stopping the flipper and restarting it with the current picture-change interval.
     */
    private static final int SET_VIEWFLIPPER = 11;

    /**
     * Created in a field initializer on the main thread, so it uses the main looper and exists
     * before onCreate posts anything.
     */
    private MainHandler mHandler = new MainHandler(this);
    private ShopDataHelp shopDataHelp;
    private ViewFlipper vf_main_left;
    private FrameLayout flt_main_repair;
    private MarqueeView tvw_main_prompt;
    private TextView tvw_main_time;
    private TextView tvw_main_version;
    private EDMManager edmManager;
    private LocalReceiver localReceiver;
    /** 左侧宣传图docId */
    private List<String> leftPics = new ArrayList<>();

    private PopupWindow popupWindow;
    private LinearLayout ll_menu;
    private LinearLayout ll_logout;
    private TextView tv_logout_title;

    /** 时钟每秒刷新 */
    private final Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            StringUtils.showServiceTime(TVMainActivity.this, tvw_main_time);
            // Posting again from inside run keeps the clock ticking until onDestroy removes all
            // callbacks.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Runs once right after onCreate and then every getRefreshTime() milliseconds. The interval is
     * read again on each run, so a new value takes effect on the next cycle.
     */
    private final Runnable configTask = new Runnable() {
        @Override
        public void run() {
            shopDataHelp.getConfigInfo();
            mHandler.postDelayed(this, IPreferences.getRefreshTime());
        }
    };

    /**
     * Asks for both queues each cycle. Each reply rebuilds RepairView on its own, so one cycle can
     * rebuild it twice.
     */
    private final Runnable repairTask = new Runnable() {
        @Override
        public void run() {
            shopDataHelp.getWaitPickupList();
            shopDataHelp.getRepairProgressList();
            mHandler.postDelayed(this, IPreferences.getRequestServiceTime());
        }
    };

    /**
     * Uses type 0 for a scheduled check. onCreate delays the first run by a full interval, so no
     * check happens at launch.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            checkUpdate(0);
            mHandler.postDelayed(this, IPreferences.getUpgradeCheckTime());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tv_main_activity);

        // The views and popup must exist before any task or callback runs, because all of them
        // touch these fields.
        initView();
        initPopWindow();

        shopDataHelp = new ShopDataHelp(this, this, mHandler);
        // These posts wait in the main looper until onCreate returns, so the first clock, config
        // and queue runs start once setup is done.
        mHandler.post(clockTask);
        mHandler.post(configTask);
        mHandler.post(repairTask);
        mHandler.postDelayed(updateTask, IPreferences.getUpgradeCheckTime());
    }

    @Override
    protected void initView() {
        super.initView();
        vf_main_left = (ViewFlipper) findViewById(R.id.vf_main_left);
        flt_main_repair = (FrameLayout) findViewById(R.id.flt_main_repair);
        tvw_main_prompt = (MarqueeView) findViewById(R.id.tvw_main_prompt);
        tvw_main_time = (TextView) findViewById(R.id.tvw_main_time);
        tvw_main_version = (TextView) findViewById(R.id.tvw_main_version);
        // Brings the version banner forward so its parent draws it over the other children.
        tvw_main_version.bringToFront();
        // 跑马灯布局完成后再设置文字
        mHandler.sendEmptyMessageDelayed(GET_CONFIGINFO, 50);
        showLeftImage();
        showRepairView();

        edmManager = new EDMManager(this);
        localReceiver = new LocalReceiver(this);
        // Registered with LocalBroadcastManager, so only broadcasts inside this app with the
        // download action reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,
                new IntentFilter(ConstantUtil.BROADCAST_DOWNLOAD_ACTION));
    }

    private void initPopWindow() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_menu_layout, null);
        // The popup is full width, and its height comes from the px300 dimension.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.px300));
        // Focusable so remote key events go to the popup buttons while it shows.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An alpha of 178 out of 255 makes the panel background about 70% opaque.
        inflate.findViewById(R.id.rl_pop).getBackground().setAlpha(178);
        ll_menu = (LinearLayout) inflate.findViewById(R.id.ll_menu);
        ll_logout = (LinearLayout) inflate.findViewById(R.id.ll_logout);
        tv_logout_title = (TextView) inflate.findViewById(R.id.tv_logout_title);
        // All six buttons send their clicks to this activity's onClick.
        int[] buttons = {R.id.ibv_logoff, R.id.ibv_logout, R.id.ibv_update, R.id.ibv_about,
                R.id.ibv_navigate, R.id.ibv_positive};
        for (int id : buttons) {
            inflate.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 显示菜单或确认面板
     */
    private void showPopup(boolean isConfirm, int titleId) {
        // The title is set even when it stays hidden, because the positive button compares this
        // text later to choose logoff or exit.
        tv_logout_title.setText(getString(titleId));
        ll_menu.setVisibility(isConfirm ? View.GONE : View.VISIBLE);
        tv_logout_title.setVisibility(isConfirm ? View.VISIBLE : View.GONE);
        ll_logout.setVisibility(isConfirm ? View.VISIBLE : View.GONE);
        // If the popup is already showing, only the visibility switches above take effect, for
        // example when going from menu to confirm.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation((View) findViewById(R.id.rlt_main), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibv_logoff:
                showPopup(true, R.string.logoff_title);
                break;
            case R.id.ibv_logout:
                showPopup(true, R.string.logout_title);
                break;
            case R.id.ibv_update:
                popupWindow.dismiss();
                checkUpdate(1);
                break;
            case R.id.ibv_about:
                popupWindow.dismiss();
                startActivity(new Intent(this, AboutAppActivity.class));
                break;
            case R.id.ibv_navigate:
                popupWindow.dismiss();
                break;
            case R.id.ibv_positive:
                // Only logoff_title or logout_title are ever set as the title, so the logoff title
                // means logoff and anything else means exit.
                if (tv_logout_title.getText().toString().equals(getString(R.string.logoff_title))) {
                    StringUtils.logoff(this);
                } else {
                    // 退出应用
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu opens the menu panel. Its hidden title is already logoff_title, so the logoff
        // button's confirm panel matches.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPopup(false, R.string.logoff_title);
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            showPopup(true, R.string.logout_title);
            // Returns without calling super, so the activity's default Back handling is not
            // started and only the exit confirmation appears.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 应用市场"0"走升级服务，否则向服务器检测版本
     */
    private void checkUpdate(int type) {
        // type is 0 from the timer and 1 from the menu button; only the StringUtils path receives
        // it.
        if (IPreferences.getAppStore().equals("0")) {
            StringUtils.checkUpdate(this, type);
        } else {
            shopDataHelp.checkVersion();
        }
    }

    @Subscribe
    public void onEventMainThread(UpdateEvent event) {
        if (event.getIsUpdated()) {
            startActivity(new Intent(this, UpdateActivity.class));
            finish();
        } else if (event.getType() == 1) {
            shopDataHelp.appStoreUpdate(getResources().getString(R.string.nocheck_update));
        }
    }

    private void showLeftImage() {
        // Stopping and clearing first makes each call rebuild only from the current leftPics;
        // SET_VIEWFLIPPER restarts flipping later.
        vf_main_left.stopFlipping();
        vf_main_left.removeAllViews();
        StringUtils.showLeftImage(this, vf_main_left, leftPics);
    }

    private void showRepairView() {
        // A new RepairView replaces the old one each time; the callers below refill the DateUtils
        // lists before calling this.
        flt_main_repair.removeAllViews();
        flt_main_repair.addView(new RepairView(this));
    }

    @Override
    public void getWaitPickupListResult(ArrayList<WaitPickup> pickupList) {
        // The shared static list is cleared and refilled in place, so anything holding the same
        // list object sees the new entries.
        DateUtils.waitPickupResponse.clear();
        DateUtils.waitPickupResponse.addAll(pickupList);
        showRepairView();
    }

    @Override
    public void getRepairProgressListResult(ArrayList<RepairInfo> repairInfoList) {
        DateUtils.repairProgressResponse.clear();
        DateUtils.repairProgressResponse.addAll(repairInfoList);
        showRepairView();
    }

    @Override
    public void getConfigInfoResult(List<String> pics) {
        // A null result leaves leftPics empty, so no promotional pictures are listed.
        leftPics.clear();
        if (pics != null) {
            leftPics.addAll(pics);
        }
        // Downloads go to the picture cache directory; a finished download arrives in onSuccess.
        StringUtils.downloadPic(edmManager, pics, EDMCacheUtils.getPicFilePath(this));
        showLeftImage();
    }

    @Override
    public void onSuccess(String docName, String filePath, String docId, int progress) {
        // The downloaded file and its docId go to StringUtils.renameToDocid first, then the
        // flipper is rebuilt from leftPics.
        StringUtils.renameToDocid(docName, filePath, docId);
        showLeftImage();
    }

    @Override
    public void onFaild(String errorMsg, String filePathOrDocId) {
        // A failure is only recorded as an action with code "0", the error text and the path or
        // docId. Nothing is retried and the screen does not change.
        Map<String, String> dataMap = HMACShaUtils.getHwaMap();
        dataMap.put("code", "0");
        dataMap.put(ShopHwaConstants.REQUEST_EDM_DOWNLOAD, "EDM下载失败::" + errorMsg + filePathOrDocId);
        ShopHwaTools.recordAction(this, ShopHwaConstants.REQUEST_EDM_DOWNLOAD, JsonUtil.toJSON(dataMap));
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message, which stops the four repeating tasks
        // and any pending banner-hide runnable, since all were posted on mHandler.
        mHandler.removeCallbacksAndMessages(null);
        popupWindow.dismiss();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        flt_main_repair.removeAllViews();
        vf_main_left.stopFlipping();
        super.onDestroy();
    }

    public class MainHandler extends Handler {
        /**
         * A weak reference lets queued messages find out whether the activity has already been
         * collected.
         */
        private WeakReference<TVMainActivity> self;

        public MainHandler(TVMainActivity self) {
            this.self = new WeakReference<TVMainActivity>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are dropped.
            if (self.get() == null) {
                return;
            }
            switch (msg.what) {
                case LATEST_VERSION:
                    tvw_main_version.setText(msg.obj.toString());
                    tvw_main_version.setVisibility(View.VISIBLE);
                    // Each banner message schedules its own hide after
                    // DateUtils.handlerDelaye_StayPage ms, so with overlapping messages the first
                    // timer hides the banner.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvw_main_version.setVisibility(View.GONE);
                        }
                    }, DateUtils.handlerDelaye_StayPage);
                    break;
                case GET_CONFIGINFO:
                    tvw_main_prompt.setExternalText(IPreferences.getTextInfo());
                    break;
                case SET_VIEWFLIPPER:
                    // 配置更新后按新的轮换时间重新开始翻页
                    vf_main_left.stopFlipping();
                    // The interval is read from IPreferences each time, so a config refresh
                    // changes the flip speed.
                    vf_main_left.setFlipInterval(IPreferences.getPicChangeTime());
                    vf_main_left.startFlipping();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
