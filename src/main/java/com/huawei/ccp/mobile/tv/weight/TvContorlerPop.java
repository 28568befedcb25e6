/*
 * Pages through the repair progress list held in DateUtils.repairProgressResponse, a fixed number
 * of rows at a time, with a row of page indicators; an empty list shows a no-data panel instead.
 * initView derives the page size from the available height and starts the cycle through
 * setRepairProgressListResult. From then on a handler drives the cycle, turning pages every
 * IPreferences.getRepairProgressTime() through dealRepairProgressList. After the last page's turn
 * the view sets DateUtils.isFinishShowRepair; it hands over through StringUtils.changeView if the
 * waiting display is also done and the host is TVPreviewActivity, and otherwise restarts from the
 * first page. Detaching from the window removes every pending message, which stops the cycle.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.activity.TVPreviewActivity;
import com.huawei.ccp.mobile.tv.adapter.RepairListAdapter;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 展示维修表的信息
 */
public class TvContorlerPop extends LinearLayout {


    private Context context;
    /**
     * Scratch list that dealRepairProgressList uses to hold the items after the page just shown.
     */
    List<RepairInfo> repairInfoSubList;
    private RepairListAdapter repairListAdapter;
    /**
     * Rows of the page currently on screen; this is the list handed to the adapter.
     */
    private List<RepairInfo> receives = new ArrayList<>();//返回的业务列表
    /**
     * Remaining items: starts as a copy of the response and loses its front page on each page
     * turn, so its head is the page on screen.
     */
    private ArrayList<RepairInfo> allRepairInfoList = new ArrayList<RepairInfo>();
    /**
     * Replaced in initView by the height-derived value.
     */
    private int showRepairListSize = 8;//一页显示维修进度的数量
    /**
     * Number of pages, rounded up; used to build the indicator images.
     */
    private int pageCount = 0;
    /**
     * Index of the page on screen, starting at 0, passed to StringUtils.setSelectImage to mark its
     * indicator.
     */
    private int select = 0;
    //无数据展示
    private RelativeLayout rlt_repair_nodata;


    private TvContorlerPopHandler mHandler;
    private ImageView[] imageViews;
    private ListView llw_repair;
    private LinearLayout llt_image_content;

    public TvContorlerPop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TvContorlerPop(Context context) {
        this(context, null);
    }

    public TvContorlerPop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_repair_list, this);
        final View vHeader = view.findViewById(R.id.llProgressHeader);
        final TextView tvw_queuing = (TextView) view.findViewById(R.id.tvw_queuing);
        rlt_repair_nodata = (RelativeLayout) view.findViewById(R.id.rlt_repair_nodata);
        llw_repair = (ListView) view.findViewById(R.id.llw_repair);
        llt_image_content = (LinearLayout) view.findViewById(R.id.llt_image_content);

        // Posted so the widths are read on a later UI-thread pass rather than during construction,
        // when the views may not yet be measured; the results go into static DateUtils fields.
        vHeader.post(new Runnable() {
            @Override
            public void run() {
                DateUtils.queue_header_width = vHeader.getWidth();
                DateUtils.queuing_width = tvw_queuing.getWidth();
                DateUtils.queuing_text_width = tvw_queuing.getPaint().measureText(tvw_queuing.getText().toString());
            }
        });
        int repair_top_height = context.getResources().getDimensionPixelSize(R.dimen.px134);
        int item_heigh = context.getResources().getDimensionPixelSize(R.dimen.px90);
        // Rows per page are the list height minus the header dimension, divided by the row
        // dimension, with the remainder dropped; if the height is 854 and the dimensions resolve
        // to 134 and 90, (854 - 134) / 90 = 8.
        showRepairListSize = (DateUtils.repair_view_height - repair_top_height) / item_heigh;
        mHandler = new TvContorlerPopHandler(this);
        repairListAdapter = new RepairListAdapter(context);
        llw_repair.setAdapter(repairListAdapter);
        // Starts the cycle as soon as the view is built, from whatever response DateUtils holds at
        // that moment.
        setRepairProgressListResult();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (mHandler != null) {
                // A null token removes every pending message, including the delayed page turn, so
                // paging stops once the view is detached.
                mHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    //开始展示维修进度列表数据
    private static final int GET_REPAIRPROGRESSLIST = 1400;
    //恢复维修进度列表
    private static final int GET_REPAIRPROGRESSLIST_HASDATA = 1401;
    //隐藏维修进度列表
    private static final int GET_REPAIRPROGRESSLIST_NODATA = 1402;
    //处理维修进度列表数据
    private static final int DEAL_REPAIRPROGRESSLIST = 1403;

    /**
     * 处理维修进度列表结果
     */
    private void setRepairProgressListResult() {
        // Each start or restart begins at the first indicator.
        select = 0;
        // Empty case: marks the repair display finished and shows the no-data panel. It hands over
        // only if the waiting display has also finished, and it clears its own flag first.
        // Otherwise it stays on the no-data panel with no message scheduled.
        if (DateUtils.repairProgressResponse == null || DateUtils.repairProgressResponse.isEmpty()) {
            DateUtils.isFinishShowRepair = true;
            rlt_repair_nodata.setVisibility(VISIBLE);
            llw_repair.setVisibility(GONE);
            llt_image_content.setVisibility(GONE);
            if (DateUtils.isFinishShowWait) {
                if (context instanceof TVPreviewActivity) {
                    DateUtils.isFinishShowRepair = false;
                    StringUtils.changeView(context, mHandler);
                }
            }
            return;
        }
        // The response is copied rather than referenced, because dealRepairProgressList trims
        // allRepairInfoList page by page.
        if (allRepairInfoList == null) {
            allRepairInfoList = new ArrayList<RepairInfo>();
        } else {
            allRepairInfoList.clear();
        }
        allRepairInfoList.addAll(DateUtils.repairProgressResponse);
        if (receives == null) {
            receives = new ArrayList<RepairInfo>();
        } else {
            receives.clear();
        }
        int dataCount = allRepairInfoList.size();
        // Ceiling division: 19 items at 8 per page give 19 / 8 = 2 remainder 3, so pageCount
        // becomes 3.
        pageCount = dataCount / showRepairListSize;
        int remainder = dataCount % showRepairListSize;
        if (remainder > 0) {
            pageCount = pageCount + 1;
        }
        // The first page is the first showRepairListSize items, or the whole list when it fits on
        // one page.
        if (dataCount > showRepairListSize) {
            receives.addAll(allRepairInfoList.subList(0, showRepairListSize));
        } else {
            receives.addAll(allRepairInfoList);
        }
        // HASDATA builds the page indicators from pageCount and shows the first page. The delayed
        // message then starts the timed page turns.
        mHandler.sendEmptyMessage(GET_REPAIRPROGRESSLIST_HASDATA);
        mHandler.sendEmptyMessageDelayed(DEAL_REPAIRPROGRESSLIST, IPreferences.getRepairProgressTime());
    }

    private void dealRepairProgressList() {
        // With 19 items and 8 per page: the first call trims the list to 11 and shows items 9–16,
        // the second trims it to 3 and shows items 17–19, and the third finds 3 not above 8 and
        // takes the finish branch. The last page therefore stays up for one full interval.
        select = select + 1;
        int dataCount = allRepairInfoList.size();
        if (repairInfoSubList == null) {
            repairInfoSubList = new ArrayList<RepairInfo>();
        } else {
            repairInfoSubList.clear();
        }
        // More than one page left: drop the current page from the front, take the next one, and
        // schedule the following turn.
        if (dataCount > showRepairListSize) {
            repairInfoSubList.addAll(allRepairInfoList.subList(showRepairListSize, dataCount));
            allRepairInfoList.clear();
            allRepairInfoList.addAll(repairInfoSubList);
            receives.clear();
            if (allRepairInfoList.size() > showRepairListSize) {
                receives.addAll(allRepairInfoList.subList(0, showRepairListSize));
            } else {
                receives.addAll(allRepairInfoList);
            }
            // This message only swaps the rows and moves the indicator; the indicators built by
            // HASDATA stay in place.
            mHandler.sendEmptyMessage(GET_REPAIRPROGRESSLIST);
            mHandler.sendEmptyMessageDelayed(DEAL_REPAIRPROGRESSLIST, IPreferences.getRepairProgressTime());
        } else {
            LogTools.getInstance().d("TVHandler", "问题定位异常：维修进度列表风格展示完成准备切换");
            // Last page done: same hand-over rule as the empty case. Without a hand-over, the view
            // restarts from the response, which recomputes pageCount and rebuilds the indicators.
            DateUtils.isFinishShowRepair = true;
            if (DateUtils.isFinishShowWait) {
                if (context instanceof TVPreviewActivity) {
                    LogTools.getInstance().d("TVHandler", "问题定位异常：维修进度列表风格展示完成准备changeView");
                    DateUtils.isFinishShowRepair = false;
                    StringUtils.changeView(context, mHandler);
                    return;
                }
            }
            setRepairProgressListResult();
        }
    }

    public class TvContorlerPopHandler extends Handler {

        /**
         * Weak reference to the view; messages that arrive after it has been collected are
         * dropped.
         */
        private WeakReference<TvContorlerPop> self;

        public TvContorlerPopHandler(TvContorlerPop self) {
            this.self = new WeakReference<>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            if (self.get() == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case GET_REPAIRPROGRESSLIST:
                        repairListAdapter.updata(receives);
                        StringUtils.setSelectImage(context, select, imageViews);
                        break;
                    case GET_REPAIRPROGRESSLIST_HASDATA:
                        rlt_repair_nodata.setVisibility(GONE);
                        llw_repair.setVisibility(VISIBLE);
                        repairListAdapter.updata(receives);
                        // Indicator images are rebuilt here for pageCount pages, so this must run
                        // before any GET_REPAIRPROGRESSLIST that selects among them.
                        imageViews = StringUtils.getImageViewList(context, pageCount, llt_image_content);
                        break;
                    case GET_REPAIRPROGRESSLIST_NODATA:
                        rlt_repair_nodata.setVisibility(VISIBLE);
                        llw_repair.setVisibility(GONE);
                        llt_image_content.setVisibility(GONE);
                        break;
                    case DEAL_REPAIRPROGRESSLIST:
                        dealRepairProgressList();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                // Any failure while handling a message is recorded as an app exception with code
                // 0, and the view then hands over through StringUtils.changeView instead of
                // retrying the step.
                e.printStackTrace();
                Map<String, String> mapinfo = HMACShaUtils.getHwaMap();
                mapinfo.put("code", "0");
                mapinfo.put(ShopHwaConstants.APP_LAUCHER_EXCEPTION, "App异常::维修进度的列表控件" + StringUtils.getExceptionString(e));
                ShopHwaTools.recordAction(context, ShopHwaConstants.APP_LAUCHER_EXCEPTION, JsonUtil.toJSON(mapinfo));
                StringUtils.changeView(context,mHandler);
            }
        }
    }
}
