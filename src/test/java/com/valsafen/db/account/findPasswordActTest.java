/*
 * Drives findPasswordAct through its three steps against the server state: ask for a code for the
 * phone, submit the code, then set a new password. setUp adds a fresh user to reset, and the test
 * checks that the reset ends logged in as that user with the new password stored.
 */
package com.valsafen.db.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import backend.State;
import backend.StubServer;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

import widget.MyEdit;

@RunWith(RobolectricTestRunner.class)
public class findPasswordActTest {
    private StubServer server;
    private State.User user;

    @Before
    public void setUp() {
        server = Net.server();
        DefPublic.UserInfo = null;
        user = new State.User();
        // The phone is 137 followed by eight zero-padded digits of nanoTime mod 100,000,000, so
        // each run adds a new number; for example, a remainder of 4521 gives 13700004521.
        user.mobile = "137" + String.format("%08d", System.nanoTime() % 100_000_000L);
        user.username = "reset" + user.mobile;
        user.password = "old123";
        server.state().addUser(user);
    }

    @Test
    public void resetThenLoggedInWithTheNewPassword() {
        findPasswordAct act = Robolectric.buildActivity(findPasswordAct.class).setup().get();
        ((MyEdit) act.findViewById(R.id.reg_phone)).setText(user.mobile);
        act.findViewById(R.id.reg_bt_code2).performClick();
        // The code is read from the server state's verCodes under the phone once it has been
        // stored there.
        Net.waitUntil(() -> server.state().verCodes.containsKey(user.mobile));
        ((MyEdit) act.findViewById(R.id.reg_code)).setText(server.state().verCodes.get(user.mobile));
        act.findViewById(R.id.step_bt2).performClick();
        // rl_2 becoming visible marks the code as accepted; the password fields are filled only
        // after that.
        Net.waitUntil(() -> act.findViewById(R.id.rl_2).getVisibility() == View.VISIBLE);

        ((MyEdit) act.findViewById(R.id.set_pwd)).setText("new456");
        ((MyEdit) act.findViewById(R.id.ret_pwd)).setText("new456");
        act.findViewById(R.id.reg_ok2).performClick();
        Net.waitUntil(() -> act.findViewById(R.id.rl_3).getVisibility() == View.VISIBLE);

        assertEquals(user.userId, DefPublic.UserInfo.userId);
        // The stored password is read back through LDPreferences.
        assertEquals("new456", new LDPreferences(act).getEncryptPswd());
    }
}
