/*
 * Frame view that shows cached promotional images and later tells the hosting TVPreviewActivity
 * which screen to switch to. showImageView loads each file in the propagate cache directory whose
 * name contains an entry of DateUtils.propagatePicsCache, then posts a delayed message. The
 * handler answers that message by calling changeView. changeView keeps re-posting the message
 * every DateUtils.handlerDelaye_RequestAgain ms until the repair and staff requests are marked
 * complete, then switches to the repair, staff-list or propagate screen. State is shared through
 * static DateUtils flags that this view both reads and sets, and onDestroy clears pending messages
 * after a switch and on detach.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.activity.TVPreviewActivity;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.mcloud.edm.EDMCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public class PropagateView extends FrameLayout {

    private Context context;
    private ImageView ivw_contain;
    /**
     * Holds this view through a WeakReference and ignores messages once that reference is cleared.
     */
    private PropagateViewHandler mHandler;

    private static final int DEAL_VIEWFLIPPER_COM = 1000;

    public PropagateView(Context context) {
        this(context, null);
    }

    public PropagateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PropagateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogTools.getInstance().d("TVHandler", "问题定位异常：PropagateView初始化");
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        mHandler = new PropagateViewHandler(this);
        View view = View.inflate(context, R.layout.view_propagate, this);
        ivw_contain = (ImageView) view.findViewById(R.id.ivw_contain);
    }

    public void showImageView() {
        long firstTime = System.currentTimeMillis();
        LogTools.getInstance().d("TVHandler", "问题定位异常：PropagateView处理数据");
        String fileDirectoryPath = EDMCacheUtils.getPropagateFilePath(context);
        File fileDirectory = new File(fileDirectoryPath);
        File[] files = fileDirectory.listFiles();
        // A missing or unreadable directory makes listFiles return null, and that case or an empty
        // directory goes straight to changeView with no image shown.
        if (files != null && files.length >= 1) {
            boolean hasFile = false;
            for (File mFile : files) {
                for (String pictureName : DateUtils.propagatePicsCache) {
                    if (mFile.getName().contains(pictureName)) {
                        // Every match is loaded into the same ImageView, so with several matches
                        // each later load takes the place of the earlier one.
                        showView(ivw_contain, mFile);
                        hasFile = true;
                    }
                }
            }
            if (hasFile) {
                // The delay subtracts the scan time so the image stays up for about
                // getPicChangeTime in total; with 10000 ms and a 150 ms scan the message is
                // delayed 9850 ms, and a negative result is sent at once.
                long currentTime = System.currentTimeMillis();
                //向handler发送消息，安排下个动画画面
                mHandler.sendEmptyMessageDelayed(DEAL_VIEWFLIPPER_COM, IPreferences.getPicChangeTime() - (currentTime - firstTime));
            } else {
                changeView();
            }
        } else {
            changeView();
        }
    }

    /**
     * 显示view
     *
     * @param imageView
     * @param mFile
     */
    public void showView(ImageView imageView, File mFile) {
        LogTools.getInstance().d("TVHandler", "问题定位异常：开始展示宣传图片");
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        // The transparent drawable is both the placeholder and the error image, so nothing is
        // drawn while the file loads or if it fails.
        Glide.with(context).load(mFile).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
                .placeholder(cd).error(cd).into(imageView);
    }

    //切换至对应界面
    private void changeView() {
        LogTools.getInstance().d("TVHandler", "问题定位异常：PropagateView切换页面");
        if (!DateUtils.isRequestRepairComplete) {
            //如果还未完成，延迟后再次进行操作
            mHandler.sendEmptyMessageDelayed(DEAL_VIEWFLIPPER_COM, DateUtils.handlerDelaye_RequestAgain);
        } else {
            // When the context is not a TVPreviewActivity nothing is switched and no further
            // message is posted, so the cycle stops here.
            if (context instanceof TVPreviewActivity) {//维修提取信息界面
                if (DateUtils.isShowRepairView) {
                    //如果当前界面一直都是维修提取信息界面刷新时间到后也要显示宣传图片就需要先处理数据再操作
                    DateUtils.isFinishShowWait = false;
                    DateUtils.isFinishShowRepair = false;
                    ((TVPreviewActivity) context).changeRepairView();
                    // Clearing pending messages after the switch stops a queued message from
                    // switching the screen a second time.
                    onDestroy();
                } else {
                    if (!DateUtils.isRequestStaffComplete) {
                        //如果还未完成，延迟后再次进行操作
                        mHandler.sendEmptyMessageDelayed(DEAL_VIEWFLIPPER_COM, DateUtils.handlerDelaye_RequestAgain);
                    } else {//查询完成
                        if (DateUtils.isShowStaffListView) {//显示当班人员列表
                            ((TVPreviewActivity) context).changeStaffListView();
                            onDestroy();
                        } else {//没有当班人员列表
                            // Called before DateUtils.isShowPropagateView is read; that flag then
                            // chooses between the propagate screen and the repair screen with no
                            // data.
                            StringUtils.isShowPropagateView(context);
                            if (DateUtils.isShowPropagateView) {//显示宣传图片
                                DateUtils.isChangePropagateView = true;
                                ((TVPreviewActivity) context).changePropagateView();
                            } else {
                                DateUtils.isFinishShowWait = false;
                                DateUtils.isFinishShowRepair = false;
                                DateUtils.isShowRepairViewNoData = true;
                                ((TVPreviewActivity) context).changeRepairView();
                            }
                            onDestroy();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels any queued message, so changeView does not run for a view that has
        // left the window.
        onDestroy();
    }

    private void onDestroy() {
        try {
            if (mHandler != null) {
                // A null token removes every pending message and callback of this handler.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (ivw_contain != null) {
                Drawable drawable = ivw_contain.getDrawable();
                if (drawable != null) {
                    // Clearing the callback drops the drawable's link back to the view it was
                    // drawn in.
                    drawable.setCallback(null);
                }
            }
        }catch (Exception e){
            LogTools.getInstance().d("PropagateView", "页面销毁异常=="+e.toString());
        }
    }

    public class PropagateViewHandler extends Handler {
        private WeakReference<PropagateView> self;

        public PropagateViewHandler(PropagateView self) {
            this.self = new WeakReference<>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            if (self.get() != null) {
                try {
                    switch (msg.what) {
                        case DEAL_VIEWFLIPPER_COM:
                            changeView();
                            break;
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                } catch (Exception e) {
                    // On failure the error is logged and recorded as an exception action with code
                    // "0", and changeView is called again so the screen cycle goes on.
                    LogTools.getInstance().d("PropagateView", "App异常：宣传图片页面",e);
                    Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                    hwaMap.put("code", "0");
                    hwaMap.put(ShopHwaConstants.APP_LAUCHER_EXCEPTION, "App异常::宣传图片页面" + StringUtils.getExceptionString(e));
                    ShopHwaTools.recordAction(context, ShopHwaConstants.APP_LAUCHER_EXCEPTION, JsonUtil.toJSON(hwaMap));
                    changeView();
                }
            }
        }
    }
}
