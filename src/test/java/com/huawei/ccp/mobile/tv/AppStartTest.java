/*
 * Robolectric tests of what happens when the app starts, without any back end. The first test
 * checks the values left by startup, then installs a recording default handler, runs the crash
 * handler's init again so it passes crashes on to that recorder, and fires an uncaught exception
 * by hand. A finally block puts the original handler back so later tests in the same process keep
 * it. The second test sends the boot broadcast and drains the main looper so the receiver has run
 * before the started activity is read.
 */
package com.huawei.ccp.mobile.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.ccp.mobile.tv.activity.LoginActivity;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.ShopHwaTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** ContainerApp (from the manifest) sets the defaults, the analytics table and the crash handler. */
    @Test
    public void appStartSetsDefaultsAndCrashTurnsAutoLoginOff() {
        assertEquals(IPreferences.COUNTRY_CHINA, IPreferences.getCountry());
        assertEquals(IPreferences.KEY_ENGLISH, IPreferences.getLanguage());
        // The key is checked exactly as spelled, since the lookup is by string.
        assertTrue(ShopHwaTools.HWAObjectMap.containsKey("app#laucher#susscess"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppCrashHandler);
        // The default passed here is false, so the assertion only holds if startup actually wrote
        // true.
        assertTrue(app.getSharedPreferences("Share_Preferences", 0).getBoolean("first_request_employ", false));

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> earlier = new ArrayList<>();
        // Installed before init so that init takes the recorder as the handler to pass crashes on
        // to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.add(e));
        try {
            AppCrashHandler.getInstace().init();
            IPreferences.setAutoLogin(true);
            RuntimeException crash = new RuntimeException("crash");
            // The handler is called directly rather than by throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // Auto-login was set true just before, so the crash handler must have cleared it.
            assertFalse(IPreferences.isAutoLogin());
            // The same exception object reaches the earlier handler exactly once.
            assertEquals(List.of(crash), earlier);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** BOOT_COMPLETED reaches BootReceiver through the manifest, which opens the login screen. */
    @Test
    public void bootOpensLogin() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery is posted to the main looper; without idling, no activity would have
        // been started yet.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A receiver starts the activity from a non-activity context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
