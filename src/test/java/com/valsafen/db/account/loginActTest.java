/*
 * Tests loginAct's password and QQ sign-in against the server state. setUp adds a uniquely named
 * user and opens the Activity with no logged-in user. tearDown clears the QQ test user, so a later
 * QQ click finds none. Results are checked through DefPublic.UserInfo, the server's tokens,
 * LDPreferences and the text of the last toast.
 */
package com.valsafen.db.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import backend.State;
import backend.StubServer;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.Net;

import widget.MyEdit2;

@RunWith(RobolectricTestRunner.class)
public class loginActTest {
    private StubServer server;
    private State.User user;
    private loginAct act;

    @Before
    public void setUp() {
        server = Net.server();
        DefPublic.UserInfo = null;
        user = new State.User();
        // nanoTime gives each test its own user name in the shared server state.
        user.username = "login" + System.nanoTime();
        user.password = "right1";
        server.state().addUser(user);
        act = Robolectric.buildActivity(loginAct.class).setup().get();
    }

    @After
    public void tearDown() {
        // Without this reset, qqLoginWithoutAUserFails would depend on which test ran before it.
        ShareSDK.setTestUser(QQ.NAME, null, null, null, null, null);
    }

    private void login(String name, String password) {
        ((MyEdit2) act.findViewById(R.id.loginName)).setText(name);
        ((MyEdit2) act.findViewById(R.id.password)).setText(password);
        act.findViewById(R.id.bt_login).performClick();
    }

    /** The text of the last Tools.myToast (icon + text). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast's view is a group whose child at index 1 holds the text; a null result means
        // no toast has been shown yet, so the waits below keep polling.
        return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(1)).getText().toString();
    }

    @Test
    public void goodPasswordLogsInAndKeepsTheLogin() {
        login(user.username, "right1");
        Net.waitUntil(() -> DefPublic.UserInfo != null);

        assertEquals(user.userId, DefPublic.UserInfo.userId);
        assertTrue(server.state().tokens.containsKey(DefPublic.UserInfo.token));
        LDPreferences ldp = new LDPreferences(act);
        // 1001 is the login type stored for a name-and-password login, while the QQ test expects
        // 1002.
        assertEquals(1001, ldp.getLoginType());
        assertEquals(user.username, ldp.getUserName());
        assertEquals("right1", ldp.getEncryptPswd());
        // A good login finishes the Activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        login(user.username, "wrong1");
        Net.waitUntil(() -> lastToast() != null);

        // The refusal leaves no user set, and the Activity stays open for another try.
        assertEquals("用户名或密码错误", lastToast());
        assertNull(DefPublic.UserInfo);
        assertFalse(act.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefused() {
        login(user.username, "");
        Net.waitUntil(() -> lastToast() != null);

        // An empty password gets a different message from a wrong one.
        assertEquals("请输入用户名和密码", lastToast());
        assertNull(DefPublic.UserInfo);
    }

    @Test
    public void qqLoginSignsInThroughOpenLoginAndAgainAtTheNextStart() {
        // The nanoTime suffix gives a new QQ id on each run; the name set here is what
        // UserInfo.username must show.
        ShareSDK.setTestUser(QQ.NAME, "qq-" + System.nanoTime(), "QQ小王", null, "qq-token", "男");

        act.findViewById(R.id.rl_qq).performClick();
        Net.waitUntil(() -> DefPublic.UserInfo != null && act.isFinishing());

        assertEquals("QQ小王", DefPublic.UserInfo.username);
        assertEquals(1002, new LDPreferences(act).getLoginType());

        // The user id and token are kept, then UserInfo is cleared and MainActivity is started, as
        // at the next start.
        String userId = DefPublic.UserInfo.userId, token = DefPublic.UserInfo.token;
        DefPublic.UserInfo = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // A refused /openLogin would bring back the cached login, with its old token.
        Net.waitUntil(() -> DefPublic.UserInfo != null && !token.equals(DefPublic.UserInfo.token));
        // The same user id with a new token shows that the next start signed in again as that QQ
        // user.
        assertEquals(userId, DefPublic.UserInfo.userId);
    }

    @Test
    public void qqLoginWithoutAUserFails() {
        // With no QQ test user set, authorisation fails and no user is stored.
        act.findViewById(R.id.rl_qq).performClick();
        Net.waitUntil(() -> lastToast() != null);

        assertEquals("授权失败", lastToast());
        assertNull(DefPublic.UserInfo);
    }

    @Test
    public void opensRegisterAndFindPassword() {
        act.findViewById(R.id.bt_reg).performClick();
        // The clicks only start the next Activity, so the class name in the started intent's
        // component is what gets compared.
        assertEquals(regAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.findViewById(R.id.bt_findpwd).performClick();
        assertEquals(findPasswordAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
