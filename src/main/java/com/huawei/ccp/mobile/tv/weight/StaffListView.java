/*
 * Shows staff from the static DateUtils manager and assistant lists in timed pages: one manager on
 * top and a row of up to four assistants. showEmployeeInfor resets to page 0. Each showPage fills
 * the views, finds photo and medal files in the cache, and schedules TURN_PAGE after the
 * employee-info interval. turnPage moves forward until the page count is reached, then changeView
 * asks the hosting TVPreviewActivity to switch screens based on DateUtils flags. Any exception
 * while turning a page is recorded and also leads to changeView.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.ccp.mobile.tv.activity.TVPreviewActivity;
import com.huawei.ccp.mobile.tv.db.Entity;
import com.huawei.ccp.mobile.tv.db.HonourEntity;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.mcloud.edm.EDMCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 当班员工界面：每页一位厅店长和一排店员，按员工信息时间翻页，最后一页后切换到下一界面
 */
public class StaffListView extends LinearLayout {

    /** 翻页 */
    private static final int TURN_PAGE = 1300;

    /** 每页店员数 */
    private static final int ASSISTANT_PAGE_SIZE = 4;

    private Context context;
    private StaffListViewHandler mHandler;
    private ShopManagerView shopManagerView;
    /**
     * The four assistant views are created once and refilled on every page.
     */
    private ShopAssistantView[] shopAssistantViews = new ShopAssistantView[ASSISTANT_PAGE_SIZE];
    /** 当前页 */
    private int page;

    public StaffListView(Context context) {
        this(context, null);
    }

    public StaffListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaffListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        mHandler = new StaffListViewHandler(this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        shopManagerView = new ShopManagerView(context);
        addView(shopManagerView);
        LinearLayout lltAssistant = new LinearLayout(context);
        lltAssistant.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < ASSISTANT_PAGE_SIZE; i++) {
            shopAssistantViews[i] = new ShopAssistantView(context);
            lltAssistant.addView(shopAssistantViews[i]);
        }
        addView(lltAssistant);
    }

    /**
     * 从第一页开始展示员工信息
     */
    public void showEmployeeInfor() {
        // Clearing pending messages first keeps an older TURN_PAGE timer from running beside the
        // new one and skipping pages.
        mHandler.removeCallbacksAndMessages(null);
        page = 0;
        showPage();
    }

    private int getPageCount() {
        // Ceiling division: 9 assistants give (9 + 3) / 4 = 3 pages, and 0 give 0.
        int assistantPages = (DateUtils.shopAssistantList.size() + ASSISTANT_PAGE_SIZE - 1) / ASSISTANT_PAGE_SIZE;
        // The larger of manager count and assistant pages, at least 1. For example, 2 managers and
        // 9 assistants give 3 pages, with managers 0, 1, 0 on top. With no staff at all, one empty
        // page still stays for a full interval.
        return Math.max(1, Math.max(DateUtils.shopManagerList.size(), assistantPages));
    }

    private void showPage() {
        List<Entity> managers = DateUtils.shopManagerList;
        List<Entity> assistants = DateUtils.shopAssistantList;
        // 厅店长少于页数时循环展示
        if (managers.isEmpty()) {
            shopManagerView.setVisibility(View.GONE);
        } else {
            shopManagerView.setVisibility(View.VISIBLE);
            shopManagerView.setShopManager(loadImages(managers.get(page % managers.size())));
        }
        for (int i = 0; i < ASSISTANT_PAGE_SIZE; i++) {
            // For example, page 2 slot 1 reads assistant 9; a slot past the end of the list gets
            // null and is hidden.
            int index = page * ASSISTANT_PAGE_SIZE + i;
            Entity assistant = index < assistants.size() ? loadImages(assistants.get(index)) : null;
            shopAssistantViews[i].setShopAssistant(assistant);
            shopAssistantViews[i].setVisibility(assistant == null ? View.GONE : View.VISIBLE);
        }
        // Each page schedules the next turn, and the interval is read again for every page.
        mHandler.sendEmptyMessageDelayed(TURN_PAGE, IPreferences.getEmployeeInfoTime());
    }

    /**
     * 照片和勋章按docId从员工、荣誉目录中取本地文件
     */
    private Entity loadImages(Entity entity) {
        // Changes the shared entity in place and returns it. Paths are looked up again each time a
        // page shows, so files downloaded since then are found.
        entity.imagePath = findFile(EDMCacheUtils.geStaffFilePath(context), entity.imageid);
        if (entity.medalList != null) {
            for (HonourEntity medal : entity.medalList) {
                medal.imagePath = findFile(EDMCacheUtils.getHonourFilePath(context), medal.imageid);
            }
        }
        return entity;
    }

    private String findFile(String directoryPath, String docId) {
        File[] files = new File(directoryPath).listFiles();
        // A missing or unreadable directory gives a null array, and an empty docId skips the
        // search; both return null.
        if (!TextUtils.isEmpty(docId) && files != null) {
            for (File file : files) {
                // Returns the first file, in listFiles order, whose name contains the docId.
                if (file.getName().contains(docId)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private void turnPage() {
        page++;
        if (page < getPageCount()) {
            showPage();
        } else {
            changeView();
        }
    }

    /**
     * 员工信息展示完毕，切换至宣传图片或维修界面；都没有时重新展示员工信息
     */
    private void changeView() {
        // When the host is not a TVPreviewActivity, nothing happens and no further turn is
        // scheduled, so the last page stays on screen.
        if (context instanceof TVPreviewActivity) {
            TVPreviewActivity activity = (TVPreviewActivity) context;
            // Runs before the DateUtils flags below are read.
            StringUtils.isShowPropagateView(context);
            // Order of preference: promotional view, repair view, staff view again, and otherwise
            // the repair view with its no-data flag set.
            if (DateUtils.isShowPropagateView) {
                DateUtils.isChangePropagateView = true;
                activity.changePropagateView();
            } else if (DateUtils.isShowRepairView) {
                DateUtils.isFinishShowWait = false;
                DateUtils.isFinishShowRepair = false;
                activity.changeRepairView();
            } else if (DateUtils.isShowStaffListView) {
                DateUtils.isChangeStaffListView = true;
                activity.changeStaffListView();
            } else {
                DateUtils.isFinishShowWait = false;
                DateUtils.isFinishShowRepair = false;
                DateUtils.isShowRepairViewNoData = true;
                activity.changeRepairView();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the page timer once the view leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    public class StaffListViewHandler extends Handler {
        private WeakReference<StaffListView> self;

        public StaffListViewHandler(StaffListView view) {
            self = new WeakReference<StaffListView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (self.get() == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case TURN_PAGE:
                        turnPage();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> hwaMap = HMACShaUtils.getHwaMap();
                hwaMap.put("code", "0");
                hwaMap.put(ShopHwaConstants.APP_LAUCHER_EXCEPTION, "App异常::员工信息页面" + StringUtils.getExceptionString(e));
                ShopHwaTools.recordAction(context, ShopHwaConstants.APP_LAUCHER_EXCEPTION, JsonUtil.toJSON(hwaMap));
                changeView();
            }
        }
    }
}
