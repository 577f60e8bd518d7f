package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsRecordList;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.HomeRoutes;
import backend.State;
import backend.StubServer;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

import widget.Countdown.CountdownView;

@RunWith(RobolectricTestRunner.class)
public class BingoFragmentTest {

    private static goodsRecordList row(ListView list, int goodsId, int issue) {
        for (goodsRecordList item : HomeTabs.items(list, goodsRecordList.class)) {
            if (item.goodsId == goodsId && item.issue == issue) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void aSoldOutIssueCountsDownThenShowsItsWinner() throws InterruptedException {
        StubServer server = Net.server();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        State state = server.state();
        State.User buyer = new State.User();
        buyer.username = "buyer" + System.nanoTime();
        state.addUser(buyer);
        State.Good good = state.good(202);
        int issue = 1;
        State.Buy buy = new State.Buy();
        buy.goodsId = good.goodsId;
        buy.issue = issue;
        buy.userId = buyer.userId;
        buy.count = good.buySum;
        buy.time = System.currentTimeMillis();
        for (int i = 0; i < good.buySum; i++) {
            buy.codes.add(HomeRoutes.FIRST_CODE + i);
        }
        state.buys.add(buy);
        State.Opening opening = new State.Opening();
        opening.goodsId = good.goodsId;
        opening.issue = issue;
        opening.openTime = System.currentTimeMillis() + 3000;
        state.openings.add(opening);

        ListView list = HomeTabs.openHomePage(act, 2).getView().findViewById(R.id.bingoFreshView);
        Net.waitUntil(() -> row(list, good.goodsId, issue) != null);
        assertEquals(2, row(list, good.goodsId, issue).status);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CountdownView time = null;
        for (View v : HomeTabs.all(list, R.id.time)) {
            if (v.getVisibility() == View.VISIBLE && ((CountdownView) v).getObj() == row(list, good.goodsId, issue)) {
                time = (CountdownView) v;
            }
        }
        assertNotNull(time);
        String shown = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotEquals(shown, time.getText().toString());

        while (System.currentTimeMillis() < opening.openTime) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Net.waitUntil(() -> row(list, good.goodsId, issue).status == 4);
        assertEquals(buyer.username, row(list, good.goodsId, issue).winUserName);
    }
}
