package com.valsafen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import Model.duobao.goodsList;
import Model.my.userLogin;

import backend.State;

import cache.preferences.DefPublic;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Net.waitUntil(() -> !app.mWinInfoBroadcast.isEmpty());

        assertNotNull(app.mWinInfoBroadcast.get(0).winUserName);
    }

    @Test
    public void keepsTheLoginAliveWhileThereIsOne() {
        State state = Net.server().state();
        State.User user = state.users.get(0);
        DefPublic.UserInfo = new userLogin();
        DefPublic.UserInfo.token = state.login(user);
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

        app.mBillList = null;
        app.onCreate();

        assertEquals(1, app.getBillListSize());
        assertEquals(true, app.haveBillListItem(101));
    }
}
