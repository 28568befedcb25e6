/*
 * Tests that LoadingActivity, after signedIn, saves the partner's configuration into IPreferences
 * and then starts the country's screen: TVPreviewActivity for China and TVMainActivity for
 * Germany. They also check that when the server never answers, the defaults are written and the
 * next screen starts exactly at DateUtils.handlerDelaye_StayPage, with no second start later. The
 * last test checks that ShopDataHelp.getConfigInfo writes the same configuration, passes the
 * picture list to its view and sends two messages to its handler. All three tests read their
 * results back from the static IPreferences store.
 */
package com.huawei.ccp.mobile.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.ccp.mobile.tv.AppTestBase;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.bean.WaitPickup;
import com.huawei.ccp.mobile.tv.model.ShopDataHelp;
import com.huawei.ccp.mobile.tv.model.ShopDataHelpView;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.IPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppTestBase {

    /** The store's configuration is stored and the screen of the country opens. */
    @Test
    public void loadingStoresConfigAndOpensScreenOfCountry() throws Exception {
        signedIn(IPreferences.COUNTRY_CHINA, "tok-cn", "key-cn", "P-CN");
        // setup() runs create, start and resume, so the request is already under way when the
        // method returns.
        LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitStarted(TVPreviewActivity.class.getName());
        // Having started the next screen, the loading activity finishes itself.
        assertTrue(a.isFinishing());
        assertEquals("Welcome P-CN", IPreferences.getTextInfo());
        // These numbers come from the partner's configuration served for P-CN; a false
        // getIsDefaultConfig is the opposite of the no-answer case below.
        assertEquals(2000, IPreferences.getPicChangeTime());
        assertEquals(3 * 60 * 1000, IPreferences.getObtainEmployeeTime());
        assertFalse(IPreferences.getIsDefaultConfig());

        // A second sign-in in the same test overwrites the session, so the prompt text must change
        // to the new partner's.
        signedIn(IPreferences.COUNTRY_GERMANY, "tok-de", "key-de", "P-DE");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitStarted(TVMainActivity.class.getName());
        assertEquals("Welcome P-DE", IPreferences.getTextInfo());
    }

    /** With no answer the defaults stand and the screen opens after the timeout, once. */
    @Test
    public void noAnswerKeepsDefaultsAndOpensAfterTimeout() throws Exception {
        signedIn(IPreferences.COUNTRY_CHINA, "tok-cn", "key-cn", "P-CN");
        // Seeding 2 shows that the timeout writes the default of 30 * 1000 rather than leaving the
        // stored value alone.
        IPreferences.setPicChangeTime(2);
        // Port 0 picks a free port. The socket accepts connections but never reads or replies, so
        // a request sent through it hangs instead of failing at once.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            Robolectric.buildActivity(LoadingActivity.class).setup();
            // Simulated time reaches 100 ms short of the stay-page delay, and nothing may have
            // started yet.
            ShadowLooper.idleMainLooper(DateUtils.handlerDelaye_StayPage - 100, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(app).getNextStartedActivity());
            // The last 100 ms reach the delay exactly, so the timeout alone starts the screen.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(TVPreviewActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(IPreferences.getIsDefaultConfig());
            assertEquals(30 * 1000, IPreferences.getPicChangeTime());
        } finally {
            // Closing in finally frees the port even when an assertion fails.
            silent.close();
        }
        // About a second of real waiting, idling the looper each round, lets a late answer or
        // failure from the background request reach the main thread.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Any such late result must not start the screen a second time.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The main screen's refresh (ShopDataHelp) stores the configuration it gets and passes its pictures on. */
    @Test
    public void mainScreenRefreshStoresConfig() throws Exception {
        signedIn(IPreferences.COUNTRY_GERMANY, "tok-de", "key-de", "P-DE");
        List<Integer> sent = new ArrayList<>();
        List<List<String>> pics = new ArrayList<>();
        // The handler runs on the main looper and records each message's what value in arrival
        // order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { sent.add(msg.what); }
        };
        new ShopDataHelp(Robolectric.buildActivity(Activity.class).setup().get(), new ShopDataHelpView() {
            public void getWaitPickupListResult(ArrayList<WaitPickup> pickupList) { }
            public void getRepairProgressListResult(ArrayList<RepairInfo> repairInfoList) { }
            public void getConfigInfoResult(List<String> p) { pics.add(p); }
        }, handler).getConfigInfo();
        // Polls until the view's getConfigInfoResult has been called.
        waitFor(() -> !pics.isEmpty());
        // Messages posted to the handler are only delivered once the main looper is idled, so
        // `sent` is checked after this.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(List.of("pic1")), pics);
        // The handler gets exactly two messages, 11 and then 6.
        assertEquals(List.of(11, 6), sent);
        assertEquals("Welcome P-DE", IPreferences.getTextInfo());
        assertEquals(2000, IPreferences.getPicChangeTime());
        assertFalse(IPreferences.getIsDefaultConfig());
    }
}
