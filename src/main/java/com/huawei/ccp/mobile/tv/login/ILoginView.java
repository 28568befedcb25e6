/*
 * Methods that LoginActivity implements so TokenPersenter can show progress, errors, saved data
 * and the next screen.
 */
package com.huawei.ccp.mobile.tv.login;

/**
 * 登录界面
 */
public interface ILoginView {
    void showProgress();

    void hideProgress();

    void showLoadFailMsg(String msg);

    void saveUserInfo(UserInfoVo userInfo);

    void gotoRoleActivity(String roleName);
}
