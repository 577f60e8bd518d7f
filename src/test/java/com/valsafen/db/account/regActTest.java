/*
 * Tests regAct's sign-up against the server state. requestCode types a fresh phone and reads the
 * code the server stored for it. submit fills in the code and password and clicks the submit
 * button after checking that it is visible. The tests cover a plain registration, a registration
 * started from loginAct after a logout, a wrong code and the terms link.
 */
package com.valsafen.db.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import backend.StubServer;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.Net;

import widget.MyEdit;

@RunWith(RobolectricTestRunner.class)
public class regActTest {
    private StubServer server;
    private regAct act;
    private String phone;

    @Before
    public void setUp() {
        server = Net.server();
        DefPublic.UserInfo = null;
        // 139 plus eight zero-padded digits of nanoTime mod 100,000,000 gives each test an unused
        // number.
        phone = "139" + String.format("%08d", System.nanoTime() % 100_000_000L);
        act = Robolectric.buildActivity(regAct.class).setup().get();
    }

    /** Types the phone and asks for a code; returns the code the stand-in sent to it. */
    private String requestCode() {
        ((MyEdit) act.findViewById(R.id.reg_phone)).setText(phone);
        act.findViewById(R.id.reg_bt_code2).performClick();
        Net.waitUntil(() -> server.state().verCodes.containsKey(phone));
        return server.state().verCodes.get(phone);
    }

    private void submit(String code, String password) {
        ((MyEdit) act.findViewById(R.id.reg_code)).setText(code);
        ((MyEdit) act.findViewById(R.id.reg_pwd)).setText(password);
        // Asserting visibility first makes a hidden submit button fail here, rather than as a
        // reply that never comes.
        assertEquals(View.VISIBLE, act.findViewById(R.id.reg_bt2).getVisibility());
        act.findViewById(R.id.reg_bt2).performClick();
    }

    @Test
    public void registersThenIsLoggedIn() {
        submit(requestCode(), "secret1");
        Net.waitUntil(() -> DefPublic.UserInfo != null);

        // The new account's mobile is the typed phone, and its token is known to the server.
        assertEquals(phone, DefPublic.UserInfo.mobile);
        assertTrue(server.state().tokens.containsKey(DefPublic.UserInfo.token));
        assertTrue(act.isFinishing());
    }

    @Test
    public void aRegistrationAfterALogoutClosesTheLoginAndLogsInAtTheNextStart() {
        // As a start after a logout leaves them.
        new LDPreferences(act).setLoginType(0);
        // The stored login type and the in-memory one are both set to 0.
        DefPublic.LOGIN_TYPE = 0;
        loginAct login = Robolectric.buildActivity(loginAct.class).setup().get();
        login.findViewById(R.id.bt_reg).performClick();
        // The intent from loginAct to regAct is kept so that a result can be delivered back to
        // loginAct later.
        Intent toReg = shadowOf(login).getNextStartedActivity();

        submit(requestCode(), "secret1");
        Net.waitUntil(() -> DefPublic.UserInfo != null);
        // loginAct gets RESULT_CANCELED for that request after the registration has logged in, and
        // it must finish anyway.
        shadowOf(login).receiveResult(toReg, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());

        // UserInfo is cleared and MainActivity is started as at the next start; the wait ends only
        // when the login is restored, and the check ties it to the registered phone.
        DefPublic.UserInfo = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Net.waitUntil(() -> DefPublic.UserInfo != null);
        assertEquals(phone, DefPublic.UserInfo.mobile);
    }

    @Test
    public void anotherCodeIsRefused() {
        String code = requestCode();
        // This picks a six-digit code that surely differs from the real one: 000000, or 111111
        // when 000000 is the real code.
        submit(code.equals("000000") ? "111111" : "000000", "secret1");
        // The wait ends only on the wrong-code message, not on any toast.
        Net.waitUntil(() -> ShadowToast.getLatestToast() != null && toastText().equals("验证码错误"));

        assertNull(DefPublic.UserInfo);
    }

    @Test
    public void termsOpenTheAgreementPage() {
        act.findViewById(R.id.protoced).performClick();

        assertEquals(SettingNormalHtml5Activity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Unlike loginActTest's helper, this one assumes a toast exists, so the caller checks for
        // null first.
        return ((TextView) ((ViewGroup) toast.getView()).getChildAt(1)).getText().toString();
    }
}
