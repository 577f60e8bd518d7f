package com.valsafen.db.main.my.MyWinRecord;

import static com.valsafen.db.main.MyFragmentTest.loggedIn;
import static com.valsafen.db.main.my.MyRecordActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MyWinRecordActivityTest {

    private final State.Win win = new State.Win();
    private final State.Buy[] buys = {new State.Buy(), new State.Buy()};

    @Before
    public void setUp() {
        Net.server();
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
    }

    @Test
    public void listsOnlyTheIssuesTheUserWonAndOpensOne() {
        loggedIn("me1wins", 0);
        State state = Net.server().state();
        State.Win other = state.wins.get(0);
        win.goodsId = 201;
        win.issue = state.good(201).issue - 1;
        win.userId = DefPublic.UserInfo.userId;
        win.winUserCode = 10000009;
        win.openTime = System.currentTimeMillis() - 60_000;
        state.wins.add(win);
        State.Win[] drawn = {win, other};
        for (int i = 0; i < buys.length; i++) {
            buys[i].userId = DefPublic.UserInfo.userId;
            buys[i].goodsId = drawn[i].goodsId;
            buys[i].issue = drawn[i].issue;
            buys[i].count = 5;
            buys[i].time = drawn[i].openTime - 120_000;
            state.buys.add(buys[i]);
        }

        MyWinRecordActivity act = Robolectric.buildActivity(MyWinRecordActivity.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.myWinFreshView);
        Net.waitUntil(() -> rows(list).size() == 1);
        assertEquals(win.goodsId, rows(list).get(0).goodsId);
        assertEquals(win.winUserCode, rows(list).get(0).winUserCode);

        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ProductDeitActivty.class.getName(), next.getComponent().getClassName());
        assertEquals(win.issue, next.getIntExtra("issue", 0));
    }
}
