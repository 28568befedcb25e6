/*
 * Drives the analytics SDK through StatService and its lower layers (EventHandler, DataCore,
 * SessionInfo, KeepSessionTask, HttpClient). It checks the records that reach the BackEnd and the
 * JSON cache files in the SDK's files directory. Before each test, signedIn sends the user id and
 * waits for the device record. await polls the BackEnd's records while running the main looper,
 * and cached polls a cache file. restart stops the SDK and starts it again with new send settings,
 * and records cached before a restart are expected back as event_all or exception_all records.
 * Session, caches and the HTTP failure count are static and shared across tests, so tests that
 * change the user sign USER in again at the end.
 */
package com.huawei.it.hwa.android.mobstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Printer;

import com.huawei.it.hwa.android.device.Config;
import com.huawei.it.hwa.android.device.HttpClient;
import com.huawei.it.hwa.android.objects.PerformTypeEnum;
import com.huawei.it.hwa.android.objects.SendStrategyEnum;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.BackEnd;
import standin.StoreFixture;

/** Jobs 12-18 through StatService, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
    private static final String USER = "hwa.user";
    /**
     * Started once for the class, so collected() also holds records from earlier tests; each test
     * therefore matches records by names of its own.
     */
    private static BackEnd be;
    /**
     * Context the tests pass when reporting events and pages.
     */
    private Context app;
    private Context sdk; // the application context the app set the SDK on

    /**
     * Reports its own resume and pause and adds a Part fragment, so one lifecycle run yields page
     * records for both the activity and the fragment.
     */
    public static class Screen extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            getSupportFragmentManager().beginTransaction().add(new Part(), "part").commit();
        }
        @Override
        protected void onResume() { super.onResume(); StatService.onResume(this); }
        @Override
        protected void onPause() { super.onPause(); StatService.onPause(this); }
    }

    /**
     * Fragment that reports its own resume and pause to StatService.
     */
    public static class Part extends Fragment {
        @Override
        public void onResume() { super.onResume(); StatService.onResume(this); }
        @Override
        public void onPause() { super.onPause(); StatService.onPause(this); }
    }

    /** A page that is neither an activity nor a support fragment, but has its activity. */
    public static class Panel {
        /**
         * Only created and never resumed, and a plain Activity makes no StatService calls itself,
         * so every page record for it comes from Panel.
         */
        private final Activity host = Robolectric.buildActivity(Activity.class).create().get();
        public Activity getActivity() { return host; }
        void onResume() { StatService.onResume(this); }
        void onPause() { StatService.onPause(this); }
    }

    @BeforeClass
    public static void backEnd() {
        be = BackEnd.start(StoreFixture.make());
    }

    @Before
    public void signedIn() throws Exception {
        // Applied again before each test.
        be.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // The context the SDK was set on; cache files are read from its files directory.
        sdk = SessionInfo.getContext();
        // Five failed posts make HttpClient skip cached uploads, and one test causes exactly that,
        // so the count is reset for each test.
        HttpClient.getInstance().failCount = 0;
        StatService.sendUserId(sdk, USER);
        await("device", USER); // the sign-in is done
    }

    /**
     * Records have the form "type: json". The prefix includes ": ", so type "event" matches
     * "event: {...}" but not "event_all: ..." or "event_start: ...". It makes up to 300 tries 50
     * ms apart, about 15 s, and runs pending main-looper tasks on each try, because some SDK work
     * is posted there.
     */
    private static String await(String type, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            for (String r : be.collected()) if (r.startsWith(type + ": ") && r.contains(text)) return r;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type + " record with " + text + " in " + be.collected());
    }

    /**
     * A file that does not exist yet counts as empty. It makes 200 tries 20 ms apart, about 4 s,
     * and returns the whole file text once it contains the given text.
     */
    private String cached(String file, String text) throws Exception {
        File f = new File(sdk.getFilesDir(), file);
        for (int i = 0; i < 200; i++) {
            String s = f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
            if (s.contains(text)) return s;
            Thread.sleep(20);
        }
        throw new AssertionError("not cached in " + file + ": " + text);
    }

    /**
     * Send settings change between onExit and setOn. The tests expect anything cached before the
     * call to be uploaded after it.
     */
    private void restart(SendStrategyEnum strategy, int period, int delay, boolean onlyWifi) {
        StatService.onExit(sdk);
        StatService.setSendLogStrategy(strategy, period, onlyWifi);
        StatService.setLogSenderDelayed(delay);
        StatService.setOn(sdk, StatService.EXCEPTION_LOG);
    }

    @Test
    public void job12_eventsAreSentAtOnceOrCached() throws Exception {
        // The last argument picks delivery: true posts at once, and false, as in the duration
        // event below, keeps the record in the local event cache.
        StatService.onEvent(app, "job12", "tap", "info", true);
        StatService.onEventStart(app, "job12.load", "start");
        StatService.onEventEnd(app, "job12.load", "end");
        StatService.onEventDuration(app, "job12.wait", "x", 250, "info", false);
        String ev = await("event", "\"e_id\":\"job12\"");
        // Each posted event carries the current session id and the signed-in user.
        assertTrue(ev, ev.contains("\"obj\":\"tap\"") && ev.contains("\"biz\":\"info\"")
                && ev.contains("\"ssid\":\"" + SessionInfo.getSsid()) && ev.contains("\"uid\":\"" + USER));
        await("event_start", "\"obj\":\"start\"");
        await("event_end", "\"obj\":\"end\"");
        String cache = cached("__local_event_cache.json", "job12.wait");
        assertTrue(cache.contains("\"d\":250") && cache.contains("\"d_t\":\"event_duration\""));
    }

    @Test
    public void durationEventsKeepTheirTraceId() throws Exception {
        // Calls EventHandler directly because only that entry point takes a trace id; tc6 must
        // come back as tc_id.
        EventHandler.getInstance().recordEventDuration(app, "dur.traced", null, "x", null, System.currentTimeMillis(), 250, null, "tc6", true);
        assertTrue(await("event_duration", "dur.traced").contains("\"tc_id\":\"tc6\""));
    }

    @Test
    public void job13_pagesOfActivitiesFragmentsAndNamedPages() throws Exception {
        // setup runs the activity and its fragment up to resume, and pause then ends both pages.
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        c.pause();
        for (String page : new String[] {Screen.class.getName(), Part.class.getName()}) {
            String start = await("page_start", "\"pn\":\"" + page);
            String end = await("page_end", "\"pn\":\"" + page);
            // substring(12) drops the "page_start: " prefix (10 letters plus ": "), which leaves
            // the JSON.
            String pid = new JSONObject(start.substring(12)).getString("p_id");
            // The page id starts with the page name, and the end record carries the same id, which
            // pairs start with end.
            assertTrue(pid.startsWith(page) && end.contains(pid) && start.contains(SessionInfo.getSsid()));
        }
        // Named pages are reported with no activity or fragment object behind them.
        StatService.onPageStart(app, "job13.page", true);
        StatService.onPageEnd(app, "job13.page", true);
        String pid = new JSONObject(await("page_start", "job13.page").substring(12)).getString("p_id");
        await("page_end", pid);
    }

    @Test
    public void otherPageObjectsEndTheirPageOnPause() throws Exception {
        Panel panel = new Panel();
        panel.onResume();
        panel.onPause();
        String start = await("page_start", "\"pn\":\"android.app.Activity\"");
        String pid = new JSONObject(start.substring(12)).getString("p_id");
        assertTrue(await("page_end", "\"pn\":\"android.app.Activity\"").contains(pid));
    }

    @Test
    public void job14_performanceAndHttp() throws Exception {
        // The returned id must be handed to onPerformEnd, and both records are matched by it.
        String op = StatService.onPerformStart(app, PerformTypeEnum.event, "job14.parse", "Parser", "t14", true);
        StatService.onPerformEnd(app, PerformTypeEnum.event, "job14.parse", "Parser", op, null, true);
        assertTrue(await("event_start", op).contains("\"perform_type\":\"event\""));
        await("event_end", op);
        String url = "http://w3m.example/job14";
        // Request-side data is stored under the key rq14. onHttpPerformEnd with the same key joins
        // it into one http record, which is why requestSize 12 appears.
        StatService.onHttpPerformStart("rq14", url, "GET", 12);
        StatService.onHttpPerformEnd(app, "rq14", url, 200, 34, 0.5f, null, true);
        String http = await("http", "rq14");
        assertTrue(http, http.contains("\"statusCode\":200") && http.contains("\"requestSize\":12")
                && http.contains("\"responseSize\":34") && http.contains("\"method\":\"GET\""));
        // Here the request data is keyed by URL, and the server time "0.25" in seconds must arrive
        // as serverTime 250 in milliseconds.
        StatService.sendHttpRequestData(url + "/ok", 5);
        StatService.sendHttpOkData(app, url + "/ok", "POST", 77, "0.25", true);
        // The posted JSON writes each slash of the URL as \/, so the match text carries the
        // backslash.
        assertTrue(await("http", "job14\\/ok").contains("\"serverTime\":250"));
    }

    @Test
    public void httpResponseHeadersOfAConnection() throws Exception {
        String url = "http://w3m.example/headers";
        Map<String, List<String>> headers = new HashMap<>(); // as HttpURLConnection.getHeaderFields gives them
        // The status line sits under the null key. statusCode 200 is expected from it and
        // responseSize 34 from Content-Length.
        headers.put(null, Arrays.asList("HTTP/1.1 200 OK"));
        headers.put("Content-Length", Arrays.asList("34"));
        headers.put("processtime", Arrays.asList("0.125"));
        StatService.sendHttpRequestData(url, 5);
        StatService.sendHttpResponseData(app, url, "GET", headers, true);
        String http = await("http", "headers");
        assertTrue(http, http.contains("\"statusCode\":200") && http.contains("\"responseSize\":34"));
    }

    @Test
    public void job15_deliveryOnlyWifiCloseAndExit() throws Exception {
        WifiManager wifi = (WifiManager) sdk.getSystemService(Context.WIFI_SERVICE);
        // With wifi off and the only-wifi flag on, the event is expected in the cache rather than
        // sent.
        wifi.setWifiEnabled(false);
        restart(SendStrategyEnum.APP_START, 10, 5, true);
        StatService.onEvent(app, "job15.offline", "x", true);
        cached("__local_event_cache.json", "job15.offline");
        // An event reported while the SDK is closed must never reach the BackEnd, which the last
        // assertion checks.
        StatService.setCloseSdk(true);
        StatService.onEvent(app, "job15.closed", "x", true);
        StatService.setCloseSdk(false);
        wifi.setWifiEnabled(true);
        // With wifi back on and the only-wifi flag off, the restart uploads the cached event as
        // event_all.
        restart(SendStrategyEnum.APP_START, 10, 5, false);
        await("event_all", "job15.offline");
        StatService.onEvent(app, "job15.after", "x", true);
        await("event", "job15.after");
        assertFalse(be.collected().toString().contains("job15.closed"));
    }

    @Test
    public void job16_sendUserIdPostsTheDeviceRecord() throws Exception {
        StatService.sendUserId(sdk, USER);
        String device = await("device", "\"u_id\":\"" + USER + "\"");
        // substring(8) drops the "device: " prefix.
        JSONObject info = new JSONObject(device.substring(8)).getJSONObject("deviceInfo");
        assertEquals("com.huawei.ccp.mobile.tv", info.getString("app_package_name"));
        // APP_START is the strategy that restart leaves in place for the other tests.
        assertEquals("APP_START", info.getString("send_strategy"));
        assertEquals("Android", info.getString("platform"));
        assertTrue(info.has("os_sdk") && info.has("resolution") && info.has("time_zone") && info.has("ssid"));
        await("session", "\"uid\":\"" + USER + "\"");
    }

    @Test
    public void job17_crashIsKeptAndSent() throws Exception {
        Throwable[] passedOn = new Throwable[1];
        // The handler is set before the restart, and the test expects the crash both cached by the
        // SDK and passed on to this handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        restart(SendStrategyEnum.APP_START, 10, 5, false);
        Thread crash = new Thread(() -> { throw new IllegalStateException("job17 crash"); });
        crash.start();
        crash.join();
        assertTrue(passedOn[0] instanceof IllegalStateException);
        cached("__local_except_cache.json", "job17 crash");
        // The second restart uploads the cached crash, with the exception class under y.
        restart(SendStrategyEnum.APP_START, 10, 5, false);
        String ex = await("exception_all", "job17 crash");
        assertTrue(ex.contains("\"y\":\"java.lang.IllegalStateException\"") && ex.contains("\"uid\":\"" + USER));
    }

    @Test
    public void job18_blocksOfTheMainThreadAreRecordedAndSent() throws Exception {
        restart(SendStrategyEnum.APP_START, 10, 5, false);
        // what the platform's looper does around each message it dispatches
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        // The dispatch line is printed and the clock moves 1.5 s before the finish line, so the
        // message looks blocked while it is still running.
        printer.println(">>>>> Dispatching to Handler (job18) null: 1");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        cached("__local_event_cache.json", "block_monitor");
        printer.println("<<<<< Finished to Handler (job18) null");
        restart(SendStrategyEnum.APP_START, 10, 5, false);
        // The block record is expected to name this test method, where the main thread was during
        // the block.
        assertTrue(await("event_all", "block_monitor").contains("job18_blocksOfTheMainThreadAreRecordedAndSent"));
    }

    @Test
    public void sessionIsNewAfterAnHourOrForAnotherUser() throws Exception {
        // Loading twice for the same user within the hour keeps the session id.
        DataCore.getInstance().loadLastSession(sdk, USER);
        String first = SessionInfo.getSsid();
        DataCore.getInstance().loadLastSession(sdk, USER);
        assertEquals(first, SessionInfo.getSsid());
        // Moving the session end two hours back puts it past the hour, so the next event must open
        // a new session, carry its id and post a session record.
        SessionInfo.setEndTime(System.currentTimeMillis() - 2 * 3600000L);
        StatService.onEvent(app, "rule.hour", "x", true);
        String hour = await("event", "rule.hour");
        String second = SessionInfo.getSsid();
        assertNotEquals(first, second);
        assertTrue(hour.contains(second));
        await("session", second);
        // Another user also gets a new session.
        DataCore.getInstance().loadLastSession(sdk, "other.user");
        assertNotEquals(second, SessionInfo.getSsid());
        await("session", "\"uid\":\"other.user\"");
        // Signs USER in again because session state is shared with later tests.
        DataCore.getInstance().loadLastSession(sdk, USER);
    }

    @Test
    public void keepSessionTickDoesNotUndoASignInThatWonTheLock() throws Exception {
        Thread tick = new Thread(new KeepSessionTask(LogSender.getInstance(), LogSender.getInstance(), sdk));
        // Holding Config.lock forces the order. The tick finds no session and blocks on the lock,
        // the sign-in as other.user completes while the lock is held, and after release the tick
        // must leave that user in place.
        synchronized (Config.lock) {
            SessionInfo.setSsid(null);
            tick.start(); // the tick finds no session and waits for the lock
            while (tick.isAlive() && tick.getState() != Thread.State.BLOCKED) Thread.sleep(5);
            DataCore.getInstance().loadLastSession(sdk, "other.user");
        }
        tick.join();
        assertEquals("other.user", SessionInfo.getUid());
        DataCore.getInstance().loadLastSession(sdk, USER);
    }

    @Test
    public void corruptLastSessionStartsANewOne() throws Exception {
        // A cut-off JSON file must not stop the load; a new session id is made and posted.
        Files.write(new File(sdk.getFilesDir(), "__local_last_session.json").toPath(), "{\"ssid\":\"s".getBytes("UTF-8"));
        SessionInfo.setSsid(null);
        DataCore.getInstance().loadLastSession(sdk, USER);
        String ssid = SessionInfo.getSsid();
        assertNotNull(ssid);
        await("session", ssid);
    }

    @Test
    public void cacheFilesStartOverPast900KB() throws Exception {
        String[] files = {"__local_event_cache.json", "__local_page_cache.json", "__local_http_cache.json"};
        for (int i = 0; i < files.length; i++) {
            File f = new File(sdk.getFilesDir(), files[i]);
            // 921600 x's plus the brackets and quotes give 921604 bytes, past 900 × 1024 = 921600.
            // The file then starts over and holds only the new record (1). With 10 x's the record
            // is appended (2).
            for (int size : new int[] {921600, 10}) {
                Files.write(f.toPath(), ("[\"" + "x".repeat(size) + "\"]").getBytes("UTF-8"));
                JSONObject record = new JSONObject().put("n", i);
                if (i == 0) DataCore.getInstance().cacheEventData(record);
                if (i == 1) DataCore.getInstance().cachePageData(record);
                if (i == 2) DataCore.getInstance().cacheHttpData(record);
                assertEquals(size == 10 ? 2 : 1, new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")).length());
            }
            // Deleted so later tests start without the filler text.
            f.delete();
        }
    }

    @Test
    public void corruptCacheFilesStartOver() throws Exception {
        String[] files = {"__local_event_cache.json", "__local_page_cache.json", "__local_http_cache.json"};
        // After the truncated text each file must hold only the new record.
        for (String name : files) Files.write(new File(sdk.getFilesDir(), name).toPath(), "[{\"n\":".getBytes("UTF-8")); // a write cut short
        JSONObject record = new JSONObject().put("n", 1);
        DataCore.getInstance().cacheEventData(record);
        DataCore.getInstance().cachePageData(record);
        DataCore.getInstance().cacheHttpData(record);
        for (String name : files) {
            File f = new File(sdk.getFilesDir(), name);
            assertEquals(name, "[{\"n\":1}]", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            f.delete();
        }
    }

    @Test
    public void sendDelayAndPeriodAreClamped() throws Exception {
        // false keeps the event cached until the restart below.
        StatService.onEvent(app, "rule.clampHigh", "x", false);
        cached("__local_event_cache.json", "rule.clampHigh");
        restart(SendStrategyEnum.SET_TIME_INTERVAL, 3000000, 100, false); // 5 s and a day
        await("event_all", "rule.clampHigh");
        StatService.onEvent(app, "rule.clampLow", "x", false);
        cached("__local_event_cache.json", "rule.clampLow");
        restart(SendStrategyEnum.SET_TIME_INTERVAL, 0, -5, false); // at once and every 10 s
        await("event_all", "rule.clampLow");
        // Puts back the settings that the other tests rely on.
        restart(SendStrategyEnum.APP_START, 10, 5, false);
    }

    @Test
    public void httpClientSkipsCachedUploadsAfterFiveFailures() throws Exception {
        LogSender.getInstance().executor.submit(() -> { }).get(); // the SDK's own posts are done
        // Waits until the record count stays the same across 300 ms; n starts at -1 so the loop
        // runs at least once.
        for (int n = -1; n != be.collected().size(); Thread.sleep(300)) n = be.collected().size();
        HttpClient client = HttpClient.getInstance();
        String collector = StatConfig.getInstance().getUploadEnvironment();
        // Nothing answers on port 1 of the loopback address, so each of these five posts fails.
        for (int i = 0; i < 5; i++) assertFalse(client.postData("http://127.0.0.1:1/", "{}", "event").isSuccess());
        // After five failures a cached upload (event_all) is skipped and never posted, as the
        // later check on skip5 confirms.
        assertFalse(client.postData(collector + "&type=event_all", "{\"ev\":[\"skip5\"]}", "event_all").isSuccess());
        // A direct event post is still made, and once it succeeds cached uploads go through again.
        assertTrue(client.postData(collector + "&type=event", "{\"e_id\":\"then\"}", "event").isSuccess());
        assertTrue(client.postData(collector + "&type=event_all", "{\"ev\":[\"sent5\"]}", "event_all").isSuccess());
        assertFalse(be.collected().toString().contains("skip5"));
        await("event_all", "sent5");
    }
}
