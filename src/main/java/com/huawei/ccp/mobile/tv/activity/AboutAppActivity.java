/*
 * Full-screen about page that shows the app name and version, with the version number drawn in the
 * blue_2d9dff colour.
 */
package com.huawei.ccp.mobile.tv.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.BuildConfig;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.base.BaseActivity;

/**
 * 关于页面
 *
 */

public class AboutAppActivity extends BaseActivity {
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to come before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.about_app_activity);
        tv_version = (TextView) findViewById(R.id.tv_version);
        addForeColorSpan();
    }

    private void addForeColorSpan() {
        SpannableString spanString = new SpannableString("CCP TV APP "+BuildConfig.VERSION_NAME);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.blue_2d9dff));
        // Index 11 is the length of "CCP TV APP ", so only the version is coloured. With "2.1.0"
        // the span covers characters 11 to 15.
        spanString.setSpan(span, 11, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_version.setText(spanString);
    }
}
