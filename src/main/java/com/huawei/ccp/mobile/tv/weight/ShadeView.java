/*
 * Pages through the repair progress records in DateUtils.repairProgressResponse with a
 * SrDetailAdapter-backed grid, and shows a no-data layout when there are none. It works like the
 * wait-pickup paging in RepairView. A delayed DEAL_REPAIRPROGRESSLIST message, sent every
 * IPreferences.getRepairProgressTime() milliseconds, drops the first DateUtils.showRepairCakeSize
 * records and pushes the rest to the adapter. When too few records remain, it sets
 * DateUtils.isFinishShowRepair. It then either restarts from the shared response or, if the wait
 * list is also finished and the context is a TVPreviewActivity, calls StringUtils.changeView.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.activity.TVPreviewActivity;
import com.huawei.ccp.mobile.tv.adapter.SrDetailAdapter;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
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
 * 维修展示界面遮罩控件
 */
public class ShadeView extends LinearLayout
{
    /** 查询维修进度成功 */
    private static final int GET_REPAIRPROGRESSLIST = 1200;
    
    /** 处理查询维修进度列表数据 */
    private static final int DEAL_REPAIRPROGRESSLIST = 1203;
    
    /** 查询维修进度列表暂无数据 */
    private static final int GET_REPAIRPROGRESSLIST_NODATA = 1202;
    
    /** 维修进度展示饼状图 */
    private GridView gvw_sr_detail;
    
    /** 维修进度适配器 */
    private SrDetailAdapter mSrDetailAdapter;
    
    /** 页面处理事件 */
    private ShadeViewHandler mHandler;
    
    /** 上下文对象 */
    private Context context;
    
    /** 接口返回的维修进度数据 */
    private ArrayList<RepairInfo> allRepairInfoList = new ArrayList<RepairInfo>();
    
    /** 暂无结果布局 */
    private RelativeLayout rlt_repair_nodata;
    
    /**
     * 拆分后的返回集合
     */
    List<RepairInfo> repairInfoSubList;
    
    public ShadeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    public ShadeView(Context context)
    {
        this(context, null);
    }
    
    public ShadeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    /**
     * 初始化控件
     * 
     * @param context
     */
    private void initView(Context context)
    {
        this.context = context;
        View view = View.inflate(context, R.layout.view_repair_cake, this);
        rlt_repair_nodata = (RelativeLayout) view.findViewById(R.id.rlt_repair_nodata);
        gvw_sr_detail = (GridView) view.findViewById(R.id.gvw_sr_detail);
        // The handler must exist before setRepairProgressListResult runs, because that method
        // posts the first delayed message to it.
        mHandler = new ShadeViewHandler(this);
        mSrDetailAdapter = new SrDetailAdapter(context);
        gvw_sr_detail.setAdapter(mSrDetailAdapter);
        setRepairProgressListResult();
    }
    
    /**
     * viewgroup detached from window 移除handler中待处理的消息
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try
        {
            if (mHandler != null)
            {
                // Clearing all pending messages stops paging and page updates after the view has
                // been detached.
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置维修进度饼状图展示的相关结果
     */
    private void setRepairProgressListResult()
    {
        // With no records, the grid is hidden in favour of the no-data layout, and no paging
        // message is posted.
        if (DateUtils.repairProgressResponse == null || DateUtils.repairProgressResponse.isEmpty())
        {
            DateUtils.isFinishShowRepair = true;
            rlt_repair_nodata.setVisibility(View.VISIBLE);
            gvw_sr_detail.setVisibility(View.GONE);
            // The same two-flag handoff as in RepairView: only the view that finishes second
            // resets its flag and calls changeView.
            if (DateUtils.isFinishShowWait && context instanceof TVPreviewActivity) {
                DateUtils.isFinishShowRepair = false;
                StringUtils.changeView(context, mHandler);
            }
        }
        else
        {
            if (null == allRepairInfoList)
            {
                allRepairInfoList = new ArrayList<RepairInfo>();
            }
            else
            {
                allRepairInfoList.clear();
            }
            // Copied into the view's own list, so the trimming done during paging does not change
            // DateUtils.repairProgressResponse.
            allRepairInfoList.addAll(DateUtils.repairProgressResponse);
            rlt_repair_nodata.setVisibility(View.GONE);
            gvw_sr_detail.setVisibility(View.VISIBLE);
            // The adapter is given the whole remaining list each time, not a slice of page size.
            mSrDetailAdapter.updata(allRepairInfoList);
            mHandler.sendEmptyMessageDelayed(DEAL_REPAIRPROGRESSLIST, IPreferences.getRepairProgressTime());
        }
    }
    
    /**
     * 拆分维修进度列表进行迭代操作
     */
    private void dealRepairProgressList()
    {
        // For example, with showRepairCakeSize 4 and 10 records, the adapter gets 10 records, then
        // 6, then 2. On the next tick, 2 is not more than 4, so the list is finished.
        int size = allRepairInfoList.size();
        if (null == repairInfoSubList)
        {
            repairInfoSubList = new ArrayList<RepairInfo>();
        }
        else
        {
            repairInfoSubList.clear();
        }
        if (size > DateUtils.showRepairCakeSize)
        {
            // The tail is copied before clearing because subList is a view of allRepairInfoList.
            repairInfoSubList.addAll(allRepairInfoList.subList(DateUtils.showRepairCakeSize, size));
            
            allRepairInfoList.clear();
            allRepairInfoList.addAll(repairInfoSubList);
            
            // The adapter update is queued as its own message so it runs after this method
            // returns. The next page turn is scheduled one interval later.
            mHandler.sendEmptyMessage(GET_REPAIRPROGRESSLIST);
            mHandler.sendEmptyMessageDelayed(DEAL_REPAIRPROGRESSLIST, IPreferences.getRepairProgressTime());
        }
        else
        {
            DateUtils.isFinishShowRepair = true;
            if (DateUtils.isFinishShowWait && context instanceof TVPreviewActivity) {
                DateUtils.isFinishShowRepair = false;
                StringUtils.changeView(context, mHandler);
            } else {
                // If the wait list has not finished, or the context is not a preview activity, the
                // cycle starts again from the shared response.
                setRepairProgressListResult();
            }
        }
    }
    
    /***
     * 页面展示处理事件
     */
    public class ShadeViewHandler extends Handler
    {
        private WeakReference<ShadeView> self;
        
        public ShadeViewHandler(ShadeView view)
        {
            self = new WeakReference<ShadeView>(view);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // A view that has already been collected is ignored, and the message is dropped.
            if (self.get() == null)
            {
                return;
            }
            try {
                switch (msg.what)
                {
                    case GET_REPAIRPROGRESSLIST:
                        mSrDetailAdapter.updata(allRepairInfoList);
                        break;
                    case GET_REPAIRPROGRESSLIST_NODATA:
                        rlt_repair_nodata.setVisibility(View.VISIBLE);
                        gvw_sr_detail.setVisibility(View.GONE);
                        break;
                    case DEAL_REPAIRPROGRESSLIST:
                        dealRepairProgressList();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            } catch( Exception e ) {
	           // Errors are reported with code "0" and the exception text, then changeView is
	           // called, and only after that is the stack trace printed.
	           Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
	           hwaMap.put("code", "0");
	           hwaMap.put(ShopHwaConstants.APP_LAUCHER_EXCEPTION, "App异常::维修进度的饼状图控件"+StringUtils.getExceptionString(e));
	           ShopHwaTools.recordAction(context, ShopHwaConstants.APP_LAUCHER_EXCEPTION, JsonUtil.toJSON(hwaMap));
	           StringUtils.changeView(context, mHandler);
                e.printStackTrace();
            }
        }
    }
    
}
