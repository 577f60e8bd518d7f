package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.userBuyItem;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.HomeRoutes;
import backend.State;
import backend.StubServer;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.main.HomeTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Net.server();
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
    }

    @Test
    public void withoutALoginItAsksForOne() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = HomeTabs.openHomePage(act, 3).getView();
        View empty = page.findViewById(R.id.swipeRefreshLayoutEmptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.findViewById(R.id.btn).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(loginAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void listsThePurchasesOfTheLoggedInUser() {
        State state = server.state();
        State.User user = new State.User();
        user.username = "records" + System.nanoTime();
        user.password = "pw-records";
        state.addUser(user);
        State.Good good = state.good(101);
        State.Buy buy = new State.Buy();
        buy.goodsId = good.goodsId;
        buy.issue = good.issue;
        buy.userId = user.userId;
        buy.count = 3;
        buy.time = System.currentTimeMillis();
        for (int i = 0; i < buy.count; i++) {
            buy.codes.add(HomeRoutes.FIRST_CODE + good.buySum - good.leftCount + i);
        }
        good.leftCount -= buy.count;
        state.buys.add(buy);
        LDPreferences ldp = new LDPreferences(RuntimeEnvironment.getApplication());
        ldp.setLoginType(1001);
        ldp.setUserName(user.username);
        ldp.setEncryptPswd(user.password);

        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Net.waitUntil(() -> DefPublic.UserInfo != null);
        ListView list = HomeTabs.openHomePage(act, 3).getView().findViewById(R.id.recordFreshView);

        Net.waitUntil(() -> !HomeTabs.items(list, userBuyItem.class).isEmpty());
        userBuyItem item = HomeTabs.items(list, userBuyItem.class).get(0);
        assertEquals(good.title, item.title);
        assertEquals(3, item.userJoinSum);
    }
}
