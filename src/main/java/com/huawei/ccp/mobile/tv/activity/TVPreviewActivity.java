/*
 * Runs a full-screen TV display that cycles its content area between a repair-progress view, a
 * staff list and promotional pictures, and offers a menu popup for logoff, exit, update checks and
 * an about page. Data requests go through TVPreviewRequest, and their completion is tracked in
 * static DateUtils flags. dealRequestResult and changeView poll those flags and then ask UIHandler
 * to swap the view. Each view swap is a message on the main thread, and showImageView schedules
 * the next DEAL_VIEWFLIPPER_COM, which keeps the rotation going. A Timer runs a one-shot
 * CheckUpdateTask, which is rebuilt after each version check.
 */
package com.huawei.ccp.mobile.tv.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.base.BaseTvActivity;
import com.huawei.ccp.mobile.tv.bean.ConfigInfo;
import com.huawei.ccp.mobile.tv.events.UpdateEvent;
import com.huawei.ccp.mobile.tv.model.TVPreviewRequest;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.ccp.mobile.tv.weight.MarqueeView;
import com.huawei.ccp.mobile.tv.weight.RepairView;
import com.huawei.ccp.mobile.tv.weight.StaffListView;
import com.huawei.mcloud.edm.ConstantUtil;
import com.huawei.mcloud.edm.EDMCacheUtils;
import com.huawei.mcloud.edm.EDMManager;
import com.huawei.mcloud.edm.IEDMResult;
import com.huawei.mcloud.edm.LocalReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

public class TVPreviewActivity extends BaseTvActivity implements View.OnClickListener, IEDMResult {

    private UIHandler mHandler = new UIHandler(TVPreviewActivity.this);

    /**
     * Message codes handled by UIHandler.handleMessage; the PPW_ values are only passed to
     * setPopContentVisible and are never sent as messages.
     */
    private static final int LATEST_VERSION = 1604;
    private static final int CHANGE_REPAIRVIEW = 1605;
    private static final int CHANGE_STAFFLISTVIEW = 1606;
    private static final int CHANGE_PROPAGATEVIEW = 1607;

    private static final int PPW_MENU = 1608;
    private static final int PPW_LOGOUT = 1609;

    private static final int SHOW_WARM_PROMPT = 1610;
    private static final int DEAL_VIEWFLIPPER_COM = 1611;

    private PopupWindow popupWindow;

    private TextView ibv_logoff;/* 注销 */
    private TextView ibv_logout;/* 退出 */
    private TextView ibv_update;/* 检查更新 */
    private TextView ibv_about;/* 关于 */
    private TextView tv_noupdate;/* 当前已是最新版本 */
    private LinearLayout ll_menu;

    private TextView tv_logout_title;
    private LinearLayout ll_logout;
    private TextView ibv_navigate;
    private TextView ibv_positive;

    private FrameLayout llt_preview_contain;
    private ImageView propagateImageView;
    private MarqueeView tvw_warm_prompt;

    /**
     * 员工信息View
     */
    private StaffListView staffListView;
    private TVPreviewRequest tvPreviewRequest;

    /**
     * 定时检测是否有新版本
     */
    private CheckUpdateTask checkUpdateTask;
    private Timer timer;
    private EDMManager edmManager;
    private LocalReceiver localReceiver;
    /**
     * Index into DateUtils.propagatePics of the next picture to show; CHANGE_PROPAGATEVIEW wraps
     * it back to 0 once it passes the end of the list.
     */
    private int showNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tv_preview_activity);

        // Order matters: initView creates the timer and tvPreviewRequest that initData uses, and
        // initPopWindow creates the popup views that setListener attaches listeners to.
        initView();
        initPopWindow();
        setListener();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();

        llt_preview_contain = (FrameLayout) findViewById(R.id.llt_preview_contain);
        propagateImageView = (ImageView) findViewById(R.id.ivw_Propagate);
        tv_noupdate = (TextView) findViewById(R.id.tv_noupdate);
        // Brings the version message in front of the content views so it stays visible over
        // whichever screen is showing.
        tv_noupdate.bringToFront();/* 显示到最前 */
        tvw_warm_prompt = (MarqueeView) findViewById(R.id.tvw_warm_prompt);

        staffListView = new StaffListView(this);
        // The 50 ms delay lets the marquee view finish setting up before its text is set;
        // setConfigInfoResult sends the same message again later with refreshed text.
        mHandler.sendEmptyMessageDelayed(SHOW_WARM_PROMPT, 50);

        // Shows the repair view first, while the data requests from initData are still pending.
        changeRepairView();

        timer = new Timer();

        // The request helper receives mHandler along with the activity.
        tvPreviewRequest = new TVPreviewRequest(TVPreviewActivity.this, mHandler);

        edmManager = new EDMManager(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantUtil.BROADCAST_DOWNLOAD_ACTION);
        localReceiver = new LocalReceiver(this);
        // The receiver handles download broadcasts, and onDestroy unregisters it from the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
    }

    private void initPopWindow() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_menu_layout, null);
        // The popup spans the full width, is px300 high and is anchored at the bottom in
        // showPopup.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.px300));
        // A focusable popup takes the remote's key events, so D-pad navigation moves across the
        // menu items rather than the screen behind it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        initPopView(inflate);
    }

    private void setListener() {
        // The logoff button gets its own anonymous listener. It sets the logoff title and switches
        // the popup to the confirmation panel, which ibv_positive later reads to decide between
        // logoff and exit.
        ibv_logoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_logout_title.setText(getString(R.string.logoff_title));
                setPopContentVisible(PPW_LOGOUT);
            }
        });
        ibv_logout.setOnClickListener(this);
        ibv_update.setOnClickListener(this);
        ibv_about.setOnClickListener(this);
        ibv_navigate.setOnClickListener(this);
        ibv_positive.setOnClickListener(this);
    }

    private void initData() {

        tvPreviewRequest.getConfigInfo();
        // Repair style "2" loads the service-style list instead of the repair-progress list. The
        // comparison ignores case.
        if (IPreferences.getRepairStyle().equalsIgnoreCase("2")) {
            tvPreviewRequest.getServStyleList();
        } else {
            tvPreviewRequest.getRepairProgressList();
        }
        tvPreviewRequest.getWaitPickupList();
        tvPreviewRequest.getEmployeeInfor();
        checkUpdateTask = new CheckUpdateTask();
        // Timer.schedule(task, delay) runs the task once after getUpgradeCheckTime(). A new task
        // is scheduled from the LATEST_VERSION handler after each version check.
        timer.schedule(checkUpdateTask, IPreferences.getUpgradeCheckTime());

        // Starts polling for the results of the requests sent above.
        dealRequestResult();
    }

    /**
     * 等请求返回后再处理界面展示
     */
    private void dealRequestResult() {

        // Re-posts itself every handlerDelaye_RequestAgain ms while none of the three completion
        // flags is set. Once any flag is true, it chooses a screen in priority order: repair,
        // staff list, promotional pictures, and finally the repair view in its no-data state.
        if (!DateUtils.isRequestRepairComplete && !DateUtils.isRequestStaffComplete
                && !DateUtils.isRequestPropagateComplete) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dealRequestResult();
                }
            }, DateUtils.handlerDelaye_RequestAgain);

        } else  { 
                if (DateUtils.isShowRepairView) {
                    // The two finish flags are cleared before each repair-view switch, so the new
                    // RepairView starts its display from scratch.
                    DateUtils.isFinishShowWait = false;
                    DateUtils.isFinishShowRepair = false;
                    changeRepairView();
                } else if(DateUtils.isShowStaffListView){
                    changeStaffListView();
                } else {
                    // This call sets DateUtils.isShowPropagateView, which the next line reads.
                    StringUtils.isShowPropagateView(this);
                    if (DateUtils.isShowPropagateView) {
                        changePropagateView();
                    } else {
                        DateUtils.isFinishShowWait = false;
                        DateUtils.isFinishShowRepair = false;
                        DateUtils.isShowRepairViewNoData = true;
                        changeRepairView();
                    }
                }
                 
        }
    }

    /**
     * Runs on the Timer's background thread, not the UI thread. When the app-store preference is
     * "0", StringUtils.checkUpdate is called with 0, and the update menu item passes 1 instead.
     * Otherwise the task cancels itself and clears the field before checkVersion. A TimerTask can
     * only be scheduled once, and the null field tells the LATEST_VERSION handler to create and
     * schedule a fresh task.
     */
    public class CheckUpdateTask extends TimerTask {
        @Override
        public void run() {
            if (IPreferences.getAppStore().equals("0")) {

                StringUtils.checkUpdate(TVPreviewActivity.this, 0);
            } else {
                if (checkUpdateTask != null) {
                    checkUpdateTask.cancel();
                    checkUpdateTask = null;
                }
                tvPreviewRequest.checkVersion();
            }

        }
    }

    public void initPopView(View view) {
        RelativeLayout rl_pop = (RelativeLayout) view.findViewById(R.id.rl_pop);
        // An alpha of 178 out of 255 gives the popup background roughly 70 percent opacity.
        rl_pop.getBackground().setAlpha(178);
        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
        ibv_logoff = (TextView) view.findViewById(R.id.ibv_logoff);
        // Gives the first menu entry focus, so remote navigation has a starting point.
        ibv_logoff.requestFocus();
        ibv_logout = (TextView) view.findViewById(R.id.ibv_logout);
        ibv_update = (TextView) view.findViewById(R.id.ibv_update);
        ibv_about = (TextView) view.findViewById(R.id.ibv_about);

        tv_logout_title = (TextView) view.findViewById(R.id.tv_logout_title);
        ll_logout = (LinearLayout) view.findViewById(R.id.ll_logout);
        ibv_navigate = (TextView) view.findViewById(R.id.ibv_navigate);
        ibv_positive = (TextView) view.findViewById(R.id.ibv_positive);
    }

    /**
     * Switches the one popup between its two panels. PPW_LOGOUT shows the confirmation title and
     * buttons, and any other code shows the menu list.
     */
    public void setPopContentVisible(int code) {
        if (code == PPW_LOGOUT) {
            ll_menu.setVisibility(View.GONE);
            tv_logout_title.setVisibility(View.VISIBLE);
            ll_logout.setVisibility(View.VISIBLE);
        } else {
            ll_menu.setVisibility(View.VISIBLE);
            tv_logout_title.setVisibility(View.GONE);
            ll_logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibv_logoff:

                tv_logout_title.setText(getString(R.string.logoff_title));
                setPopContentVisible(PPW_MENU);
                break;
            case R.id.ibv_logout:

                tv_logout_title.setText(getString(R.string.logout_title));
                setPopContentVisible(PPW_LOGOUT);
                break;
            case R.id.ibv_update:
                // The popup is dismissed before the check starts, so the result message shown by
                // LATEST_VERSION is not hidden behind it.
                popupWindow.dismiss();
                if (IPreferences.getAppStore().equals("0")) {
                    StringUtils.checkUpdate(this, 1);
                } else {
                    // Same path as CheckUpdateTask: the pending automatic check is cancelled and
                    // cleared, and the LATEST_VERSION handler then schedules a new one.
                    if (checkUpdateTask != null) {
                        checkUpdateTask.cancel();
                        checkUpdateTask = null;
                    }
                    tvPreviewRequest.checkVersion();

                }
                break;
            case R.id.ibv_about:
                Intent intent = new Intent(TVPreviewActivity.this, AboutAppActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                break;
            case R.id.ibv_navigate:
                setPopContentVisible(PPW_MENU);
                popupWindow.dismiss();

                break;
            case R.id.ibv_positive:
                // The confirmation title text is the only record of which action is being
                // confirmed: the logoff title means logoff, and anything else exits.
                String content = tv_logout_title.getText().toString();
                if (content.equals(getString(R.string.logoff_title))) {
                    StringUtils.logoff(this);
                } else {
                    // 退出应用
                    finish();
                    // Exiting kills the process after finish, so no background work of the app
                    // keeps running.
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
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key always reopens the popup on the menu panel, even if it was last left on
            // the confirmation panel.
            setPopContentVisible(PPW_MENU);
            // 打开菜单
            showPopup();
            handled = super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key opens the exit confirmation instead of going to super, so pressing back
            // asks before leaving.
            setPopContentVisible(PPW_LOGOUT);
            showPopup();
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {// 右方向键
            // Left and right D-pad presses on the main screen are reported as unhandled and are
            // not passed to super.
            handled = false;
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {// 左方向键
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 打开菜单
     */
    private void showPopup() {
        if (popupWindow != null) {
            popupWindow.showAtLocation((View) findViewById(R.id.rlt_preview), Gravity.BOTTOM, 0, 0);
        }
    }

    @Subscribe
    public void onEventMainThread(UpdateEvent event) {
        // An update being available replaces this screen with UpdateActivity. Otherwise an event
        // of type 1 has the request helper show the no-update string.
        if (event.getIsUpdated()) {
            Intent intent = new Intent(this, UpdateActivity.class);
            startActivity(intent);
            finish();
        } else if (event.getType() == 1) {
            tvPreviewRequest.appStoreUpdate(getResources().getString(R.string.nocheck_update));
        }
    }

    /**
     * Every screen change runs here on the main thread. The weak reference check makes messages
     * that arrive after the activity is collected do nothing.
     */
    public class UIHandler extends Handler {
        private WeakReference<TVPreviewActivity> self;

        public UIHandler(TVPreviewActivity self) {
            this.self = new WeakReference<TVPreviewActivity>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            if (self == null || self.get() == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case LATEST_VERSION: {
                        // Shows the version text carried in msg.obj, hides it again after
                        // handlerDelaye_StayPage, and then restores the periodic check. The timer
                        // is recreated if it was cleared, and a new task is scheduled only if the
                        // old one was cancelled and set to null.
                        tv_noupdate.setText(msg.obj.toString());
                        tv_noupdate.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_noupdate.setVisibility(View.GONE);
                                if (timer==null) {
                                    timer = new Timer();
                                }
                                

                                if (checkUpdateTask == null) {
                                    checkUpdateTask = new CheckUpdateTask();
                                    timer.schedule(checkUpdateTask, IPreferences.getUpgradeCheckTime());
                                }
                            }
                        }, DateUtils.handlerDelaye_StayPage);
                    }
                    break;
                    case CHANGE_REPAIRVIEW: {
                        // A fresh RepairView is built on each switch, replacing whatever the
                        // container held, and the picture view is hidden.
                        llt_preview_contain.removeAllViews();
                        RepairView repairView = new RepairView(TVPreviewActivity.this);
                        llt_preview_contain.addView(repairView);
                        llt_preview_contain.setVisibility(View.VISIBLE);
                        propagateImageView.setVisibility(View.GONE);
                        break;
                    }
                    case CHANGE_STAFFLISTVIEW: {
                        llt_preview_contain.removeAllViews();
                        // The staff view is kept and reused; showEmployeeInfor refreshes its
                        // contents before it is added back.
                        if (staffListView == null) {
                            staffListView = new StaffListView(TVPreviewActivity.this);
                        }
                        staffListView.showEmployeeInfor();
                        llt_preview_contain.addView(staffListView);
                        llt_preview_contain.setVisibility(View.VISIBLE);
                        propagateImageView.setVisibility(View.GONE);
                        break;
                    }
                    case CHANGE_PROPAGATEVIEW: {
                        // Wraps the index. For example, with 3 pictures and showNumber at 3, it
                        // resets to 0 and get(0) is shown next. With an empty list, get(0) throws,
                        // and the catch block below handles it.
                        if (showNumber > DateUtils.propagatePics.size() - 1) {
                            showNumber = 0;
                        }

                        // The cache holds exactly one entry, the picture currently on screen;
                        // showImageView matches file names against it.
                        DateUtils.propagatePicsCache.clear();
                        DateUtils.propagatePicsCache.add(DateUtils.propagatePics.get(showNumber));

                        showNumber++;

                        showImageView();

                        break;
                    }
                    case SHOW_WARM_PROMPT:
                        tvw_warm_prompt.setExternalText(IPreferences.getTextInfo());
                        break;
                    
                    case DEAL_VIEWFLIPPER_COM:
                        changeView();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                // Any failure while handling a message is recorded as an analytics event with the
                // exception text. The app then restarts through LoadingActivity and this activity
                // finishes.
                Map<String, String> dataMap = HMACShaUtils.getHwaMap();
                dataMap.put("code", "0");
                dataMap.put(ShopHwaConstants.APP_LAUCHER_EXCEPTION,
                        "App异常::TVPreviewActivity" + StringUtils.getExceptionString(e));
                ShopHwaTools.recordAction(TVPreviewActivity.this, ShopHwaConstants.APP_LAUCHER_EXCEPTION,
                        JsonUtil.toJSON(dataMap));
                Intent intent = new Intent(TVPreviewActivity.this, LoadingActivity.class);
                TVPreviewActivity.this.startActivity(intent);
                finish();
            }

        }

    }

    /**
     * Called with fresh configuration data. It updates the marquee text and replaces the shared
     * picture list, copying only when the new list is non-empty.
     */
    public void setConfigInfoResult(ConfigInfo configInfo) {
        // 展示温馨提示
        mHandler.sendEmptyMessage(SHOW_WARM_PROMPT);
        // pics
        List<String> propagatePics = configInfo.pics;

        // The shared list is cleared even when the new list is null or empty, which leaves the
        // rotation with no pictures.
        DateUtils.propagatePics.clear();

        if (propagatePics != null && !propagatePics.isEmpty()) {
            DateUtils.propagatePics.addAll(propagatePics);
        }
        // 下载宣传图
        StringUtils.downloadPic(edmManager, propagatePics,
                EDMCacheUtils.getPropagateFilePath(this));

        // honormedalImages
        StringUtils.downloadPic(edmManager, configInfo.honormedalImages,
                EDMCacheUtils.getHonourFilePath(this));
        // iforcePic
        StringUtils.downloadPic(edmManager, configInfo.iforcePic,
                EDMCacheUtils.geStaffFilePath(this));

        // 定时刷新配置信息
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvPreviewRequest.getConfigInfo();
            }
        }, IPreferences.getRefreshTime());
    }

    public void changeRepairView() {
        mHandler.sendEmptyMessage(CHANGE_REPAIRVIEW);
    }

    public void changeStaffListView() {
        // Skips the rebuild when a StaffListView is already on screen, unless
        // DateUtils.isChangeStaffListView asks for a refresh. That flag is consumed here, so one
        // request causes one refresh.
        int childCount = llt_preview_contain.getChildCount();
        if (childCount > 0) {
            View childAt = llt_preview_contain.getChildAt(0);
            if (childAt instanceof StaffListView) {
                if (!DateUtils.isChangeStaffListView) {
                    return;
                } else {
                    DateUtils.isChangeStaffListView = false;
                }

            }
        }

        mHandler.sendEmptyMessage(CHANGE_STAFFLISTVIEW);
    }

    public void changePropagateView() {
        mHandler.sendEmptyMessage(CHANGE_PROPAGATEVIEW);
    }

    @Override
    public void onSuccess(String docName, String filepath, String docId, int Progress) {
        StringUtils.renameToDocid(docName, filepath, docId);
    }

    @Override
    public void onFaild(String errorMsg, String filePathOrDocId) {
        // Download failures are only recorded as analytics events, with the error message and the
        // path or document id; nothing on screen changes.
        Map<String, String> dataMap = HMACShaUtils.getHwaMap();
        dataMap.put("code", "0");
        dataMap.put(ShopHwaConstants.REQUEST_EDM_DOWNLOAD, "EDM下载失败::" + errorMsg + filePathOrDocId);
        ShopHwaTools.recordAction(this, ShopHwaConstants.REQUEST_EDM_DOWNLOAD, JsonUtil.toJSON(dataMap));

    }

    @Override
    protected void onDestroy() {
        try {
            if (mHandler != null) {
                // Pending messages and runnables are removed first, so no delayed view switch or
                // refresh touches views after destroy.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Any exception during this cleanup is ignored, so super.onDestroy always runs.
            if (LocalBroadcastManager.getInstance(this) != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
            }

            if (llt_preview_contain != null) {
                llt_preview_contain.removeAllViews();
            }

            // Both the task and the timer are cancelled, so no background update check fires after
            // the activity is gone.
            if (checkUpdateTask != null) {
                checkUpdateTask.cancel();
                checkUpdateTask = null;
            }
            if (timer!=null) {
                timer.cancel();
                timer=null;
            }
            

        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Chooses the next screen after a picture finishes or when a picture file is missing. It waits
     * on each request flag in turn by re-sending DEAL_VIEWFLIPPER_COM, and the repair and staff
     * screens take priority over pictures.
     */
    private void changeView() {
        // 1：等请求返回后再处理界面展示
        if (!DateUtils.isRequestRepairComplete) {
            mHandler.sendEmptyMessageDelayed(DEAL_VIEWFLIPPER_COM,
                    DateUtils.handlerDelaye_RequestAgain);

            // 2：如果返回成功有数据，则直接停留在报修界面
        } else if (DateUtils.isShowRepairView) {
            DateUtils.isFinishShowWait = false;
            DateUtils.isFinishShowRepair = false;
            changeRepairView();
            // After each final choice, pending DEAL_VIEWFLIPPER_COM messages are cleared, so only
            // one rotation timer stays active. The next one is posted again by showImageView.
            onDestroyChangeView();
            // 3：如果返回成功有数据，则跳转到员工介绍界面
        } else if (!DateUtils.isRequestStaffComplete) {
            mHandler.sendEmptyMessageDelayed(DEAL_VIEWFLIPPER_COM,
                    DateUtils.handlerDelaye_RequestAgain);
        } else if (DateUtils.isShowStaffListView) {
            changeStaffListView();
            onDestroyChangeView();
            // 4：显示宣传图片界面
        } else {
            // 判断是否显示宣传图
            StringUtils.isShowPropagateView(this);
            if (DateUtils.isShowPropagateView) {
                // Sets the DateUtils picture-change flag before the switch message is sent.
                DateUtils.isChangePropagateView = true;
                changePropagateView();
            } else {
                DateUtils.isFinishShowWait = false;
                DateUtils.isFinishShowRepair = false;
                DateUtils.isShowRepairViewNoData = true;
                changeRepairView();
            }
            onDestroyChangeView();
        }
    }

    private void onDestroyChangeView() {
        try {
            if (mHandler != null) {
                // Removes queued rotation messages and detaches the current drawable's callback,
                // so the old picture no longer calls back into the image view.
                mHandler.removeMessages(DEAL_VIEWFLIPPER_COM);
            }

            if (propagateImageView != null) {
                Drawable background = propagateImageView.getDrawable();
                if (background != null) {
                    background.setCallback(null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void showImageView() {
        // The start time is recorded, so the 500 ms delay and any file lookup time count toward
        // the picture's display period.
        final long firstTime = System.currentTimeMillis();

        // 在宣传图缓存目录中查找当前要显示的图片
        String fileDirectoryPath = EDMCacheUtils.getPropagateFilePath(TVPreviewActivity.this);
        final File fileDirectory = new File(fileDirectoryPath);
        File[] files = fileDirectory.listFiles();
        File file = null;
        if (files != null && files.length > 0) {
            // Scans the promotional cache folder for a file whose name contains the current cache
            // entry; if several match, the last one scanned wins.
            for (File childFile : files) {
                for (String pic : DateUtils.propagatePicsCache) {
                    if (childFile.getName().contains(pic)) {
                        file = childFile;
                    }
                }
            }
        }
        // A picture that is not downloaded yet is skipped, and changeView picks the next screen
        // right away.
        if (file == null) {
            changeView();
        } else {
            // 1,把图片加载到宣传图View
            Glide.with(TVPreviewActivity.this).load(file).dontAnimate()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(propagateImageView);

            // 2,显示宣传图并隐藏清空容器，到时后切换下一界面
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The picture is revealed only after the delay, giving Glide time to load
                    // before the container is emptied.
                    propagateImageView.setVisibility(View.VISIBLE);

                    llt_preview_contain.setVisibility(View.GONE);
                    llt_preview_contain.removeAllViews();

                    long secondTime = System.currentTimeMillis();
                    // Subtracts the time already spent since showImageView started, which includes
                    // the 500 ms post delay. For example, with getPicChangeTime() = 10000 and 520
                    // ms elapsed, the next switch is scheduled 9480 ms after this point, so the
                    // picture's turn lasts about 10000 ms in total.
                    mHandler.sendEmptyMessageDelayed(DEAL_VIEWFLIPPER_COM,
                            IPreferences.getPicChangeTime() - (secondTime - firstTime));
                }
            }, 500);
        }

    }

}
