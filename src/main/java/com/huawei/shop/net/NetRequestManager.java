/*
 * Wraps ShopHttpClient for asynchronous GET and POST calls that report to an INetResultListener.
 * Every public method funnels into request, which creates a fresh client, sets headers, method and
 * params or body, and attaches a ResponseListener. That listener forwards status "1" with a
 * non-null entity to onSuccess and everything else to onFailed. The entity type is read by
 * reflection from the caller's listener class and registered with the client for each result key.
 */
package com.huawei.shop.net;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 网络请求封装
 */
public class NetRequestManager {

    private Context mContext;
    private static final String TAG = NetRequestManager.class.getSimpleName();
    /**
     * The status code that, with a non-null entity, counts as success.
     */
    private static final String STATECODE = "1";

    public NetRequestManager(Context context) {
        mContext = context;
    }

    /**
     * get请求
     *
     * @param dataInterface 结果
     * @param resultKey     结果key,用于区分网络请求结果重复
     * @param url           请求url
     */
    public <T> void requestGet(final INetResultListener<T> dataInterface, final String url, String... resultKey) {
        // resultKey is optional. When it is omitted, the url is reported to the listener as the
        // key.
        request(dataInterface, ShopHttpClient.GET, url, null, "", null, resultKey);
    }

    /**
     * get请求
     */
    public <T> void requestGet(INetResultListener<T> dataInterface, String url, HashMap<String, String> param, String... resultKey) {
        request(dataInterface, ShopHttpClient.GET, url, param, "", null, resultKey);
    }

    /**
     * get请求
     */
    public <T> void requestGet(INetResultListener<T> dataInterface, String url, HashMap<String, String> param, HashMap<String, String> headers, String... resultKey) {
        request(dataInterface, ShopHttpClient.GET, url, param, "", headers, resultKey);
    }


    /**
     * post请求
     *
     * @param dataInterface 结果
     * @param resultKey     结果key,用于区分网络请求结果重复
     * @param url           请求url
     */
    public <T> void requestPost(INetResultListener<T> dataInterface, String url, String bodys, String... resultKey) {
        request(dataInterface, ShopHttpClient.POST, url, null, bodys, null, resultKey);
    }

    public <T> void requestPost(INetResultListener<T> dataInterface, String url, String bodys, HashMap<String, String> headers, String... resultKey) {
        request(dataInterface, ShopHttpClient.POST, url, null, bodys, headers, resultKey);
    }

    /**
     * 网络请求
     *
     * @param dataInterface 请求结果回调接口
     * @param mothed        请求类型(0为get,1为post)
     * @param url           请求url
     * @param param         参数,(对 get请求有效,post请求用bodys参数)
     * @param bodys         参数(对post请求有效)
     * @param resultKey     结果key,用于区分网络请求结果重复
     */
    private <T> void request(final INetResultListener<T> dataInterface,
                             int mothed, final String url, HashMap<String, String> param, String bodys, HashMap<String, String> headers, final String... resultKey) {


        ShopHttpClient client = new ShopHttpClient(mContext, url);
        // Headers are applied only when the map is non-empty.
        if(headers != null && headers.size() > 0){
            client.setHttpHeaderMap(headers);
        }
        // Any method value other than POST is treated as GET. POST sends bodys and ignores param.
        // GET sends param only when it is non-empty and ignores bodys.
        if (ShopHttpClient.POST == mothed) {
            client.setRequestMethod(ShopHttpClient.POST);
            client.setPostBody(bodys);
        } else {
            if (param != null && param.size() > 0) {
                client.setParamsMap(param);
            }
        }

        // T is erased here, so the entity type is read from the caller's listener instead.
        final Type entityType = getListenerType(dataInterface);
        // This anonymous subclass's generic superclass names only the type variable T.
        // getEntityType is therefore overridden to return the type read from the caller's
        // listener.
        client.setListener(new ResponseListener<T>() {
            @Override
            public Type getEntityType() {
                return entityType;
            }

            @Override
            public void onResponse(T entity, String statusCode, String message, String isLogon, String errorCode) {
                // Example: status "1" with an entity goes to onSuccess. Status "1" with a null
                // entity, or any other status, goes to onFailed. Only resultKey[0] is reported,
                // even when several keys were given.
                if (STATECODE.equals(statusCode) && entity != null) {
                    dataInterface.onSuccess(isLogon, (resultKey != null && resultKey.length > 0) ? resultKey[0] : url, entity);
                } else {
                    dataInterface.onFailed(isLogon, (resultKey != null && resultKey.length > 0) ? resultKey[0] : url, message, errorCode);
                }
            }
        });

        // Every key is registered with the same entity type before the request starts.
        if (resultKey != null && resultKey.length > 0) {
            for (int i = 0; i < resultKey.length; i++) {
                client.addResult(resultKey[i], entityType);
            }
        }
        client.request();
    }

    /**
     * 回调接口声明的实体类型，未声明时为Object
     */
    private static Type getListenerType(INetResultListener<?> dataInterface) {
        // Only interfaces declared by the listener's own class are checked. An anonymous new
        // INetResultListener<Foo>() yields Foo. A lambda, or a class inheriting the interface from
        // a superclass, yields Object.class.
        for (Type type : dataInterface.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == INetResultListener.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }

}
