/*
 * Robolectric tests for the fourth main tab (MyFragment): the user's name and balance, which
 * activity each entry starts with and without a login, the URLs handed to the HTML5 pages, a
 * failing /baseInfo call, and a logout that lands while the user info is still loading. setUp
 * clears the static DefPublic user fields and the saved user name so that each test starts logged
 * out. loggedIn adds a user to Net.server()'s state, saves the login type, name and password in
 * LDPreferences, builds MainActivity and waits until DefPublic.UserInfo carries that name. The
 * fragment and text helpers come from WinFragmentTest.
 */
package com.valsafen.db.main;

import static com.valsafen.db.main.WinFragmentTest.fragment;
import static com.valsafen.db.main.WinFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Fail;
import backend.State;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.main.my.MyAddressActivity;
import com.valsafen.db.main.my.MyBalanceRecordFragment;
import com.valsafen.db.main.my.MyCheckInActivity;
import com.valsafen.db.main.my.MyMoneyActivity;
import com.valsafen.db.main.my.MyPointHtml5Activity;
import com.valsafen.db.main.my.MyRecordActivity;
import com.valsafen.db.main.my.MyWinRecord.MyWinRecordActivity;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Before
    public void setUp() {
        Net.server();
        // These are static fields that outlive a single test in the same JVM, so clearing them
        // here keeps one test's login from carrying into the next.
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
        // Only tests that call loggedIn put a user name back, so the others build MainActivity
        // with an empty saved name.
        new LDPreferences(RuntimeEnvironment.getApplication()).setUserName("");
    }

    /** Registers a user in the stand-in and lets MainActivity log in with the saved name, as at app start. */
    public static MainActivity loggedIn(String name, float money) {
        State.User u = new State.User();
        u.username = name;
        // The password is derived from the name, for example "pwme1tab". The same string is saved
        // below as the encrypted password, so the saved password and the server's password match.
        u.password = "pw" + name;
        u.drawMoney = money;
        Net.server().state().addUser(u);
        LDPreferences ldp = new LDPreferences(RuntimeEnvironment.getApplication());
        ldp.setLoginType(1001);
        ldp.setUserName(name);
        ldp.setEncryptPswd(u.password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The helper returns only after the login has answered. Checking the name as well guards
        // against a leftover UserInfo that belongs to another user.
        Net.waitUntil(() -> DefPublic.UserInfo != null && name.equals(DefPublic.UserInfo.username));
        return main;
    }

    @Test
    public void meTabShowsTheLoggedInUsersNameAndBalance() {
        MainActivity main = loggedIn("me1tab", 42.5f);
        main.findViewById(R.id.main_tab4).performClick();
        View tab = fragment(main, MyFragment.class).getView();
        // The test waits for both labels before the exact asserts, so a label that still shows an
        // earlier value cannot fail them.
        Net.waitUntil(() -> text(tab, R.id.username1).equals("me1tab") && text(tab, R.id.donotDrawMoney).contains("42.5"));

        assertEquals("余额: 42.5夺呗币", text(tab, R.id.donotDrawMoney));
        // A logged-in user shows login and hides loginout. The no-login test checks the reverse.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.loginout).getVisibility());
    }

    @Test
    public void meTabEntriesOpenTheirScreensOnceLoggedIn() {
        MainActivity main = loggedIn("me1entries", 0);
        main.findViewById(R.id.main_tab4).performClick();
        View tab = fragment(main, MyFragment.class).getView();
        // ids and screens are parallel arrays: index i pairs a clicked view with the class name of
        // the activity it must start. For example, recharge is paired with
        // MyBalanceRecordFragment.
        int[] ids = {R.id.buyRecord, R.id.winRecord, R.id.money, R.id.recharge, R.id.addr, R.id.check};
        Class<?>[] screens = {MyRecordActivity.class, MyWinRecordActivity.class, MyMoneyActivity.class,
                MyBalanceRecordFragment.class, MyAddressActivity.class, MyCheckInActivity.class};
        // This drops activities started while the screen was being built, so each
        // getNextStartedActivity below returns the one started by the matching click.
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutLoginTheGatedEntriesAskForLogin() {
        // No loggedIn call here, so the logged-out state from setUp still holds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab4).performClick();
        View tab = fragment(main, MyFragment.class).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loginout).getVisibility());
        // Each of these four clicks must start loginAct instead of its own screen.
        for (int id : new int[] {R.id.addr, R.id.check, R.id.recharge, R.id.username2}) {
            tab.findViewById(id).performClick();
            assertEquals(loginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void prizeAndSharePagesGetTheTokenOverHttps() {
        MainActivity main = loggedIn("me1pages", 0);
        main.findViewById(R.id.main_tab4).performClick();
        View tab = fragment(main, MyFragment.class).getView();
        for (int id : new int[] {R.id.bingos, R.id.friend}) {
            tab.findViewById(id).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SettingNormalHtml5Activity.class.getName(), next.getComponent().getClassName());
            // Only the scheme is checked, not the host or any extras beyond url.
            assertTrue(next.getStringExtra("url").startsWith("https://"));
        }
    }

    @Test
    public void pointsOpenWhenTheBaseInfoFailed() {
        // Every /baseInfo request fails from here on, so scoring must still open its page after
        // the base info was never received.
        Net.server().route("/baseInfo", req -> {
            throw new Fail(3, "busy");
        });
        MainActivity main = loggedIn("me1points", 0);
        main.findViewById(R.id.main_tab4).performClick();
        View tab = fragment(main, MyFragment.class).getView();
        Net.waitUntil(() -> text(tab, R.id.username1).equals("me1points"));
        tab.findViewById(R.id.scoring).performClick();
        assertEquals(MyPointHtml5Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLogoutWhileTheUserInfoIsOnItsWayCrashesNothing() {
        MainActivity main = loggedIn("me1logout", 0);
        main.findViewById(R.id.main_tab4).performClick();
        View tab = fragment(main, MyFragment.class).getView();
        Net.waitUntil(() -> text(tab, R.id.username1).equals("me1logout"));
        // The first broadcast switches to another page and the second reports a user-info change.
        // idle runs both, and UserInfo is then cleared as a logout would clear it while the
        // user-info request may still be pending.
        main.sendBroadcast(new Intent(DefPublic.BROADCAST_ACTIVITY_GOTO).putExtra("goto", "flashDataDuoBaoFragment"));
        main.sendBroadcast(new Intent(DefPublic.BROADCAST_USER_DEIT));
        shadowOf(Looper.getMainLooper()).idle();
        DefPublic.UserInfo = null;
        // One second of real time lets a pending network answer arrive, then 2.5 s of looper time
        // runs whatever it posted. The test passes if nothing throws.
        long end = System.currentTimeMillis() + 1000;
        Net.waitUntil(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }
}
