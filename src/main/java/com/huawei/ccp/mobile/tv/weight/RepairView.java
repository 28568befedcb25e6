/*
 * Shows a wait-for-pickup list of queue numbers one page at a time, with either a TvContorlerPop
 * or a ShadeView placed in the middle frame. It also keeps date and time labels current from the
 * system minute broadcast. It reads its data and coordination flags from static fields on
 * DateUtils. initView fills the first page and posts a delayed message, and each handled message
 * advances one page. When the list runs out, the view either restarts from
 * DateUtils.waitPickupResponse or calls StringUtils.changeView. It calls changeView only if
 * ShadeView has already set DateUtils.isFinishShowRepair and the context is a TVPreviewActivity.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.activity.TVPreviewActivity;
import com.huawei.ccp.mobile.tv.bean.WaitPickup;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 维修队列控件
 */
public class RepairView extends RelativeLayout {
    /** 处理待取件列表 */
    private static final int DEAL_WAITPICKUPLIST = 1101;
    
    /** 上下文对象 */
    private Context context;
    /** 在线服务队列显示遮罩 */
    private TvContorlerPop repairListView;
    /** 维修饼状图遮罩 */
    private ShadeView repairCakeView;
    /** 查询预览维修队列列表控件 */
    private ListView llw_can_receive;
    /** 查询预览服务维修列表时间文本 */
    private TextView tvw_time;
    /** 查询预览服务维修列表日期文本 */
    private TextView tvw_date;
    /** 预览等待取件列适配器 */
    private ArrayAdapter<String> receiveAdapter;
    /** 预览等待提取带领列表 */
    private List<String> receives = new ArrayList<String>();
    /** 查询预览等待取件列表处理器 */
    private RepairProgressViewHandler mHandler;
    
    /** 广播接收，用于接收系统的分钟广播 */
    private TimeReceive timeReceive;
    /** 拆分后的待取件集合 */
    List<String> waitPickupSubList;
    /** 当前界面所包含的等待取件列表 */
    private List<String> repairAllWaitPickupList = new ArrayList<String>();
    /** 当前界面展示的等待取件列表长度 */
    private int waitPickupListSize = 30;
    
    /**
     * The two shorter constructors delegate here with null attrs and style 0, so initView runs
     * once for every way the view is built.
     */
    public RepairView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        
    }
    
    public RepairView(Context context) {
        this(context, null);
    }
    
    public RepairView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * 初始化控件
     * 
     * @param context 上下问对象
     */
    private void initView(Context context) {
        this.context = context;
        // Created before the first setWaitPickupListResult call, because that call posts delayed
        // messages to this handler.
        mHandler = new RepairProgressViewHandler(this);
        View view = View.inflate(context, R.layout.view_repair, this);
        LinearLayout llt_can_receive = (LinearLayout) view.findViewById(R.id.llt_can_receive);
        TextView tvw_wait_title = (TextView) view.findViewById(R.id.tvw_wait_title);
        llw_can_receive = (ListView) view.findViewById(R.id.llw_can_receive);
        tvw_date = (TextView) view.findViewById(R.id.tvw_date);
        tvw_time = (TextView) view.findViewById(R.id.tvw_time);
        FrameLayout flt_repair_middle = (FrameLayout) view.findViewById(R.id.flt_repair_middle);
        // Only records the frame's size once it has been laid out; the size is not known yet
        // during initView.
        measureView(flt_repair_middle);
        
        // Registered on the given context; onDetachedFromWindow unregisters this same instance.
        timeReceive = new TimeReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(timeReceive, intentFilter);
        
        // Fills the labels immediately, since the first tick broadcast only comes at the next
        // minute change.
        StringUtils.showTime(tvw_time);
        StringUtils.showDate(context, tvw_date);
        int leftRightPadding = getResources().getDimensionPixelSize(R.dimen.px200);
        // Repair style "2" puts a TvContorlerPop in the middle frame with taller rows; any other
        // value uses a ShadeView with px60 rows. Each branch sizes a page as the screen height,
        // minus the px200 padding, divided by the row height, minus one.
        if (IPreferences.getRepairStyle().equalsIgnoreCase("2")) {
            int waitPickupItemHeight = getResources().getDimensionPixelSize(R.dimen.px98);
            // For example, with window_height 1080, px200 at 200 px and px98 at 98 px, the page
            // size is 880 / 98 = 8, minus 1, giving 7 entries per page.
            waitPickupListSize = (DateUtils.window_height - leftRightPadding) / waitPickupItemHeight - 1;
            repairListView = new TvContorlerPop(context);
            flt_repair_middle.addView(repairListView);
            llt_can_receive.setBackgroundResource(R.drawable.round_pick_up);
            tvw_wait_title.setBackgroundResource(R.drawable.round_cake_wait_title);
            receiveAdapter = new ArrayAdapter<String>(context, R.layout.adapter_receive_list_new, R.id.tvw_spinner,
                    receives);
        } else {
            int headerHeight = getResources().getDimensionPixelSize(R.dimen.px60);
            // For example, with window_height 1080, px200 at 200 px and px60 at 60 px, the page
            // size is 880 / 60 = 14, minus 1, giving 13 entries.
            waitPickupListSize = (DateUtils.window_height - leftRightPadding) / headerHeight - 1;
            repairCakeView = new ShadeView(context);
            flt_repair_middle.addView(repairCakeView);
            llt_can_receive.setBackgroundResource(R.drawable.round_graye6_10);
            tvw_wait_title.setBackgroundResource(R.drawable.round_blue1_10);
            receiveAdapter = new ArrayAdapter<String>(context, R.layout.main_a_can_receive, R.id.tvw_spinner,
                    receives);
        }
        // The adapter is backed by the receives list itself, so later code changes that list in
        // place and then calls notifyDataSetChanged.
        llw_can_receive.setAdapter(receiveAdapter);
        // A one-shot flag: it is cleared here and StringUtils.changeView is called, and no page is
        // shown.
        if (DateUtils.isShowRepairViewNoData) {
            DateUtils.isShowRepairViewNoData = false;
            StringUtils.changeView(context, mHandler);
        } else {
            setWaitPickupListResult();
        }
    }
    
    /**
     * 测量UI布局曾模块
     * 
     * @param view 需要测量大小的UI模块
     */
    private void measureView(final View view) {
        view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // The listener removes itself on the first layout change, so only the first
                // measured size is stored in DateUtils.
                view.removeOnLayoutChangeListener(this);
                DateUtils.repair_view_width = view.getWidth();
                DateUtils.repair_view_height = view.getHeight();
            }
        });
        
    }
    
    /**
     * viewgroup detached from window 移除待处理消息并注销时间广播
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // a second detach would reach the catch block.
        try {
            if (mHandler != null) {
                // Removing all pending messages stops paging once the view has left the window.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (timeReceive != null) {
                context.unregisterReceiver(timeReceive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置待取件列表展示的相关结果
     */
    private void setWaitPickupListResult() {
        StringUtils.showTime(tvw_time);
        StringUtils.showDate(context, tvw_date);
        // With no data, the list is emptied and this view marks itself finished. No delayed
        // message is posted, so nothing else happens here unless the repair side is also finished.
        if (DateUtils.waitPickupResponse == null || DateUtils.waitPickupResponse.isEmpty()) {
            DateUtils.isFinishShowWait = true;
            receives.clear();
            receiveAdapter.notifyDataSetChanged();
            // Whichever of the two views finishes second sees the other's flag set. It resets its
            // own flag and calls changeView, so the handoff happens only once.
            if (DateUtils.isFinishShowRepair && context instanceof TVPreviewActivity) {
                DateUtils.isFinishShowWait = false;
                StringUtils.changeView(context, mHandler);
            }
        } else {
            // Rebuilt from DateUtils.waitPickupResponse on every restart, so each cycle starts
            // with fresh data.
            if (null == repairAllWaitPickupList) {
                repairAllWaitPickupList = new ArrayList<String>();
            } else {
                repairAllWaitPickupList.clear();
            }
            for (WaitPickup waitPickup : DateUtils.waitPickupResponse) {
                // Entries with a null or empty queueingNo are skipped and do not count toward
                // paging.
                if (!TextUtils.isEmpty(waitPickup.queueingNo)) {
                    repairAllWaitPickupList.add(waitPickup.queueingNo);
                }
            }
            if (null == receives) {
                receives = new ArrayList<String>();
            } else {
                receives.clear();
            }
            // The first page is at most waitPickupListSize entries taken from the front.
            if (repairAllWaitPickupList.size() > waitPickupListSize) {
                receives.addAll(repairAllWaitPickupList.subList(0, waitPickupListSize));
            } else {
                receives.addAll(repairAllWaitPickupList);
            }
            receiveAdapter.notifyDataSetChanged();
            // Each page stays on screen for IPreferences.getTextRollTime() milliseconds before the
            // handler calls dealWaitPickupList.
            mHandler.sendEmptyMessageDelayed(DEAL_WAITPICKUPLIST, IPreferences.getTextRollTime());
        }
    }
    
    /**
     * Drops the page just shown and shows the next one. For example, 17 numbers with a page size
     * of 7 are shown as 7, then 7 of the remaining 10, then the last 3. On the next tick, 3 is not
     * more than 7, so the list is finished.
     */
    private void dealWaitPickupList() {
        int size = repairAllWaitPickupList.size();
        if (null == waitPickupSubList) {
            waitPickupSubList = new ArrayList<String>();
        } else {
            waitPickupSubList.clear();
        }
        if (size > waitPickupListSize) {
            // The tail is copied out first because subList is a view of repairAllWaitPickupList.
            // Clearing that list while the view is still in use would break the view.
            waitPickupSubList.addAll(repairAllWaitPickupList.subList(waitPickupListSize, size));
            repairAllWaitPickupList.clear();
            repairAllWaitPickupList.addAll(waitPickupSubList);
            receives.clear();
            int repairAllWaitPickupListSize = repairAllWaitPickupList.size();
            if (repairAllWaitPickupListSize > waitPickupListSize) {
                receives.addAll(repairAllWaitPickupList.subList(0, waitPickupListSize));
            } else {
                receives.addAll(repairAllWaitPickupList);
            }
            receiveAdapter.notifyDataSetChanged();
            mHandler.sendEmptyMessageDelayed(DEAL_WAITPICKUPLIST, IPreferences.getTextRollTime());
        } else {
            // The page that is ending was already shown for a full interval, so finishing happens
            // right away with no extra delay.
            DateUtils.isFinishShowWait = true;
            if (DateUtils.isFinishShowRepair && context instanceof TVPreviewActivity) {
                DateUtils.isFinishShowWait = false;
                StringUtils.changeView(context, mHandler);
            } else {
                // If the repair side is not finished, or the context is not a preview activity,
                // paging starts again from the shared response.
                setWaitPickupListResult();
            }
        }
        
    }
    
    /***
     * 等待取件列表展示处理事件
     */
    public class RepairProgressViewHandler extends Handler {
        /**
         * The handler checks this reference before handling a message; its handling code uses the
         * outer view's fields directly.
         */
        private WeakReference<RepairView> self;
        
        public RepairProgressViewHandler(RepairView view) {
            self = new WeakReference<RepairView>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (self.get() == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case DEAL_WAITPICKUPLIST: {
                        // Refreshes the labels together with each page turn, in addition to the
                        // minute ticks.
                        StringUtils.showTime(tvw_time);
                        StringUtils.showDate(context, tvw_date);
                        dealWaitPickupList();
                        break;
                    }
                    default:
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure during paging is reported through ShopHwaTools.recordAction, with
                // code "0" and the exception text, and then changeView is called.
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "0");
                hwaMap.put(ShopHwaConstants.APP_LAUCHER_EXCEPTION, "App异常::维修进度页面" + StringUtils.getExceptionString(e));
                ShopHwaTools.recordAction(context, ShopHwaConstants.APP_LAUCHER_EXCEPTION, JsonUtil.toJSON(hwaMap));
                StringUtils.changeView(context, mHandler);
            }
        }
    }
    
    /**
     * 接收系统时间广播
     */
    public class TimeReceive extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only registers ACTION_TIME_TICK, which the system sends once a minute to
            // receivers registered at runtime. The check guards against any other action.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                try {
                    // The context parameter here hides the view's context field; the date label is
                    // formatted with the broadcast's context.
                    StringUtils.showTime(tvw_time);
                    StringUtils.showDate(context, tvw_date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
