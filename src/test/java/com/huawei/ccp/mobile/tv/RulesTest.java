/*
 * Robolectric tests of the app's network and formatting rules, each driving the real class with
 * test inputs. ResponseStateListener is fed a run of answers to show its retry count and cached
 * fallback. The nested Answered class feeds ShopHttpClient a network answer through its callback
 * and records what the listener receives as "statusCode|response|msg", while a recording
 * NetworkBundle shows what a request sends. One test runs NetRequestManager and SyncNetRequest
 * against a BackEnd; the rest check StringUtils time formats and the IPreferences defaults for
 * values below 1. Listener results arrive through the main looper, so the tests idle it in 20 ms
 * steps while waiting.
 */
package com.huawei.ccp.mobile.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.ccp.mobile.tv.adapter.ResponseStateListener;
import com.huawei.ccp.mobile.tv.bean.ConfigInfo;
import com.huawei.ccp.mobile.tv.db.Entity;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.SharedPreferencesUtil;
import com.huawei.ccp.mobile.tv.utils.StringUtils;
import com.huawei.ccp.mobile.tv.utils.proxy.ShopNetworkUtils;
import com.huawei.hae.mcloud.bundle.midl.NetworkBundle;
import com.huawei.hae.mcloud.rt.mbus.access.Callback;
import com.huawei.shop.net.HttpRetryCount;
import com.huawei.shop.net.INetResultListener;
import com.huawei.shop.net.NetRequestManager;
import com.huawei.shop.net.ResponseListener;
import com.huawei.shop.net.ShopHttpClient;
import com.huawei.shop.net.SyncNetRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import standin.BackEnd;
import standin.StoreFixture;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Two failures are passed on as errors; the third falls back to the last good answer, else gives up. */
    @Test
    public void responseStateListenerRetriesThenUsesCache() {
        // Retry counts persist between tests in the same process, so they start from zero here.
        HttpRetryCount.getInstance().resetAll();
        List<String> got = new ArrayList<>();
        // urlKey selects the cached answer and, as the second half shows, a retry count of its
        // own.
        ResponseStateListener<String> cached = new ResponseStateListener<String>("rules/cached") {
            public void onSuccess(String response, String isLogin) { got.add("ok " + response); }
            public void onError(String msg, String errorCode, String response, String statusCode) { got.add("error " + errorCode); }
            public void onFailAfaterRetry(String msg) { got.add("gave up " + msg); }
        };
        // A success with status "1" stores the raw response under the key, which the fallback
        // later hands back.
        cached.onResponse("[1]", "1", "", "1", "");
        assertEquals("[1]", SharedPreferencesUtil.read("rules/cached", ""));
        for (int i = 0; i < 4; i++) {
            cached.onResponse(null, "-1", "down", "", "");
        }
        // Failures 1 and 2 report error code -110, the third returns the cached "[1]" as a
        // success, and the count then starts again, so failure 4 is an error.
        assertEquals(List.of("ok [1]", "error -110", "error -110", "ok [1]", "error -110"), got);

        got.clear();
        cached.urlKey = "rules/never";
        for (int i = 0; i < 3; i++) {
            // Status "0" counts as a failure just as "-1" does.
            cached.onResponse(null, "0", "refused", "1", "");
        }
        // With nothing cached under the new key, the third failure calls onFailAfaterRetry with
        // the message instead.
        assertEquals(List.of("error -110", "error -110", "gave up refused"), got);
    }

    /** The host's answer as ShopHttpClient reads it. */
    static class Answered extends ShopHttpClient {
        /**
         * A null response prints as null in the recorded line.
         */
        final List<String> got = new ArrayList<>();

        Answered(Context ctx) {
            this(ctx, String.class);
        }

        Answered(Context ctx, Type type) {
            // The URL is never contacted: answer calls the callback directly and request is never
            // run.
            super(ctx, "http://w3m.example/rules");
            setListener(new ResponseListener<Object>() {
                // The entity type decides how the result is converted; the one-argument
                // constructor asks for String.
                public Type getEntityType() { return type; }
                public void onResponse(Object response, String statusCode, String msg, String isLogin, String errorCode) {
                    got.add(statusCode + "|" + response + "|" + msg);
                }
            });
        }

        String answer(String code, String body) throws InterruptedException {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("code", code);
            // Mimics the map the network layer returns: the status code under "code" and the body
            // as a stream under "result".
            entry.put("result", new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            // Calls the inherited callback as the network would, then polls up to 250 times 20 ms,
            // about 5 s, for the listener.
            callback.callResult(true, entry);
            for (int i = 0; i < 250 && got.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // remove(0) throws if nothing arrived in time, which fails the test.
            return got.remove(0);
        }
    }

    @Test
    public void shopHttpClientParsesEnvelopeAndRoutesFailures() throws Exception {
        String ok = "{\"returnCode\":\"1\",\"result\":{\"queueingNo\":\"A1\"},\"returnMessage\":\"\",\"isLogin\":\"1\"}";
        // returnCode "1" gives status 1 and, for a String listener, the result object as compact
        // JSON text.
        assertEquals("1|{\"queueingNo\":\"A1\"}|", new Answered(app).answer("200", ok));
        // A string result comes back without its quotes.
        assertEquals("1|Welcome|", new Answered(app).answer("200", ok.replace("{\"queueingNo\":\"A1\"}", "\"Welcome\"")));
        // a refusal keeps the server's code and message
        assertEquals("0|null|No such account", new Answered(app).answer("200",
                "{\"returnCode\":\"0\",\"result\":\"\",\"returnMessage\":\"No such account\"}"));
        // a failure word in the data is data; in a body without a code it is a failure
        assertEquals("1|{\"queueingNo\":\"errorA1\"}|", new Answered(app).answer("200", ok.replace("A1", "errorA1")));
        String gateway = "{\"errCode\":\"401\",\"errMsg\":\"expired\"}";
        // A body with errCode in place of returnCode is passed on whole, plus a trailing newline,
        // as the message under status -1.
        assertEquals("-1|null|" + gateway + "\n", new Answered(app).answer("200", gateway));
        // a transport failure, an empty body, a body that is not JSON, a missing result
        assertEquals("-1|null|", new Answered(app).answer("-1", ""));
        // Empty and non-JSON bodies both give status -1 with the message "error".
        assertEquals("-1|null|error", new Answered(app).answer("200", ""));
        assertEquals("-1|null|error", new Answered(app).answer("200", "<html>"));
        // returnCode "1" without a result key still counts as a failure.
        assertEquals("-1|null|error", new Answered(app).answer("200", "{\"returnCode\":\"1\",\"returnMessage\":\"\"}"));
    }

    @Test
    public void shopHttpClientReadsSetKeysOrSaysWhyNot() throws Exception {
        String ok = "{\"returnCode\":\"1\",\"result\":{\"queueingNo\":\"A1\",\"list\":[{\"a\":1}]},\"slot2\":\"B7\"}";
        Answered noMessageKey = new Answered(app);
        // A null error-message key is accepted, and the message comes out empty.
        noMessageKey.setErrorMsgKey(null);
        assertEquals("1|{\"queueingNo\":\"A1\",\"list\":[{\"a\":1}]}|", noMessageKey.answer("200", ok));
        Answered digitKey = new Answered(app);
        // setResultKey reads a different top-level key, so "slot2" yields B7 instead of the result
        // object.
        digitKey.setResultKey("slot2");
        assertEquals("1|B7|", digitKey.answer("200", ok));
        // a registered key that is missing, a list of elements that are not maps
        Answered missing = new Answered(app);
        // A key registered with addResult but absent from the result turns the answer into a
        // failure.
        missing.addResult("name", String.class);
        assertEquals("-1|null|error", missing.answer("200", ok));
        // Registering "list" as String while the listener expects a list of maps also gives a
        // failure.
        Answered list = new Answered(app, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        list.addResult("list", String.class);
        assertEquals("-1|null|error", list.answer("200", ok));
    }

    /** What ShopHttpClient hands the network: a POST's JSON body, a GET's query. */
    @Test
    public void shopHttpClientSendsBodyAndQuery() {
        List<String> sent = new ArrayList<>();
        // A GET records its URL, a POST its body, and neither ever calls back, so only what was
        // sent is checked.
        NetworkBundle network = new NetworkBundle() {
            public void httpGetAsync(Callback<HashMap<String, Object>> callback, Context context, String url, String unused,
                                     boolean b1, boolean b2, HashMap<String, String> headers) { sent.add(url); }
            public void httpPostAsync(Callback<HashMap<String, Object>> callback, Context context, String url, String unused,
                                      boolean b1, boolean b2, HashMap<String, String> headers, String body) { sent.add(body); }
        };
        JsonObject body = new JsonObject();
        body.addProperty("osTarget", "0");
        // The initializer block sets the mNetworkBundle field after the constructor and before
        // request runs.
        new ShopHttpClient(app, "http://w3m.example/rules", body) {{ mNetworkBundle = network; }}.request();
        HashMap<String, String> params = new HashMap<>();
        // Chosen to need escaping: the space becomes +, & becomes %26 and = becomes %3D, as
        // asserted below.
        params.put("q", "a b&c=d");
        new ShopHttpClient(app, "http://w3m.example/rules", params) {{ mNetworkBundle = network; }}.request();
        // The JsonObject constructor led to a POST with compact JSON, and the map constructor to a
        // GET with an encoded query.
        assertEquals(List.of("{\"osTarget\":\"0\"}", "http://w3m.example/rules?q=a+b%26c%3Dd"), sent);
    }

    /** Through the back-end stand-in: the listener gets its own type, with or without a result key; a refused sync request gives null. */
    @Test
    public void netRequestsGiveTheListenersTypeOrNull() throws Exception {
        // This test runs its own BackEnd and stops it in finally, so a failed assertion doesn't
        // leave it running.
        BackEnd be = BackEnd.start(StoreFixture.make());
        be.useAsProxy();
        try {
            List<String> got = new ArrayList<>();
            NetRequestManager manager = new NetRequestManager(app);
            // Without a result key, the whole result is converted to ConfigInfo.
            manager.requestGet(new INetResultListener<ConfigInfo>() {
                public void onSuccess(String isLogon, String key, ConfigInfo result) { got.add(result.textInfo); }
                public void onFailed(String isLogon, String key, String message, String errorCode) { got.add(message); }
            }, ShopNetworkUtils.getBusinessUrl("base/getConfigInfoCode/1?partnerCode=P-CN"));
            waitFor(got, 1);
            // The extra argument picks element 0 of managerList as the result and comes back to
            // the listener as key.
            manager.requestGet(new INetResultListener<Entity>() {
                public void onSuccess(String isLogon, String key, Entity result) { got.add(key + " " + result.name); }
                public void onFailed(String isLogon, String key, String message, String errorCode) { got.add(message); }
            }, ShopNetworkUtils.getBusinessUrl("employee/getEmployeeInfor/1?partnerCode=P-CN"), "managerList.0");
            waitFor(got, 2);
            // The order is fixed because the second request is only sent once the first answer has
            // arrived.
            assertEquals(List.of("Welcome P-CN", "managerList.0 Manager A"), got);
            // An unknown service path makes the synchronous POST return null rather than throw.
            assertNull(SyncNetRequest.requestPost(app, ShopNetworkUtils.getBusinessUrl("base/noSuchService/1?"), "{}"));
        } finally {
            be.stop();
        }
    }

    /**
     * Returns quietly after about 5 s; the assertion after it is what fails on a timeout.
     */
    private static void waitFor(List<String> got, int size) throws InterruptedException {
        for (int i = 0; i < 250 && got.size() < size; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void stringUtilsFormatsTimesAndDurations() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // An empty start time gives 00:00.
        assertEquals("00:00", StringUtils.showDurationTime(""));
        // A start one hour in the future is clamped to 00:00, not shown as negative.
        assertEquals("00:00", StringUtils.showDurationTime(fmt.format(new Date(now + 3600_000))));
        // Minutes round to the nearest: 3725 s is 62 min 5 s and gives 01:02.
        assertEquals("01:02", StringUtils.showDurationTime(fmt.format(new Date(now - 3725_000))));
        // 40 s rounds up to one minute, and below 3580 s, 59 min 40 s, carries into 01:00.
        assertEquals("00:01", StringUtils.showDurationTime(fmt.format(new Date(now - 40_000))));
        assertEquals("01:00", StringUtils.showDurationTime(fmt.format(new Date(now - 3580_000))));
        // Hours are not wrapped at 24: 26 hours gives 26:00.
        assertEquals("26:00", StringUtils.showDurationTime(fmt.format(new Date(now - 26 * 3600_000L))));
        assertEquals("00:10", StringUtils.showDurationTime("06.05.2024"));

        TextView clock = new TextView(app);
        // With Chinese selected, the clock shows year-month-day, 24-hour time and, after two
        // spaces, an English weekday.
        IPreferences.setLanguage(IPreferences.KEY_CHINESE);
        StringUtils.showServiceTime(app, clock);
        assertTrue(clock.getText().toString(), clock.getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d  (Sun|Mon|Tues|Wednes|Thurs|Fri|Satur)day"));
        IPreferences.setLanguage(IPreferences.KEY_ENGLISH);
        // With English selected, the date is slash-separated ending in the year, with 12-hour time
        // and AM or PM.
        StringUtils.showServiceTime(app, clock);
        assertTrue(clock.getText().toString(), clock.getText().toString()
                .matches("\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d\\d (AM|PM)  \\w+day"));
    }

    /** Seconds or minutes from the configuration become milliseconds; values below 1 take the default. */
    @Test
    public void preferencesClampTimingsAndTexts() {
        // Refresh time is set in minutes: 0 falls back to 60 minutes, and 2 gives 120,000 ms.
        IPreferences.setRefreshTime(0);
        assertEquals(60 * 60_000, IPreferences.getRefreshTime());
        IPreferences.setRefreshTime(2);
        assertEquals(2 * 60_000, IPreferences.getRefreshTime());
        // Negative values are below 1 too and take the 60-minute default.
        IPreferences.setObtainEmployeeTime(-5);
        assertEquals(60 * 60_000, IPreferences.getObtainEmployeeTime());
        // Picture change time is set in seconds: 0 gives the 30 s default, and 7 gives 7,000 ms.
        IPreferences.setPicChangeTime(0);
        assertEquals(30_000, IPreferences.getPicChangeTime());
        IPreferences.setPicChangeTime(7);
        assertEquals(7_000, IPreferences.getPicChangeTime());
        // Defaults differ per setting: 60 s for the service request and 10 s for employee info.
        IPreferences.setRequestServiceTime(0);
        assertEquals(60_000, IPreferences.getRequestServiceTime());
        IPreferences.setEmployeeInfoTime(0);
        assertEquals(10_000, IPreferences.getEmployeeInfoTime());
        // A null text reads back as two spaces, while a null slogan reads back as "".
        IPreferences.setTextInfo(null);
        assertEquals("  ", IPreferences.getTextInfo());
        // An empty repair style reads back as "1".
        IPreferences.saveRepairStyle("");
        assertEquals("1", IPreferences.getRepairStyle());
        IPreferences.setSlogan(null);
        assertEquals("", IPreferences.getSlogan());
    }
}
