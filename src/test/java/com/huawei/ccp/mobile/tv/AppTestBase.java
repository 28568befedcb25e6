/*
 * JUnit base for app tests that talk to a local BackEnd. Before each test, retry counters are
 * reset and a fresh store from StoreFixture is served by a new BackEnd set up as proxy, which is
 * stopped after the test. Subclasses call signedIn to put the preferences a login writes, and
 * waitFor or waitStarted to poll the main looper until a condition holds, for about ten seconds at
 * most.
 */
package com.huawei.ccp.mobile.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.shop.net.HttpRetryCount;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.BackEnd;
import standin.StoreFixture;

/** The back-end stand-in with the fixture store, and the host's waiting. */
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected File store;
    protected BackEnd be;

    @Before
    public void startBackEnd() {
        // Retry counts live for the whole process, so failures counted in an earlier test would
        // change how this test's requests fall back.
        HttpRetryCount.getInstance().resetAll();
        store = StoreFixture.make();
        be = BackEnd.start(store);
        be.useAsProxy();
    }

    @After
    public void stopBackEnd() {
        be.stop();
    }

    /** What login leaves for the later screens. */
    protected static void signedIn(String country, String token, String key, String partner) {
        IPreferences.setCountry(country);
        IPreferences.saveUserToken(token);
        IPreferences.saveKey(key);
        IPreferences.savePartnerCode(partner);
    }

    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // 500 rounds of idling plus a 20 ms sleep give about 10 s before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling first lets posted main-thread work, such as response callbacks, run before
            // each check.
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The next started activity for this class or action, skipping others. */
    protected Intent waitStarted(String classOrAction) throws InterruptedException {
        // A one-element array, because the lambda can only write to an effectively final local.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains started activities in order; non-matching ones are consumed, so a later call
            // can't find them.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // && binds tighter than ||, so the component is null-checked before its class name
                // is read.
                if (classOrAction.equals(i.getAction())
                        || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Not null here, since waitFor fails the test when nothing matched.
        return found[0];
    }
}
