/*
 * Collects an account and a country, stores the country, then passes the trimmed account to
 * TokenPersenter, which reports back through the ILoginView methods below. The form is prefilled
 * from IPreferences. When auto-login is on and an account is saved, onCreate starts login at once.
 * A successful login saves the account and user data and sets auto-login, so the next launch skips
 * the form; gotoRoleActivity then replaces this screen with LoadingActivity.
 */
package com.huawei.ccp.mobile.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.base.BaseActivity;
import com.huawei.ccp.mobile.tv.login.ILoginView;
import com.huawei.ccp.mobile.tv.login.TokenPersenter;
import com.huawei.ccp.mobile.tv.login.UserInfoVo;
import com.huawei.ccp.mobile.tv.utils.IPreferences;

/**
 * 登录页面：账号、国家，登录成功后进入加载页面
 */
public class LoginActivity extends BaseActivity implements ILoginView {
    private EditText et_account;
    private RadioGroup rg_country;
    private Button btn_login;
    private ProgressBar pb_login;
    private TextView tv_login_msg;
    private TokenPersenter tokenPersenter;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);
        et_account = (EditText) findViewById(R.id.et_account);
        rg_country = (RadioGroup) findViewById(R.id.rg_country);
        btn_login = (Button) findViewById(R.id.btn_login);
        pb_login = (ProgressBar) findViewById(R.id.pb_login);
        tv_login_msg = (TextView) findViewById(R.id.tv_login_msg);

        et_account.setText(IPreferences.getW3Account());
        String country = IPreferences.getCountry();
        // Any stored value other than the Germany or Singapore constants, including none, selects
        // China.
        if (IPreferences.COUNTRY_GERMANY.equals(country)) {
            rg_country.check(R.id.rb_germany);
        } else if (IPreferences.COUNTRY_SINGAPORE.equals(country)) {
            rg_country.check(R.id.rb_singapore);
        } else {
            rg_country.check(R.id.rb_china);
        }

        // Created before the auto-login check below, because login() calls it.
        tokenPersenter = new TokenPersenter(this, this);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // 保存过账号且开启自动登录时直接登录
        if (IPreferences.isAutoLogin() && !TextUtils.isEmpty(IPreferences.getW3Account())) {
            login();
        }
    }

    private void login() {
        // Kept in a field so saveUserInfo stores the account that was actually sent, even if the
        // box is edited while the request runs.
        account = et_account.getText().toString().trim();
        // Input made only of spaces trims to empty and is rejected before any request is sent.
        if (TextUtils.isEmpty(account)) {
            showLoadFailMsg(getString(R.string.login_account_empty));
            return;
        }
        // 国家决定请求路径，须在请求前保存
        int checked = rg_country.getCheckedRadioButtonId();
        if (checked == R.id.rb_germany) {
            IPreferences.setCountry(IPreferences.COUNTRY_GERMANY);
        } else if (checked == R.id.rb_singapore) {
            IPreferences.setCountry(IPreferences.COUNTRY_SINGAPORE);
        } else {
            IPreferences.setCountry(IPreferences.COUNTRY_CHINA);
        }
        // This flag is set on every attempt, even when the selected country did not change.
        IPreferences.setIsChangeCountry(true);
        tokenPersenter.getToken(account);
    }

    @Override
    public void showProgress() {
        // Clearing the old message and disabling the button stops a second request from starting
        // while one is pending; hideProgress turns the button back on.
        tv_login_msg.setText("");
        pb_login.setVisibility(View.VISIBLE);
        btn_login.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        pb_login.setVisibility(View.GONE);
        btn_login.setEnabled(true);
    }

    @Override
    public void showLoadFailMsg(String msg) {
        tv_login_msg.setText(msg);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void saveUserInfo(UserInfoVo userInfo) {
        // Uses the account captured in login(), not the current text in the box.
        IPreferences.saveW3Account(account);
        IPreferences.saveUserToken(userInfo.Token);
        IPreferences.saveKey(userInfo.Key);
        IPreferences.savePartnerCode(userInfo.partnerCode);
        IPreferences.savePartnerName(userInfo.partnerName);
        // Stored in its String.valueOf form, whatever type the sex field has.
        IPreferences.saveUserSex(String.valueOf(userInfo.sex));
        IPreferences.saveCountryInfo(userInfo.countryName);
        IPreferences.saveRepairStyle(userInfo.styleName);
        IPreferences.setAutoLogin(true);
    }

    @Override
    public void gotoRoleActivity(String roleName) {
        startActivity(new Intent(this, LoadingActivity.class));
        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish();
    }
}
