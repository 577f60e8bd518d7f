/*
 * Robolectric tests for BingoFragment, the home page at index 2 that lists issues by status, and
 * for BingoAdapter's countdown. The first test sells out an issue of good 202 to a new buyer with
 * its opening 3 s ahead, then watches the row count down and turn to status 4 with the buyer as
 * winner. The second checks that the next page comes once and that a failed refresh shows the
 * empty view. The third drives BingoAdapter directly with records that are due, still counting, or
 * already drawn. row finds a list item by goodsId and issue, or returns null.
 */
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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.fendarel.BaseRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // nanoTime keeps the name unique against users already in the state.
        buyer.username = "buyer" + System.nanoTime();
        state.addUser(buyer);
        State.Good good = state.good(202);
        int issue = 1;
        State.Buy buy = new State.Buy();
        buy.goodsId = good.goodsId;
        buy.issue = issue;
        buy.userId = buyer.userId;
        // The buy covers every share (buySum), so the issue is sold out. Its codes run
        // consecutively from HomeRoutes.FIRST_CODE.
        buy.count = good.buySum;
        buy.time = System.currentTimeMillis();
        for (int i = 0; i < good.buySum; i++) {
            buy.codes.add(HomeRoutes.FIRST_CODE + i);
        }
        state.buys.add(buy);
        State.Opening opening = new State.Opening();
        opening.goodsId = good.goodsId;
        opening.issue = issue;
        // The opening is 3 s ahead of the real clock, which gives the countdown time to be seen
        // changing.
        opening.openTime = System.currentTimeMillis() + 3000;
        state.openings.add(opening);

        ListView list = HomeTabs.openHomePage(act, 2).getView().findViewById(R.id.bingoFreshView);
        Net.waitUntil(() -> row(list, good.goodsId, issue) != null);
        // Status 2 is the state expected for this sold-out issue before its opening.
        assertEquals(2, row(list, good.goodsId, issue).status);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CountdownView time = null;
        // Rows are recycled, so the test takes the visible time view whose bound object is this
        // exact item. If several match, the last one wins.
        for (View v : HomeTabs.all(list, R.id.time)) {
            if (v.getVisibility() == View.VISIBLE && ((CountdownView) v).getObj() == row(list, good.goodsId, issue)) {
                time = (CountdownView) v;
            }
        }
        assertNotNull(time);
        String shown = time.getText().toString();
        // One second of looper time must change the countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotEquals(shown, time.getText().toString());

        // openTime was set from System.currentTimeMillis, so the test sleeps in real time past it,
        // then runs 4 s of looper time so the countdown ends and the row is reloaded.
        while (System.currentTimeMillis() < opening.openTime) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Net.waitUntil(() -> row(list, good.goodsId, issue).status == 4);
        assertEquals(buyer.username, row(list, good.goodsId, issue).winUserName);
    }

    @Test
    public void theNextPageComesOnceAndAFailedRefreshShowsTheEmptyView() {
        StubServer server = Net.server();
        for (int issue = 1; issue <= 12; issue++) {
            State.Win w = new State.Win();
            w.goodsId = 101;
            w.issue = issue;
            // There are 12 wins of good 101, each a minute older than the one before, enough for a
            // second page.
            w.openTime = System.currentTimeMillis() - issue * 60_000L;
            server.state().wins.add(w);
        }
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        BingoFragment bingo = (BingoFragment) HomeTabs.openHomePage(act, 2);
        ListView list = bingo.getView().findViewById(R.id.bingoFreshView);
        Net.waitUntil(() -> HomeTabs.items(list, goodsRecordList.class).size() == 10);
        // Every win and every opening must appear in the list, and each one only once.
        int all = server.state().wins.size() + server.state().openings.size();

        HomeTabs.stopAtTheEndTwice(list);
        Net.waitUntil(() -> HomeTabs.items(list, goodsRecordList.class).size() >= all);
        HomeTabs.settle();
        HashSet<String> shown = new HashSet<>();
        for (goodsRecordList r : HomeTabs.items(list, goodsRecordList.class)) {
            shown.add(r.goodsId + "/" + r.issue);
        }
        assertEquals(all, HomeTabs.items(list, goodsRecordList.class).size());
        // The keys are "goodsId/issue", so a set the same size as the list means no row was shown
        // twice.
        assertEquals(all, shown.size());

        BaseRouter.baseUrl = "http://127.0.0.1:1";
        bingo.onRefresh();
        Net.waitUntil(() -> HomeTabs.items(list, goodsRecordList.class).isEmpty());
        assertEquals(View.VISIBLE, bingo.getView().findViewById(R.id.swipeRefreshLayoutEmptyView).getVisibility());
    }

    @Test
    public void aCountdownEndIsReportedOnceAndOnlyForTheRowThatShowsIt() {
        List<Object> ended = new ArrayList<>();
        // The listener collects each item whose countdown end the adapter reports.
        BingoAdapter adapter = new BingoAdapter(RuntimeEnvironment.getApplication(), null, (cv, item) -> ended.add(item));
        // due is status 2 and opened a minute ago, counting opens in 2 s, and drawn is status 4
        // and opened a minute ago.
        goodsRecordList due = record(2, -60_000);
        goodsRecordList counting = record(2, 2_000);
        goodsRecordList drawn = record(4, -60_000);
        adapter.setDataList(new ArrayList<>(Arrays.asList(due, counting, drawn)));

        View row = adapter.getView(0, null, null);
        // Binding the same row to the same record again must not report it a second time, so due
        // appears exactly once.
        adapter.getView(0, row, null);
        assertEquals(Arrays.asList(due), ended);

        // The row is rebound to counting and then to drawn. When 5 s of looper time pass
        // counting's open time, the row no longer shows counting, so nothing new may be reported.
        adapter.getView(1, row, null);
        adapter.getView(2, row, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(due), ended);
    }

    /** A record of status whose open time is openIn ms from now. */
    private static goodsRecordList record(int status, long openIn) {
        // systemTime and openTime share one pattern at second precision, so openIn is rounded down
        // to whole seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        goodsRecordList r = new goodsRecordList();
        r.status = status;
        r.title = "记录" + status;
        r.systemTime = format.format(new Date(now));
        r.openTime = format.format(new Date(now + openIn));
        return r;
    }
}
