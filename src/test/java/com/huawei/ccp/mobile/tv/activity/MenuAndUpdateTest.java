/*
 * Tests that walk TVPreviewActivity's MENU popup and the update flow. tvScreen signs in for China
 * and builds the screen, keeping the controller in `tv` so that closeScreen can end it after each
 * test. press sends a key and returns the content view of the popup that is showing. The update
 * tests write release.json into `store` to decide what the server's check reports, then follow
 * UpdateService to UpdateActivity. UpdateActivity downloads the file, compares its signature with
 * the installed package's and opens the installer only when the two match.
 */
package com.huawei.ccp.mobile.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.AppTestBase;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.service.UpdateService;
import com.huawei.ccp.mobile.tv.utils.IPreferences;
import com.huawei.ccp.mobile.tv.utils.SharedPreferencesUtil;
import com.huawei.ccp.mobile.tv.weight.DonutProgress;
import com.huawei.mcloud.edm.EDMCacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuAndUpdateTest extends AppTestBase {
    /**
     * Stays null in tests that never call tvScreen; closeScreen skips those.
     */
    private ActivityController<TVPreviewActivity> tv;

    private TVPreviewActivity tvScreen() {
        signedIn(IPreferences.COUNTRY_CHINA, "tok-cn", "key-cn", "P-CN");
        tv = Robolectric.buildActivity(TVPreviewActivity.class).setup();
        return tv.get();
    }

    @After
    public void closeScreen() {
        if (tv != null) {
            // Runs the remaining lifecycle steps so the screen does not stay alive into the next
            // test.
            tv.pause().stop().destroy();
        }
    }

    private View press(TVPreviewActivity a, int keyCode) {
        // onKeyDown is called directly rather than through view dispatch.
        a.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Any work the key handler posted has run before the latest popup is read.
        ShadowLooper.idleMainLooper();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Fails at once if the key opened no popup.
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** MENU opens the popup; about shows the version, exit asks first, log off clears the session. */
    @Test
    public void menuAboutExitAndLogOff() throws Exception {
        TVPreviewActivity a = tvScreen();
        press(a, KeyEvent.KEYCODE_MENU).findViewById(R.id.ibv_about).performClick();
        // Robolectric records started activities but does not launch them, so the returned intent
        // is used to build the about screen by hand.
        Intent about = waitStarted(AboutAppActivity.class.getName());
        AboutAppActivity aboutScreen = Robolectric.buildActivity(AboutAppActivity.class, about).setup().get();
        // The version shown here, 2.1.0, is the installed version that the update test below
        // compares against.
        assertEquals("CCP TV APP 2.1.0", text(aboutScreen.getWindow().getDecorView(), R.id.tv_version));

        View pop = press(a, KeyEvent.KEYCODE_MENU);
        // Logout reuses the same popup: ll_logout becomes visible and ll_menu is hidden, instead
        // of a new window opening.
        pop.findViewById(R.id.ibv_logout).performClick();
        assertEquals(a.getString(R.string.logout_title), text(pop, R.id.tv_logout_title));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_logout).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.ll_menu).getVisibility());
        // Navigate only closes the popup; the screen keeps running.
        pop.findViewById(R.id.ibv_navigate).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertFalse(a.isFinishing());

        // Turning auto-login on first lets the last assertion show that logoff turns it off.
        IPreferences.setAutoLogin(true);
        pop = press(a, KeyEvent.KEYCODE_MENU);
        pop.findViewById(R.id.ibv_logoff).performClick();
        assertEquals(a.getString(R.string.logoff_title), text(pop, R.id.tv_logout_title));
        // The positive button confirms the logoff that the popup asked about.
        pop.findViewById(R.id.ibv_positive).performClick();
        waitStarted(LoginActivity.class.getName());
        assertTrue(a.isFinishing());
        assertEquals("", IPreferences.getUserToken());
        assertFalse(IPreferences.isAutoLogin());
    }

    /** The server's check says "latest" or "new version X"; store type "0" goes through UpdateService. */
    @Test
    public void updateCheckShowsVersionOrOpensUpdate() throws Exception {
        TVPreviewActivity a = tvScreen();
        TextView shown = a.findViewById(R.id.tv_noupdate);
        // A release of version 2.1.0, equal to the installed one, must produce the no-update
        // message.
        Files.write(new File(store, "release.json").toPath(),
                "{\"type\":\"1\",\"version\":\"2.1.0\",\"file\":\"ShopTV-2.2.0.apk\"}".getBytes(StandardCharsets.UTF_8));
        press(a, KeyEvent.KEYCODE_MENU).findViewById(R.id.ibv_update).performClick();
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.nocheck_update), shown.getText().toString());

        // Version 2.2.0 is newer, so the text names it and store type "0" is saved for the next
        // press.
        Files.write(new File(store, "release.json").toPath(),
                "{\"type\":\"0\",\"version\":\"2.2.0\",\"file\":\"ShopTV-2.2.0.apk\"}".getBytes(StandardCharsets.UTF_8));
        press(a, KeyEvent.KEYCODE_MENU).findViewById(R.id.ibv_update).performClick();
        waitFor(() -> shown.getText().toString().contains("2.2.0"));
        assertEquals("New version 2.2.0 found, updating", shown.getText().toString());
        assertEquals("0", IPreferences.getAppStore());

        // With type "0" already stored, this press starts UpdateService.
        press(a, KeyEvent.KEYCODE_MENU).findViewById(R.id.ibv_update).performClick();
        Intent check = shadowOf(app).getNextStartedService();
        // Started services are drained in order until the UpdateService intent is found; those
        // started earlier by the screen are skipped.
        while (check.getComponent() == null || !UpdateService.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf(app).getNextStartedService(); // the EDM downloads of the screen come first
        }
        // Robolectric does not run started services, so the service is built and given start
        // command id 1 here.
        Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
        waitStarted(UpdateActivity.class.getName());
        // The finish happens off the main thread, so this polls instead of asserting once.
        waitFor(a::isFinishing); // the event arrives on the service's thread
    }

    /** UpdateActivity downloads the release with the ring, then opens the installer on it if it is signed alike. */
    @Test
    public void updateDownloadsThenOpensInstaller() throws Exception {
        // The service is started directly with check_type 0, with no screen involved.
        Robolectric.buildService(UpdateService.class, new Intent().putExtra("check_type", 0)).create().startCommand(0, 1);
        // Waits until the service has stored a non-empty download URL under "downLoadUrl_".
        waitFor(() -> !SharedPreferencesUtil.read("downLoadUrl_", "").isEmpty());
        // a device's package is signed; the activity compares the release's signature with it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // The downloaded archive at the cache path is given signature bytes different from the
        // installed package's.
        PackageInfo release = new PackageInfo();
        release.signatures = new Signature[]{new Signature(new byte[]{4, 5, 6})};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(EDMCacheUtils.getApkFilePath(app) + "ShopTV.apk", release);

        UpdateActivity other = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // The download ends when the ring reaches 100.
        waitFor(() -> ((DonutProgress) other.findViewById(R.id.update_donutProgress)).getProgress() == 100);
        // About a second of real waiting, idling the looper each round, gives the post-download
        // signature check time to run.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull("a release signed otherwise is not installed", shadowOf(app).getNextStartedActivity());

        // The same bytes as the installed package, so this time the installer must open.
        release = new PackageInfo();
        release.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(EDMCacheUtils.getApkFilePath(app) + "ShopTV.apk", release);
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // The installer intent carries the archive MIME type and points at the downloaded file.
        Intent install = waitStarted(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("ShopTV.apk", apk.getName());
        // The file holds the release body served from the store.
        assertEquals("release 2.2.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        DonutProgress ring = a.findViewById(R.id.update_donutProgress);
        waitFor(() -> ring.getProgress() == 100);
        assertEquals("100%", ring.getText());
    }
}
