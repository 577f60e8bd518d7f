package com.valsafen.db.main.my;

import static com.valsafen.db.main.MyFragmentTest.loggedIn;
import static org.junit.Assert.assertEquals;

import Model.duobao.userBuyItem;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.my.MyRecord.AllFragment;
import com.valsafen.db.main.my.MyRecord.OverFragment;
import com.valsafen.db.main.my.MyRecord.ProgressFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MyRecordActivityTest {

    @Before
    public void setUp() {
        Net.server();
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
    }

    private void buy(String userId, int goodsId, int issue, int count, long time) {
        State.Buy b = new State.Buy();
        b.userId = userId;
        b.goodsId = goodsId;
        b.issue = issue;
        b.count = count;
        b.time = time;
        Net.server().state().buys.add(b);
    }

    @Test
    public void recordsSplitIntoInProgressAndDrawn() {
        loggedIn("me1records", 0);
        State state = Net.server().state();
        State.Good onSale = state.good(101);
        State.Win drawn = state.wins.get(0);
        buy(DefPublic.UserInfo.userId, onSale.goodsId, onSale.issue, 3, System.currentTimeMillis());
        buy(DefPublic.UserInfo.userId, drawn.goodsId, drawn.issue, 2, drawn.openTime - 60_000);

        MyRecordActivity act = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        ListView progress = list(act, ProgressFragment.class);
        ListView over = list(act, OverFragment.class);
        Net.waitUntil(() -> rows(progress).size() == 1 && rows(over).size() == 1);

        assertEquals(onSale.goodsId, rows(progress).get(0).goodsId);
        assertEquals(3, rows(progress).get(0).userJoinSum);
        assertEquals(drawn.goodsId, rows(over).get(0).goodsId);
        assertEquals(drawn.issue, rows(over).get(0).issue);
        assertEquals(4, rows(over).get(0).status);

        act.findViewById(R.id.rec_tab3).performClick();
        ListView all = list(act, AllFragment.class);
        Net.waitUntil(() -> rows(all).size() == 2);
    }

    public static ListView list(MyRecordActivity act, Class<? extends Fragment> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.progressFreshView);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static List<userBuyItem> rows(ListView list) {
        List<userBuyItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof userBuyItem) {
                rows.add((userBuyItem) list.getItemAtPosition(i));
            }
        }
        return rows;
    }
}
