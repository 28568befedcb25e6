/*
 * Fetches the user record for an account name and reports the outcome through an ILoginView.
 * getToken shows progress and sends a GET request whose URL carries a language id and the encoded
 * account. The NetRequestManager then calls back onSuccess or onFailed on this object. On success
 * the result is mapped onto UserInfoVo, and the view either saves it and moves on or shows an
 * error when no Token came back. On failure an analytics action is recorded and a message is
 * chosen for the view.
 */
package com.huawei.ccp.mobile.tv.login;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.utils.HMACShaUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.IUtility;
import com.huawei.ccp.mobile.tv.utils.ShopHwaConstants;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetConstants;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;
import com.huawei.ccp.mobile.tv.utils.zip.JsonUtil;
import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.shop.net.INetResultListener;
import com.huawei.shop.net.NetRequestManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenPersenter implements INetResultListener {

    private static final String TAG = TokenPersenter.class.getSimpleName();
    private NetRequestManager manager;
    private Activity mContext;
    private ILoginView view;

    public TokenPersenter(Activity mContext, ILoginView view) {
        this.mContext = mContext;
        this.view = view;

        manager = new NetRequestManager(mContext);
    }


    /**
     * 根据UserName获取用户信息
     *
     * @param userName
     */
    public void getToken(String userName) {

        view.showProgress();
        // The request is sent without waiting, so progress stays visible until onSuccess or
        // onFailed hides it.
        String url = getUrl(ShopNetworkUtils.getBusinessUrl(ShopNetConstants.POWER_VERIFICATION_URL), userName);
        manager.requestGet(this, url);

    }


    /**
     * 获取URL
     *
     * @return
     */
    private String getUrl(String url, String userName) {
        StringBuffer sb = new StringBuffer(url);
        // Only the Chinese language setting yields the Chinese id; every other stored language,
        // including unknown ones, falls back to English.
        switch (IPreferences.getLanguage()) {
            case IPreferences.KEY_CHINESE:

                sb.append("langId=" + IPreferences.CHINESE);
                break;
            default:

                sb.append("langId=" + IPreferences.ENGLISH);
                break;
        }

        // userName is URL-encoded, so characters such as '&' or spaces stay part of the account.
        sb.append("&uniportalAccount=" + Uri.encode(userName));
        LogTools.getInstance().d(TAG, sb.toString());
        return sb.toString();
    }


    @Override
    public void onSuccess(String isLogin, String url, Object object) {
        // The callback hands back an untyped object, so it is turned into JSON and parsed again to
        // map it onto UserInfoVo's fields by name.
        Gson mGjson = new Gson();
        String str = mGjson.toJson(object);
        UserInfoVo userInfo = mGjson.fromJson(str, UserInfoVo.class);
        save(userInfo, str);
        // Progress is hidden only after save has already updated the view or navigated away.
        view.hideProgress();
    }

    private void save(UserInfoVo response, String userinfo) {
        String roleName = "";
        String token = response.Token;
        // When Token is null or empty the view gets the role_not_token message, and neither
        // saveUserInfo nor gotoRoleActivity runs.
        if (IUtility.isEmpty(token)) {
            view.showLoadFailMsg(mContext.getString(R.string.role_not_token));

            LogTools.getInstance().d(TAG, mContext.getString(R.string.role_not_token));
        } else {
            view.saveUserInfo(response);

            view.gotoRoleActivity(roleName);
        }
    }

    @Override
    public void onFailed(String isLogin, String url, String firstCode, String errorCode) {

        // Every failure is recorded as a LOGIN_CRM_FAIL action with code "0" before the view is
        // touched, whichever message is shown afterwards.
        Map<String, String> hwaHashMap = HMACShaUtils.getHwaMap();
        hwaHashMap.put("code", "0");
        hwaHashMap.put(ShopHwaConstants.LOGIN_CRM_FAIL, "登陆CRM失败::" + errorCode + firstCode + url);
        ShopHwaTools.recordAction(mContext, ShopHwaConstants.LOGIN_CRM_FAIL, JsonUtil.toJSON(hwaHashMap));

        view.hideProgress();

        // An errorCode of "0" always gets the generic token_failed_hint; otherwise firstCode
        // decides the message. Example: firstCode {"returnCode":"1","returnMessage":"denied"}
        // shows "denied", while {"msg":"x"} is shown as its raw JSON text.
        if (!TextUtils.isEmpty(errorCode) && errorCode.equals("0")) {
            view.showLoadFailMsg(mContext.getResources().getString(R.string.token_failed_hint));

        } else {
            try {
                JSONObject jsonObject = new JSONObject(firstCode);

                if (jsonObject.has("returnCode") && jsonObject.has("returnMessage")) {
                    view.showLoadFailMsg(jsonObject.optString("returnMessage"));
                } else {
                    view.showLoadFailMsg(firstCode);
                }

            } catch (JSONException e) {
                // A firstCode that is not JSON is shown as it is, except the literal "error",
                // which is replaced by the generic hint.
                if (TextUtils.equals(firstCode, "error")) {
                    view.showLoadFailMsg(mContext.getResources().getString(R.string.token_failed_hint));
                } else {
                    view.showLoadFailMsg(firstCode);
                }
                LogTools.getInstance().d("allRequest:", "getToken failed:" + e.toString());
            }
        }

        LogTools.getInstance().d("allRequest:", "getToken failed:" + firstCode);
    }
}
