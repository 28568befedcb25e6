/*
 * Sends one HTTP request through the network bundle and turns the JSON reply into a typed value
 * for a ResponseListener. request() picks GET (parameters appended to the URL), POST (the raw body
 * text) or DELETE from requestMethod and passes the shared callback. The callback stores the
 * transport code in statusCode and starts logInput, which reads the stream on a new thread and
 * routes the text to the error path or to resoleResponseDefault. That method reads the code,
 * message, login and data fields by the key paths in resultMap, and converts the data by the
 * listener's entity type or the types registered with addResult and addMapResult. Every outcome
 * goes through executeChoose to postResponse, which calls the listener on the main thread. The
 * setters must run before request(), and statusCode, msg, isLogin and hintType are instance fields
 * that one response leaves behind for the next on the same client.
 */
package com.huawei.shop.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hae.mcloud.bundle.midl.NetworkBundle;
import com.huawei.hae.mcloud.rt.mbus.access.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数只支持<code>Map</code>，解析支持<code>Map, String, Map</code>，支持基本数据类型解析: <code>Integer.class
 * Float.class,Double.class,Boolean.class,String.class</code>
 */
public class ShopHttpClient
{

    /**
     * One Gson instance, shared by every client, converts JSON text to the listener's entity type
     * or to a registered type.
     */
    protected static final Gson gson = new Gson();

    /**
     * 请求类型
     */
    public static final int GET = 0;
    /**
     * Passing this to setRequestMethod also replaces the headers with a preset set. The
     * constructors assign requestMethod directly and skip that step. With a value that matches no
     * case in request(), no call is started and the listener hears nothing.
     */
    public static final int POST = 1;
    /**
     * DELETE sends neither paramsMap nor mBody.
     */
    public static final int DELETE = 3;

    /**
     * init resets this to GET. The JsonObject constructor sets POST afterwards.
     */
    protected int requestMethod = GET;

    /**
     * These are values for the "priority" header written by setPriority, which uses NORMAL when
     * given null.
     */
    public static final String LOW = "0";
    public static final String NORMAL = "1";
    public static final String HIGH = "2";
    public static final String IMMEDIATE = "3";

    /**
     * 请求地址
     */
    protected String mRequestUrl;

    /**
     * 请求参数
     */
    protected JsonObject mParamsJson;

    /**
     * 请求头
     */
    protected HashMap<String, String> mHeaders;

    /**
     * Maps role names ("resultCodeKey", "resultKey", "resultMsgKey", "resultIsLogin",
     * "resultErrorCode") to the key path read from the reply. A path may be dotted, such as
     * "data.list.0". init fills in the defaults.
     */
    private Map<String, String> resultMap = new HashMap<String, String>();
    /**
     * Maps a key path, or a "->" condition chain, to its target type. Once any entry exists, a
     * successful reply is parsed by these entries and not as a single value.
     */
    private Map<String, Type> multiResultMap = new HashMap<String, Type>();
    /**
     * Uses the same key format as multiResultMap, but resoleMap reads these entries from each
     * nested map or array element.
     */
    private Map<String, Type> multi2ResultMap = new HashMap<String, Type>();
    /**
     * 参数类
     */
    private Map<String, String> paramsMap = new HashMap<String, String>();
    /**
     * This raw string is the only payload sent on POST. The JsonObject constructor stores its body
     * here as JSON text.
     */
    private String mBody;

    // 接口调用
    protected NetworkBundle mNetworkBundle;

    // Context
    protected Context mContext;

    // 处理主线程
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    // 结果回调
    protected ResponseListener mResponseListener;

    private String isLogin;

    private String msg;
    private String hintType;

    public ShopHttpClient(Context ctx, String requestUrl)
    {
        // init runs first, so the defaults and the empty header map exist before anything else is
        // set.
        this.init();
        mContext = ctx;
        this.mRequestUrl = requestUrl;
        LogHttp.init(requestUrl);
    }

    /**
     * This stores the caller's own map. Later changes to it alter the query of the next GET.
     */
    public ShopHttpClient(Context ctx, String requestUrl, HashMap<String, String> reqParams)
    {
        this(ctx, requestUrl);
        this.paramsMap = reqParams;
    }

    /**
     * A POST made through this constructor keeps the empty header map from init, and it sends
     * mBody, which stays null until setPostBody. reqParams is used only for GET.
     */
    public ShopHttpClient(Context ctx, String requestUrl, HashMap<String, String> reqParams, int requestMethod)
    {
        this(ctx, requestUrl, reqParams);
        this.requestMethod = requestMethod;
    }

    /**
     * bodyContent must be non-null. Its text is captured now, so later edits to the JsonObject do
     * not reach mBody.
     */
    public ShopHttpClient(Context ctx, String requestUrl, JsonObject bodyContent)
    {
        this(ctx, requestUrl);
        this.mParamsJson = bodyContent;
        this.mBody = bodyContent.toString();
        this.requestMethod = POST;
    }

    // #region 初始化参数
    protected void init()
    {

        // 状态码
        resultMap.put("resultCodeKey", "returnCode");

        // 数据
        resultMap.put("resultKey", "result");

        // 提示消息
        resultMap.put("resultMsgKey", "returnMessage");

        //登陆状态
        resultMap.put("resultIsLogin", "isLogin");

        //错误码
        resultMap.put("resultErrorCode", "hintType");
        // setPriority and setIsCache write into this map, so it must exist before they run.
        mHeaders = new HashMap<String, String>();

        // The proxy is obtained once per client. All three request branches use it.
        mNetworkBundle = NetworkBundle.Proxy.asInterface();

        requestMethod = GET;
    }

    // #region 根据请求类型补充默认请求方式及头信息
    public void setRequestMethod(int requestMethod)
    {
        this.requestMethod = requestMethod;
        // The header map is replaced as a whole. Headers set earlier through setPriority,
        // setIsCache or setHttpHeaderMap are lost, so call this before them.
        if (requestMethod == POST)
        {
            mHeaders = new HashMap<String, String>();
            mHeaders.put("bundleName", "ccpmobiletv");
            mHeaders.put("bundleVersion", "1.0");
            mHeaders.put("Content-Type", "application/json");
            mHeaders.put("User-Agent", "eChannel/2.0 CFNetwork/4572.23 Darwin/15.9.23");
            // POST caches by default. setIsCache(false), called after this method, changes it.
            mHeaders.put("isCache", "true");
        }
    }

    // #region 设置请求参数
    public void setParamsMap(Map<String, String> paramsMap)
    {
        // With null, a GET goes to mRequestUrl unchanged.
        this.paramsMap = paramsMap;
    }

    public void setHttpHeaderMap(HashMap<String, String> headerMap)
    {
        // The given map is used as is. With null, a later setPriority or setIsCache throws
        // NullPointerException.
        this.mHeaders = headerMap;
    }

    public void setPostBody(String body)
    {
        // Only the POST branch of request() sends this text.
        this.mBody = body;
    }

    // #region 设置结果解析map
    /**
     * 设置数据key
     *
     * @param resultKey
     */
    public void setResultKey(String resultKey)
    {
        // Setting this sends most targets through the data-extraction path, where the value at
        // this key path replaces the whole body before conversion.
        this.resultMap.put("resultKey", resultKey);
    }

    /**
     * 设置请求码key
     *
     * @param resultCodeKey
     */
    public void setResultCodeKey(String resultCodeKey)
    {
        // The body's value at this path overrides the transport code held in statusCode.
        this.resultMap.put("resultCodeKey", resultCodeKey);
    }

    /**
     * 设置请求错误信息key
     *
     * @param resultMsgKey
     */
    public void setResultMsgKey(String resultMsgKey)
    {
        this.resultMap.put("resultMsgKey", resultMsgKey);
    }

    /**
     * With a non-null key, this behaves the same as setResultMsgKey.
     */
    public void setErrorMsgKey(String key)
    {
        // Removing the message key sends parsing into the branch where msg is "success" for
        // statusCode "200" and empty for any other code.
        if (key == null)
        {
            resultMap.remove("resultMsgKey");
        }
        else
        {
            this.resultMap.put("resultMsgKey", key);
        }
    }

    public void setPriority(String priority)
    {
        if (priority == null)
        {
            // The header map must be non-null here. A null priority falls back to NORMAL.
            mHeaders.put("priority", NORMAL);
        }
        else
        {
            mHeaders.put("priority", priority);
        }
    }

    public void setIsCache(boolean isCache)
    {
        if (isCache)
        {
            mHeaders.put("isCache", "true");
        }
        else
        {
            mHeaders.put("isCache", "false");
        }
    }

    /**
     * This returns the live map, so edits made through it change the headers of the next request.
     */
    public HashMap<String, String> getmHeaders()
    {
        return mHeaders;
    }

    /**
     * 设置结果解析key
     *
     * @param key
     * @param resultType
     */
    public void addResult(String key, Type resultType)
    {
        // Registering a key replaces any type already given for it, and it moves successful
        // parsing onto the multi-field branches.
        if (multiResultMap != null)
        {
            multiResultMap.put(key, resultType);
        }
    }

    /**
     * 解析MAP格式
     *
     * @param key
     * @param resultType
     */
    public void addMapResult(String key, Type resultType)
    {
        // These types apply to fields inside each nested map or list element that resoleMap reads.
        if (null != multi2ResultMap)
        {
            multi2ResultMap.put(key, resultType);
        }
    }

    /**
     * 批量指定结果解析key
     *
     * @param resultMap
     */
    public void putResult(Map<String, Type> resultMap)
    {
        if (multiResultMap == null)
        {
            multiResultMap = new HashMap<String, Type>();
        }
        // Entries are merged, and for equal keys the incoming type wins.
        multiResultMap.putAll(resultMap);
    }

    public void setListener(ResponseListener listener)
    {
        mResponseListener = listener;
    }

    public void removeAllResultMap()
    {
        // With no keys, resoleResponseDefault reads no code, message, login or data field. A
        // String target then receives the whole body with msg "success", and other targets are
        // converted from the whole body.
        resultMap = new HashMap<String, String>();
    }

    // #region 请求方法相关
    public void request()
    {
        // This is the start time in milliseconds.
        requestBegin = System.currentTimeMillis();
        try
        {
            // Each branch returns at once, and the reply comes back later through callback.
            switch (requestMethod)
            {
            case GET: {
                // GET parameters are appended to a copy of mRequestUrl, so a second request() on
                // one instance sends them once.
                String url = mRequestUrl;
                if (paramsMap != null)
                {
                    LogHttp.params(paramsMap);
                    url = splitUrlParms();
                }
                // The current header map object is handed over, not a snapshot.
                mNetworkBundle.httpGetAsync(callback, mContext, url, "", true, false, mHeaders);
            }
            break;
            case POST: {
                LogHttp.body(mBody);
                // The body goes out exactly as stored. mParamsJson is not sent separately.
                mNetworkBundle.httpPostAsync(callback, mContext, mRequestUrl, "", true, false, mHeaders, mBody);
            }
            break;
            case DELETE: {
                mNetworkBundle.httpDeleteAsync(callback, mContext, mRequestUrl, "", true, false, mHeaders);
            }
            break;
            }
        }
        catch (Exception e)
        {
            // Exceptions thrown while starting the call are logged and reach the listener as an
            // error.
            LogHttp.error(e.getMessage());
            // The listener receives a null value with code "-1" and message "error".
            handleErrorMessage("error");
        }
    }

    // #region 内部方法
    /**
     * http返回数据是通过InputStream流的方式返回回来的
     *
     * @param is
     */
    void logInput(final InputStream is, final String charsetName)
    {
        // Each reply gets its own thread, so reading the stream and parsing stay off the thread
        // that delivered the callback. The listener is still called on the main thread through
        // postResponse.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String result = NetUtils.input2String(is, charsetName);
                    LogHttp.response(String.format("url:%s\n%s", mRequestUrl, result));
                    // A body without the status code key (such as a gateway error page) that contains
                    // "error", "FAIL", "errCode" or "errMsg" goes to the error path without being
                    // parsed. A transport code of "-1" does the same. Bodies with the code key are
                    // routed by their parsed code and message.
                    boolean hasCode = result.contains("\"" + resultMap.get("resultCodeKey") + "\"");
                    if (statusCode.equals("-1") || !hasCode && (result.contains("error") || result.contains("FAIL") || result.contains("errCode") || result.contains("errMsg")))
                    {
                        // The error path hands the raw body text over as the message, with code
                        // "-1". For example, with the default keys, {"errMsg":"x"} reaches the
                        // listener as a null value, "-1" and that text.
                        handleErrorMessage(result);
                    }
                    else
                    {
                        resoleResponse(result);
                    }
                }
                catch (Exception e)
                {
                    LogHttp.error(e.getMessage());
                    // Any failure while reading or parsing ends here as a plain "error" message.
                    handleErrorMessage("error");
                }
                finally
                {
                    try
                    {
                        // The stream is closed whether parsing succeeded or failed.
                        is.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * 获取返回字符串的状态码 和提示消息
     * statusCode starts as the transport code from callback. resoleResponseDefault overwrites it
     * with the body's code when resultCodeKey is found.
     */
    private String statusCode;
    /**
     * This is set by request() to the time the call was started.
     */
    private long requestBegin;
    private long requestend;

    /**
     * <code>resultKey</code>类型解析
     *
     * @param result
     */
    protected void resoleResponse(String result)
    {
        // An empty or null body is reported as an error without being parsed.
        if (!TextUtils.isEmpty(result))
        {
            // 空串会解析失败
            resoleResponseDefault(result);
        }
        else
        {
            handleErrorMessage("error");
        }
    }

    protected void resoleResponseDefault(String result)
    {
        // 处理JSON解析 和 返回错误码及错误信息
        try
        {
            String typeStr;
            Type entityType;

            // Both branches read the target type from mResponseListener. A listener must be set
            // before the reply is parsed, or the NullPointerException is caught at the end and
            // reported as an error.
            if (!isNull())
            {
                entityType = mResponseListener.getEntityType();
            }
            else
            {
                entityType = mResponseListener.getEntityType();
            }

            // Types are matched by their toString text. String.class compares as "class
            // java.lang.String", and parameterized types compare as text such as
            // "java.util.HashMap<java.lang.String, java.lang.Object>".
            typeStr = entityType.toString();
            String resultKey = resultMap.get("resultKey");

            JsonParser parser = new JsonParser();

            // The body is parsed once for key lookups, while result keeps the text. A body that is
            // not JSON throws here and is reported as an error by the final catch.
            JsonElement jsonObjBase = parser.parse(result);

            String resultLoginKey = resultMap.get("resultIsLogin");
            // If the login key is missing, isLogin keeps the value from an earlier reply on this
            // client.
            if ( resultLoginKey != null && !"".equals(resultLoginKey))
            {
                JsonElement resultLoginElement = getJsonElement(resultLoginKey, jsonObjBase);
                if (resultLoginElement != null && !(resultLoginElement instanceof JsonNull))
                {
                    isLogin = resultLoginElement.getAsString();
                }
            }


            // The detailed parse runs when a data key is set or the target is not String.
            // Otherwise the whole body goes to the listener as text, at the final else.
            if (resultKey != null && !"".equals(resultKey) || !typeStr.equals(String.class.toString()))
            {
                // 未设置数据key时整体返回
                if (resultKey == null && typeStr.equals(String.class.toString()))
                {
                    executeChoose(result, statusCode, "success", isLogin, "");
                    return;
                }
                // The whole-body branches return before the body's code is read. statusCode is
                // still the transport code, and msg is always "success".
                if (resultKey == null && typeStr.equals(JSONObject.class.toString()))
                {
                    try
                    {
                        JSONObject jobj = new JSONObject(result);
                        executeChoose(jobj, statusCode, "success", isLogin, "");
                    }
                    catch (JSONException e)
                    {
                        handleErrorMessage("error");
                    }
                    return;
                }
                if (resultKey == null && typeStr.equals(JsonObject.class.toString()))
                {
                    Object retObj = gson.fromJson(result, entityType);
                    executeChoose(retObj, statusCode, "success", isLogin, "");
                    return;
                }

                // A missing code key leaves the transport code in place. A code that is an object
                // or array makes getAsString throw, which is reported as an error.
                String resultCodeKey = resultMap.get("resultCodeKey");
                if (resultCodeKey != null && !"".equals(resultCodeKey))
                {
                    JsonElement resultCodeElement = getJsonElement(resultCodeKey, jsonObjBase);
                    if (resultCodeElement != null && !(resultCodeElement instanceof JsonNull))
                    {
                        statusCode = resultCodeElement.getAsString();
                    }
                }

                // 错误消息处理
                String resultMsgKey = resultMap.get("resultMsgKey");
                if (resultMsgKey != null && !"".equals(resultMsgKey))
                {
                    JsonElement resultMsgElement = getJsonElement(resultMsgKey, jsonObjBase);
                    // getJsonElement returns JsonNull for a missing key, so an absent message
                    // becomes "".
                    if (resultMsgElement instanceof JsonNull)
                    {
                        msg = "";
                    }
                    else if (resultMsgElement != null)
                    {
                        msg = resultMsgElement.getAsString();
                    }
                }
                else
                {
                    // This compares against the body's code, or the transport code if the body has
                    // none.
                    if (statusCode.equals("200"))
                    {
                        msg = "success";
                    }
                    else
                    {
                        msg = "";
                    }
                }

                // 状态码不为0且消息不含error时视为成功
                if (!"0".equals(statusCode) && !msg.contains("error"))
                {
                    // Primitives are taken as plain text, so "abc" loses its quotes, while objects
                    // and arrays stay JSON text. A missing or null data field is reported as an
                    // error.
                    if (resultKey != null && !"".equals(resultKey))
                    {
                        JsonElement element = getJsonElement(resultKey, jsonObjBase);
                        if (element != null && !(element instanceof JsonNull))
                        {
                            if (element.isJsonPrimitive())
                            {
                                result = element.getAsString();
                            }
                            else
                            {
                                result = element.toString();
                            }
                        }
                        else
                        {
                            handleErrorMessage("error");
                            return;
                        }
                    }

                    // With no registered keys, the extracted text is converted straight to the
                    // listener's type.
                    if (multiResultMap == null || multiResultMap.isEmpty())
                    { // 未设置对应的key
                        Object retObj = null;
                        if (result != null)
                        {
                            if (typeStr.equals(String.class.toString()))
                            {
                                executeChoose(result, statusCode, msg, isLogin, "");
                                return;
                            }
                            else if (typeStr.equals(Integer.class.toString()))
                            {
                                // Text that is not an integer, such as "12.5", throws
                                // NumberFormatException, and the final catch reports it as
                                // "error". The same holds for the Float and Double branches.
                                executeChoose(Integer.parseInt(result), statusCode, msg, isLogin, "");
                                return;
                            }
                            else if (typeStr.equals(Float.class.toString()))
                            {
                                executeChoose(Float.parseFloat(result), statusCode, msg, isLogin, "");
                                return;
                            }
                            else if (typeStr.equals(Double.class.toString()))
                            {
                                executeChoose(Double.parseDouble(result), statusCode, msg, isLogin, "");
                                return;
                            }
                            else if (typeStr.equals(Boolean.class.toString()))
                            {
                                // parseBoolean does not throw: any text other than "true" (in any
                                // case) gives false.
                                executeChoose(Boolean.parseBoolean(result), statusCode, msg, isLogin, "");
                                return;
                            }
                            else if (typeStr.equals(JSONObject.class.toString()))
                            {
                                try
                                {
                                    JSONObject jobj = new JSONObject(result);
                                    executeChoose(jobj, statusCode, msg, isLogin, "");
                                    return;
                                }
                                catch (JSONException e)
                                {
                                    handleErrorMessage("error");
                                    return;
                                }
                            }
                            else if (typeStr.equals(JsonObject.class.toString()))
                            {
                                retObj = gson.fromJson(result, entityType);
                                executeChoose(retObj, statusCode, msg, isLogin, "");
                                return;
                            }
                            else
                            {
                                try
                                {
                                    retObj = gson.fromJson(result, entityType);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    handleErrorMessage("error");
                                    return;
                                }
                            }
                        }
                        // This is reached after the gson conversion. The listener then receives
                        // its object with the server's code and message.
                        executeChoose(retObj, statusCode, msg, isLogin, "");

                    }
                    else if ("java.util.HashMap<java.lang.String, java.lang.Object>".equals(typeStr) || "java.util.Map<java.lang.String, java.lang.Object>".equals(typeStr))
                    {

                        JsonElement element = new JsonParser().parse(result);
                        Map<String, Object> retObj = resoleResponseCustomer(element);
                        // If none of the registered keys yields a value, the listener gets an
                        // error and not an empty map.
                        if (retObj.size() == 0)
                        {
                            getDataToString(jsonObjBase);
                            handleErrorMessage("error");
                        }
                        else
                        {
                            executeChoose(retObj, statusCode, msg, isLogin, "");
                            return;
                        }

                    }
                    else if ("java.util.ArrayList<java.util.HashMap<java.lang.String, java.lang.Object>>".equals(typeStr) || typeStr.equals("List"))
                    {
                        JsonElement element = null;
                        String typeStrTmp = "";
                        JsonArray jsonArray = null;
                        ArrayList<HashMap<String, Object>> retList = new ArrayList<HashMap<String, Object>>();
                        if (multiResultMap.keySet().size() > 0)
                        {
                            for (String key : multiResultMap.keySet())
                            {
                                Type entityTypeIn = multiResultMap.get(key);
                                typeStrTmp = entityTypeIn.toString();
                                element = new JsonParser().parse(result);
                                element = getJsonElement(key, element);

                                // If the value at the key is not an array, getAsJsonArray throws,
                                // and the final catch reports an error.
                                jsonArray = element.getAsJsonArray();
                            }
                        }
                        else
                        {
                            element = new JsonParser().parse(result);
                            jsonArray = element.getAsJsonArray();
                        }
                        if (element == null || jsonArray == null || element instanceof JsonNull)
                        {
                            return;
                        }

                        if (!jsonArray.isJsonArray())
                        {
                            return;
                        }

                        // Elements are only mapped when the registered type is a String-to-Object
                        // map. Otherwise the listener gets an error.
                        if (!"java.util.HashMap<java.lang.String, java.lang.Object>".equals(typeStrTmp) && !"java.util.Map<java.lang.String, java.lang.Object>".equals(typeStrTmp))
                        {
                            handleErrorMessage("error");
                            return;
                        }

                        // Each element is reduced to a map holding only the fields registered
                        // through addMapResult. For example, with addResult("list", mapType),
                        // addMapResult("name", String.class) and data {"list":[{"name":"a"}]}, the
                        // listener gets [{name=a}].
                        for (int i = 0; i < jsonArray.size(); i++)
                        {
                            JsonElement childElement = jsonArray.get(i);
                            Map<String, Object> childResultObj = resoleMap(childElement);
                            retList.add(i, (HashMap<String, Object>) childResultObj);
                        }

                        // An empty array is reported as an error.
                        if (retList.size() == 0)
                        {
                            handleErrorMessage("error");
                        }
                        else
                        {
                            executeChoose(retList, statusCode, msg, isLogin, "");
                            return;
                        }

                    }
                    else
                    {

                        // For any other target, a single registered entry is used: the one the
                        // HashMap iterator yields last. With one registered key, that key is the
                        // one used.
                        Iterator<Map.Entry<String, Type>> it = multiResultMap.entrySet().iterator();

                        String key = "";
                        JsonElement element = null;
                        Type entityTypeIn = null;

                        Object retObj = null;
                        while (it.hasNext())
                        {
                            Map.Entry<String, Type> entry = it.next();
                            key = entry.getKey();
                            entityTypeIn = entry.getValue();
                        }

                        try
                        {
                            JsonParser jsonParser = new JsonParser();
                            JsonElement jsonObject = jsonParser.parse(result);
                            element = jsonObject;

                            element = getJsonElement(key, element);

                            // If the key is absent, the listener gets an error.
                            if (element != null && !(element instanceof JsonNull))
                            {
                                if (element.isJsonPrimitive())
                                {
                                    result = element.getAsString();
                                }
                                else
                                {
                                    result = element.toString();
                                }
                                // The conversion uses the registered type for the key, not the
                                // listener's entity type.
                                retObj = gson.fromJson(result, entityTypeIn);
                                executeChoose(retObj, statusCode, msg, isLogin, "");
                            }
                            else
                            {
                                handleErrorMessage("error");
                            }
                            return;
                        }
                        catch (Exception e)
                        {
                            handleErrorMessage("error");
                            e.printStackTrace();
                        }
                    }

                }
                else
                {
                    // On failure, the hint field is read. Only the value "0" is passed on as
                    // errorCode, and any other value, or a missing one, gives "". For example,
                    // code "0" with an empty message and hint "0" delivers null, "0", "error",
                    // isLogin and "0".
                    String resultErrorCode = resultMap.get("resultErrorCode");
                    if(!TextUtils.isEmpty(resultErrorCode))
                    {
                        JsonElement resultErrorCodeElement = getJsonElement(resultErrorCode, jsonObjBase);
                        if ( resultErrorCodeElement != null && !(resultErrorCodeElement instanceof JsonNull))
                        {
                            hintType = resultErrorCodeElement.getAsString();
                            if(!TextUtils.isEmpty(hintType) && hintType.equals("0")){
                                handleServerFailMessage(statusCode, TextUtils.isEmpty(msg)?"error" : msg, isLogin, hintType);
                                return;
                            }
                        }
                    }
                    handleServerFailMessage(statusCode, TextUtils.isEmpty(msg)?"error" : msg, isLogin, "");
                }
            }
            else
            {
                // The listener receives the whole body text with the message "success".
                executeChoose(result, statusCode, "success", isLogin, "");
            }
        }
        catch (Exception e)
        {
            // This catches failures in every branch above, including conversion errors and chain
            // setup errors.
            handleErrorMessage("error");
            e.printStackTrace();
        }
    }

    private boolean isNull()
    {
        return mResponseListener == null;
    }

    protected Map<String, Object> resoleResponseCustomer(JsonElement element)
    {
        // Values go into one map keyed by the registered key text. Conversion errors from parseInt
        // and the like propagate to the caller, which reports an error.
        Map<String, Object> resultObj = new HashMap<String, Object>();
        JsonElement childElement = null;
        for (String key : multiResultMap.keySet())
        {
            // 已解析过的key跳过
            if (resultObj.containsKey(key))
            {
                continue;
            }

            Type entityTypeIn = multiResultMap.get(key);
            // "->" marks a condition chain in which each key's value must equal the part after it.
            // For example, "type->1->price" reads price only when type is "1".
            String[] keys = key.split("->");

            int len = keys.length;

            String typeStrTmp = entityTypeIn.toString();

            // A key with two parts, such as "a->b", is not treated as a chain. It is looked up as
            // a field whose name contains the arrow.
            if (len > 2)
            {
                if (len % 2 != 1)
                {
                    // The IllegalArgumentException reaches the catch in resoleResponseDefault, and
                    // the listener gets an error.
                    throw new IllegalArgumentException("请正确设置关联参数，如有问题联系网络框架负责人");
                }

                childElement = resoleResponseTree(resultObj, element, keys);
            }
            else
            {
                childElement = getJsonElement(key, element);
            }

            // A missing field, or a chain whose condition failed, leaves the key out of the map.
            if (childElement == null || childElement instanceof JsonNull)
            {
                continue;
            }
            String typeOut = null;
            if (childElement.isJsonPrimitive())
            {
                typeOut = childElement.getAsString();
            }
            else
            {
                typeOut = childElement.toString();
            }
            if (typeOut == null)
            {
                continue;
            }
            // A registered map type is parsed one level deeper with the multi2ResultMap entries.
            if ("java.util.HashMap<java.lang.String, java.lang.Object>".equals(typeStrTmp) || "java.util.Map<java.lang.String, java.lang.Object>".equals(typeStrTmp))
            {
                Map<String, Object> childResultObj = resoleMap(childElement);
                resultObj.put(key, childResultObj);
                continue;
            }
            if (typeStrTmp.equals(String.class.toString()))
            {
                resultObj.put(key, typeOut);
            }
            else if (typeStrTmp.equals(Integer.class.toString()))
            {
                resultObj.put(key, Integer.parseInt(typeOut));
            }
            else if (typeStrTmp.equals(Float.class.toString()))
            {
                resultObj.put(key, Float.parseFloat(typeOut));
            }
            else if (typeStrTmp.equals(Double.class.toString()))
            {
                resultObj.put(key, Double.parseDouble(typeOut));
            }
            else if (typeStrTmp.equals(Boolean.class.toString()))
            {
                resultObj.put(key, Boolean.parseBoolean(typeOut));
            }
            else
            {
                try
                {
                    // If Gson cannot convert the value, the failure is only logged and the key is
                    // left out.
                    Object obj = gson.fromJson(typeOut, entityTypeIn);
                    resultObj.put(key, obj);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return resultObj;
    }

    protected Map<String, Object> resoleMap(JsonElement element)
    {
        // This works like resoleResponseCustomer but uses multi2ResultMap. Map types have no
        // branch of their own here and go through Gson.
        Map<String, Object> resultObj = new HashMap<String, Object>();
        for (String key : multi2ResultMap.keySet())
        {
            // 已解析过的key跳过
            if (resultObj.containsKey(key))
            {
                continue;
            }

            Type entityTypeIn = multi2ResultMap.get(key);
            String[] keys = key.split("->");

            int len = keys.length;

            String typeStrTmp = entityTypeIn.toString();

            JsonElement childElement = null;

            if (len > 2)
            {
                if (len % 2 != 1)
                {
                    throw new IllegalArgumentException("请正确设置关联参数，如有问题联系网络框架负责人");
                }

                childElement = resoleResponseTree(resultObj, element, keys);
            }
            else
            {
                childElement = getJsonElement(key, element);
            }

            if (childElement == null || childElement instanceof JsonNull)
            {
                continue;
            }
            String typeOut = null;
            if (childElement.isJsonPrimitive())
            {
                typeOut = childElement.getAsString();
            }
            else
            {
                typeOut = childElement.toString();
            }
            if (typeOut == null)
            {
                continue;
            }
            if (typeStrTmp.equals(String.class.toString()))
            {
                resultObj.put(key, typeOut);
            }
            else if (typeStrTmp.equals(Integer.class.toString()))
            {
                resultObj.put(key, Integer.parseInt(typeOut));
            }
            else if (typeStrTmp.equals(Float.class.toString()))
            {
                resultObj.put(key, Float.parseFloat(typeOut));
            }
            else if (typeStrTmp.equals(Double.class.toString()))
            {
                resultObj.put(key, Double.parseDouble(typeOut));
            }
            else if (typeStrTmp.equals(Boolean.class.toString()))
            {
                resultObj.put(key, Boolean.parseBoolean(typeOut));
            }
            else
            {
                try
                {
                    Object obj = gson.fromJson(typeOut, entityTypeIn);
                    resultObj.put(key, obj);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return resultObj;
    }

    private String getDataToString(JsonElement jsonObjBase)
    {
        // This returns the element as JSON text, or null for a null or JsonNull element.
        if (jsonObjBase != null && !(jsonObjBase instanceof JsonNull))
        {
            return jsonObjBase.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * HashMap格式解析
     *
     * @param resultObj
     * @param element
     * @param keys
     */
    protected JsonElement resoleResponseTree(Map<String, Object> resultObj, JsonElement element, String[] keys)
    {
        // Every level of the chain reads from the same element and does not descend into it.
        // JsonNull is returned when a condition fails.
        JsonElement retValue = JsonNull.INSTANCE;
        String rootKey = keys[0];
        String rootValue;
        Object obj = resultObj.get(rootKey);
        if (obj == null)
        {
            JsonElement rootElement = getJsonElement(rootKey, element);
            // A missing root key yields JsonNull, whose getAsString throws. The outer catch turns
            // that into an error for the listener.
            rootValue = rootElement.getAsString();
            // The root's value is cached in the result map itself, so the listener's map also
            // contains, for example, type=1.
            resultObj.put(rootKey, rootValue);
        }
        else
        {
            // A root that is already in the map is compared through toString. An Integer 1
            // registered earlier therefore matches the part "1".
            rootValue = obj.toString();
        }
        String rootValueGet = keys[1];
        String key = keys[2];
        if (rootValueGet != null && rootValueGet.equals(rootValue))
        {
            if (keys.length == 3)
            {
                retValue = getJsonElement(key, element);
            }
            else
            {
                String[] childKeys = new String[keys.length - 2];
                // The first two parts are dropped, so the next level checks keys[2] against
                // keys[3]. For example, [a,1,b,2,c] returns c only when a is "1" and b is "2".
                System.arraycopy(keys, 2, childKeys, 0, childKeys.length);
                retValue = resoleResponseTree(resultObj, element, childKeys);
            }
        }

        return retValue;
    }

    // 按"."分隔的路径逐级查找，纯数字的段作为数组下标
    private JsonElement getJsonElement(String key, JsonElement element)
    {
        if (element == null || element == JsonNull.INSTANCE)
        {
            // A null or JsonNull is passed back unchanged, which ends the recursion.
            return element;
        }

        // Only the first dot splits the key, and the rest is resolved on the element found. For
        // example, "data.list.0.name" reads data, then list, then index 0, then name.
        int index = key.indexOf(".");

        String findKey = key;

        if (index != -1)
        {
            findKey = key.substring(0, index);
            key = key.substring(index + 1);
        }
        JsonElement retValue = JsonNull.INSTANCE;
        try
        {

            // A segment of digits only is an array index. For example, "2" is read as index 2, and
            // on an object element it yields JsonNull; "item2" is a field name.
            Pattern p = Pattern.compile("[0-9]+");

            Matcher m = p.matcher(findKey);
            if (m.matches())
            {
                int valueIndex = Integer.parseInt(m.group());
                if (element.isJsonArray())
                {
                    JsonArray jsonArray = element.getAsJsonArray();
                    // An out-of-range index throws inside the try and leaves JsonNull.
                    retValue = jsonArray.get(valueIndex);
                }
            }
            else
            {
                if (element.isJsonObject())
                {
                    JsonObject jsonObject = element.getAsJsonObject();
                    // A missing field gives JsonNull and not null. This is why callers test for
                    // JsonNull as well as null.
                    if (jsonObject.has(findKey))
                    {
                        retValue = jsonObject.get(findKey);
                    }
                    else
                    {
                        retValue = JsonNull.INSTANCE;
                    }
                }
            }

        }
        catch (Exception e)
        {
            // 暂时不处理
        }

        if (index != -1)
        {
            // If this level found nothing, the recursive call returns JsonNull at once.
            retValue = getJsonElement(key, retValue);
        }

        return retValue;
    }

    // #region T 回调方法
    private <T> void executeChoose(final T response, final String statusCode, final String msg, final String isLogin, final String errorCode)
    {
        // 执行返回策略
        postResponse(response, statusCode, msg, isLogin, errorCode);
    }

    private <T> void postResponse(final T response, final String statusCode, final String msg, final String isLogin, final String errorCode)
    {
        // Every result, success or error, reaches the listener on the main looper. The listener is
        // read when the Runnable runs, so clearing it before then drops the result.
        mHandler.post(new Runnable() {
            public void run()
            {
                if (mResponseListener != null)
                {
                    // 统一处理返回值
                    mResponseListener.onResponse(response, statusCode, msg, isLogin, errorCode);
                }
            }
        });
    }

    // #region 请求地址处理
    /**
     * Description:拆分GET请求URL
     */
    private String splitUrlParms() throws UnsupportedEncodingException
    {
        // Each parameter is appended as "&key=value" with the value URL-encoded, or as "?key=value"
        // while the URL has no query yet. For example, "u?x=1" with {a=b c} becomes "u?x=1&a=b+c".
        Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
        StringBuffer rt = new StringBuffer(mRequestUrl);
        while (iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            //特殊处理token 特殊处理
            if ("token".equals(key))
            {
                // The token is skipped here and appended after the loop, so it always ends the
                // query.
                continue;
            }
            rt.append(rt.indexOf("?") < 0 ? "?" : "&");
            rt.append(key + "=");
            String value = entry.getValue();
            // A null value makes the encoder throw. request() catches this and reports "error"
            // without sending.
            rt.append(URLEncoder.encode(value, "UTF-8"));
        }
        String token = paramsMap.get("token");
        // A missing or empty token adds nothing to the URL.
        if (!TextUtils.isEmpty(token))
        {
            rt.append(rt.indexOf("?") < 0 ? "?" : "&");
            rt.append("token=");
            rt.append(URLEncoder.encode(token, "UTF-8"));
        }
        return rt.toString();
    }

    // ##通用错误处理
    private void handleErrorMessage(String msg)
    {
        // Local failures carry code "-1" with an empty login flag and errorCode, and they never
        // carry a value.
        executeChoose(null, "-1", msg, "", "");
    }

    // ##服务器返回错误处理
    private void handleServerFailMessage(String code, String msg, String isLogin, String errorCode)
    {
        // Server-side failures keep the server's code, the login flag and the hint value, with a
        // null response.
        executeChoose(null, code, msg, isLogin, errorCode);
    }

    protected final Callback<HashMap<String, Object>> callback = new Callback<HashMap<String, Object>>()
    {
        @Override
        public void callResult(boolean success, HashMap<String, Object> entry)
        {
            // A null entry, or an entry with no stream, starts no parsing, and the listener is not
            // called.
            if (entry != null)
            {
                InputStream stream = (InputStream) entry.get("result");
                // The code is stored as text before parsing starts. A missing "code" entry becomes
                // the string "null".
                statusCode = entry.get("code") + "";

                if (stream != null)
                {
                    // 在子线程中读取并解析响应流
                    logInput(stream, "utf-8");
                }
            }
        }
    };
}
