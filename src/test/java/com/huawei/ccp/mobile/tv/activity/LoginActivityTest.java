/*
 * Tests that drive LoginActivity through its own widgets. typed builds the screen, enters an
 * account, clicks a country radio button and then the login button. A known account must save the
 * country, session token, key, partner code, repair style and auto-login flag, then start
 * LoadingActivity and finish. A saved account with auto-login on must log in during setup with no
 * clicks. A blank or refused account must show a message, hide the progress bar, start nothing and
 * leave the token empty.
 */
package com.huawei.ccp.mobile.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.AppTestBase;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.utils.IPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    /**
     * `country` is the view id of a radio button, such as R.id.rb_germany, not a country code from
     * IPreferences.
     */
    private LoginActivity typed(String account, int country) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        // The country is clicked before login so that the request carries it.
        a.findViewById(country).performClick();
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /** A known account is saved with its session and the loading screen opens. */
    @Test
    public void loginSavesUserAndOpensLoading() throws Exception {
        LoginActivity a = typed("de.user", R.id.rb_germany);
        waitStarted(LoadingActivity.class.getName());
        assertEquals(IPreferences.COUNTRY_GERMANY, IPreferences.getCountry());
        // isChangeCountry reads true after choosing Germany here.
        assertTrue(IPreferences.isChangeCountry());
        assertEquals("de.user", IPreferences.getW3Account());
        assertEquals("tok-de", IPreferences.getUserToken());
        assertEquals("key-de", IPreferences.getKey());
        assertEquals("P-DE", IPreferences.getPartnerCode());
        // The repair style is never typed, so "2" comes from the login answer for this account.
        assertEquals("2", IPreferences.getRepairStyle());
        assertTrue(IPreferences.isAutoLogin());
        assertTrue(a.isFinishing());
    }

    /** A saved account with auto-login on logs in by itself at start. */
    @Test
    public void savedAccountLogsInAtStart() throws Exception {
        // No button is clicked in this test; the stored account and the auto-login flag alone must
        // trigger the login during setup.
        IPreferences.saveW3Account("cn.user");
        IPreferences.setAutoLogin(true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitStarted(LoadingActivity.class.getName());
        assertEquals("tok-cn", IPreferences.getUserToken());
        // China is expected even though no radio button was clicked.
        assertEquals(IPreferences.COUNTRY_CHINA, IPreferences.getCountry());
    }

    /** An empty account sends nothing; a refused one shows the back end's message and saves nothing. */
    @Test
    public void emptyAndRefusedAccountsShowAMessage() throws Exception {
        // Two spaces count as empty, so the account is trimmed before the check and no request is
        // sent.
        LoginActivity a = typed("  ", R.id.rb_china);
        // Idling runs the posted work that sets the message and shows the toast.
        ShadowLooper.idleMainLooper();
        TextView msg = a.findViewById(R.id.tv_login_msg);
        assertEquals(a.getString(R.string.login_account_empty), msg.getText().toString());
        assertEquals(a.getString(R.string.login_account_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.pb_login).getVisibility());

        a.findViewById(R.id.rb_singapore).performClick();
        ((EditText) a.findViewById(R.id.et_account)).setText("nobody");
        a.findViewById(R.id.btn_login).performClick();
        // The refusal text comes from the back end and names the account typed.
        waitFor(() -> msg.getText().toString().contains("nobody is not known"));
        assertEquals(View.GONE, a.findViewById(R.id.pb_login).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The token stays the empty string: nothing from the refused login is saved.
        assertEquals("", IPreferences.getUserToken());
        // The country clicked before the refused login is still stored, so the choice is saved
        // apart from the login result.
        assertEquals(IPreferences.COUNTRY_SINGAPORE, IPreferences.getCountry());
    }
}
