/*
 * Wraps network responses with retry counting and a cached fallback for each urlKey. When
 * statusCode is "1", it resets the retry count, calls onSuccess and then caches the response under
 * urlKey. Any other status, or an exception from that path, goes to the catch block. Once the
 * retry count reaches its limit, the cached response is replayed through onSuccess, or
 * onFailAfaterRetry runs if nothing is cached; before the limit, onError runs. onResponse is
 * final, so subclasses customise the hooks instead.
 */
package com.huawei.ccp.mobile.tv.adapter;

import android.text.TextUtils;

import com.huawei.ccp.mobile.tv.utils.SharedPreferencesUtil;
import com.huawei.shop.net.HttpRetryCount;
import com.huawei.shop.net.ResponseListener;
import com.huawei.shop.net.event.DataErrorEvent;

import org.greenrobot.eventbus.EventBus;

public class ResponseStateListener<T> extends ResponseListener<String> {
    private static final String CODE_SUCCESS = "1";

    private static final String EMPTY_STR = "";

    private static final String CODE_LOCAL_FAIL_ERROR = "-110";

    public String urlKey;


    public ResponseStateListener(String urlKey) {
        this.urlKey = urlKey;
    }

    @Override
    public final void onResponse(String response, String statusCode, String msg, String isLogin, String errorCode) {
        try {
            resetState();
            if(!TextUtils.equals( statusCode, CODE_SUCCESS)){
                // A non-success status becomes an exception whose message is the local failure
                // code, so a single catch handles it together with any exception thrown by
                // onSuccess or the cache write.
                throw  new Exception(CODE_LOCAL_FAIL_ERROR);
            }else {
                //请求成功后，重置次数
                HttpRetryCount.getInstance().reset(urlKey);
                onSuccess(response, isLogin);
                // Saving after onSuccess means a response whose handling throws is not cached.
                SharedPreferencesUtil.save(urlKey,response);
            }
        } catch (Exception e) {
            //请求失败时，重试次数达到上限后，取本地缓存的数据
            boolean hasMaxRetry = HttpRetryCount.getInstance().countUtilMax(urlKey);
            if(hasMaxRetry){
                //返回数据
                String  resp = SharedPreferencesUtil.read(urlKey,"");
                if(!TextUtils.isEmpty(resp)){
                    onSuccess(resp, isLogin);
                }else {
                    onFailAfaterRetry(msg);
                }
            }else {
                // isFail separates the status failure raised above, reported as -110, from other
                // exceptions, which pass on the server's errorCode.
                if (isFail(e.getMessage())) {
                    onError(msg, CODE_LOCAL_FAIL_ERROR, response, statusCode);
                } else {
                    onError(msg, errorCode, response, statusCode);
                }
                e.printStackTrace();
            }
        }
    }

    public void resetState(){

    }

    public void onFailAfaterRetry(String msg) {
        // Posts an error event carrying the message text once retries are used up and no cache
        // exists.
        EventBus.getDefault().post(new DataErrorEvent("" + msg));
    }


    public void onSuccess(String response, String isLogin) {
        // The default posts a DataErrorEvent carrying null, unlike onFailAfaterRetry, which posts
        // the message.
        EventBus.getDefault().post(new DataErrorEvent(null));
    }

    protected final boolean isFail(String errorCode) {
        return !TextUtils.isEmpty(errorCode) && CODE_LOCAL_FAIL_ERROR.equals(errorCode);
    }

    public void onError(String msg, String errorCode, String response, String statusCode) {

    }
}
