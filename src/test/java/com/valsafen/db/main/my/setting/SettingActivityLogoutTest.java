/*
 * Checks that logging out from SettingActivity undoes a real login. setUp registers a user with a
 * unique name on the shared server, signs in through loginAct's form and waits until
 * DefPublic.UserInfo is set. The test clicks the close row and waits for the activity to finish.
 * It then checks the in-memory user, the stored login type, the server's token table and the
 * logout broadcast sent to the application.
 */
package com.valsafen.db.main.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import backend.State;
import backend.StubServer;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

import widget.MyEdit2;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityLogoutTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Net.server();
        DefPublic.UserInfo = null;
        State.User user = new State.User();
        // nanoTime keeps the name unique among tests that share one server state.
        user.username = "logout" + System.nanoTime();
        user.password = "pass12";
        server.state().addUser(user);
        loginAct login = Robolectric.buildActivity(loginAct.class).setup().get();
        ((MyEdit2) login.findViewById(R.id.loginName)).setText(user.username);
        ((MyEdit2) login.findViewById(R.id.password)).setText("pass12");
        login.findViewById(R.id.bt_login).performClick();
        // Login completes asynchronously; UserInfo is set only once the reply has been handled.
        Net.waitUntil(() -> DefPublic.UserInfo != null);
    }

    @Test
    public void logoutClearsTheLoginAndTellsTheApp() {
        // Saved before logout, because logging out clears UserInfo.
        String token = DefPublic.UserInfo.token;
        SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();

        act.findViewById(R.id.close).performClick();
        Net.waitUntil(act::isFinishing);

        assertNull(DefPublic.UserInfo);
        assertEquals(0, new LDPreferences(act).getLoginType());
        // The server must have dropped the token too, not only the app.
        assertFalse(server.state().tokens.containsKey(token));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> DefPublic.BROADCAST_LOGINOUT.equals(i.getAction())));
    }
}
