/*
 * Base for TV screens. Each instance registers with the default EventBus in onCreate and
 * unregisters in onDestroy. initView stores the display's pixel size in static DateUtils fields
 * for other views to read.
 */
package com.huawei.ccp.mobile.tv.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.huawei.ccp.mobile.tv.utils.DateUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * TV页面基类：记录窗口尺寸，页面存活期间接收EventBus事件
 */
public class BaseTvActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; subclasses must call super in both methods.
        EventBus.getDefault().register(this);
    }

    /**
     * 记录窗口尺寸，子类在setContentView之后调用
     */
    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Every TV screen's initView overwrites these shared static values.
        DateUtils.window_width = dm.widthPixels;
        DateUtils.window_height = dm.heightPixels;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
