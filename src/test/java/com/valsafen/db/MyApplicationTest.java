/*
 * Checks MyApplication under Robolectric in four ways: background requests fill the win broadcast,
 * a login is kept alive, the bill list is cached across a fresh onCreate, and progress dialogs
 * replace one another. setUp calls Net.server() before taking the application object, and each
 * test then reads or sets that shared application's public fields.
 */
package com.valsafen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;
import Model.my.userLogin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import backend.State;

import cache.preferences.DefPublic;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private MyApplication app;

    @Before
    public void setUp() {
        Net.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void pollFillsTheWinBroadcastFromTheServer() {
        // The test takes no action here, so the list can only fill through the application's own
        // requests to the server; the wait holds until the first entry appears.
        Net.waitUntil(() -> !app.mWinInfoBroadcast.isEmpty());

        assertNotNull(app.mWinInfoBroadcast.get(0).winUserName);
    }

    @Test
    public void keepsTheLoginAliveWhileThereIsOne() {
        State state = Net.server().state();
        State.User user = state.users.get(0);
        DefPublic.UserInfo = new userLogin();
        // The token comes from the server state's login for the seeded user, so the server can
        // match later keep-alive calls to that user.
        DefPublic.UserInfo.token = state.login(user);
        // isLoginKeep is cleared before waiting, and the test passes once user.keptAt moves past
        // the value taken just before.
        DefPublic.isLoginKeep = false;
        long before = user.keptAt;

        Net.waitUntil(() -> user.keptAt > before);
    }

    @Test
    public void billListSurvivesARestart() {
        goodsList goods = new goodsList();
        goods.goodsId = 101;
        app.mBillList.add(goods);
        app.cacheBillListCache();

        // Dropping the in-memory list and running onCreate again means the size and item checks
        // depend on what cacheBillListCache wrote, not on the old list object.
        app.mBillList = null;
        app.onCreate();

        assertEquals(1, app.getBillListSize());
        assertEquals(true, app.haveBillListItem(101));
    }

    @Test
    public void aProgressDialogOpenedOverAnotherReplacesItAndBothClose() {
        app.openProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        Dialog first = ShadowDialog.getLatestDialog();
        app.openProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        app.closeProgressDialog();
        // Ten milliseconds on the main looper lets any posted dismissal run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // The first dialog must be closed too, although closeProgressDialog was called only once,
        // after the second dialog had opened.
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
