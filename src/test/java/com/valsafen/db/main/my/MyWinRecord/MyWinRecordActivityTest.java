/*
 * Drives MyWinRecordActivity in Robolectric against the shared server from Net. Each test seeds
 * State wins and buys for a freshly logged-in user, then reads the list rows through
 * MyRecordActivityTest.rows. wonTwice is the common setup: it gives the first two seeded wins to
 * the user, adds one matching buy for each, starts the activity and blocks until the expected
 * number of rows shows. The tests cover paging with one row per page, where repeated idle events
 * must start only one next-page fetch. They also cover a failed refresh that empties the list, and
 * filtering to the user's own wins before opening the product screen.
 */
package com.valsafen.db.main.my.MyWinRecord;

import static com.valsafen.db.main.MyFragmentTest.loggedIn;
import static com.valsafen.db.main.my.MyRecordActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import net.fendarel.BaseRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MyWinRecordActivityTest {

    /**
     * Used only by the filtering test, which fills them in and adds them to the server state;
     * JUnit makes a new instance for each test, so nothing carries over.
     */
    private final State.Win win = new State.Win();
    private final State.Buy[] buys = {new State.Buy(), new State.Buy()};

    @Before
    public void setUp() {
        // Net.server() is called before anything is built, so the shared server is set up first;
        // the user fields are cleared so no login leaks in from another test.
        Net.server();
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
    }

    @After
    public void tearDown() {
        // PAGE_SIZE is a static shared by every test, and the paging test lowers it to 1, so it is
        // put back here.
        DefPublic.PAGE_SIZE = 10;
    }

    /** The logged-in user wins the two seeded draws, bought into; the screen waits for its first page. */
    private static MyWinRecordActivity wonTwice(String name, int rows) {
        loggedIn(name, 0);
        // Only the first two seeded wins are claimed; subList throws if fewer than two are seeded.
        for (State.Win w : Net.server().state().wins.subList(0, 2)) {
            w.userId = DefPublic.UserInfo.userId;
            State.Buy b = new State.Buy();
            b.userId = w.userId;
            b.goodsId = w.goodsId;
            b.issue = w.issue;
            b.count = 1;
            // Each buy is dated 60 000 ms before its win's openTime.
            b.time = w.openTime - 60_000;
            Net.server().state().buys.add(b);
        }
        MyWinRecordActivity act = Robolectric.buildActivity(MyWinRecordActivity.class).setup().get();
        // Blocks until the list shows exactly this many rows: 1 when PAGE_SIZE is 1 and the two
        // wins span two pages, otherwise 2.
        Net.waitUntil(() -> rows((ListView) act.findViewById(R.id.myWinFreshView)).size() == rows);
        return act;
    }

    @Test
    public void nextPageIsAskedForOnceWhileItIsOnItsWay() {
        // With one row per page, the two wins need two pages, so the first load shows a single
        // row.
        DefPublic.PAGE_SIZE = 1;
        ListView list = wonTwice("me1winpages", 1).findViewById(R.id.myWinFreshView);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Tells the listener that items 0 and 1 of 2 are visible, so the end of the list is on
        // screen.
        scroll.onScroll(list, 0, 2, 2);
        // The second idle event comes while the next page is still being fetched and must not ask
        // for it again.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Net.waitUntil(() -> rows(list).size() >= 2);
        // Once two rows appear, the test waits another 500 ms so that a duplicate fetch would have
        // time to add a third row before the count is checked.
        long settled = System.currentTimeMillis() + 500;
        Net.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(2, rows(list).size());
    }

    @Test
    public void refreshThatFailsEmptiesTheListAndShowsTheEmptyView() {
        MyWinRecordActivity act = wonTwice("me1winfail", 2);
        // Points the routers at localhost port 1, so the refresh has no server to reach.
        BaseRouter.baseUrl = "http://127.0.0.1:1";
        act.onRefresh();
        Net.waitUntil(() -> act.findViewById(R.id.swipeRefreshLayoutEmptyView).getVisibility() == View.VISIBLE);
        // The failure replaces the two rows from the first load with none, rather than leaving
        // them in place.
        assertEquals(0, rows((ListView) act.findViewById(R.id.myWinFreshView)).size());
    }

    @Test
    public void listsOnlyTheIssuesTheUserWonAndOpensOne() {
        loggedIn("me1wins", 0);
        State state = Net.server().state();
        // A seeded win that belongs to another user; the user also bought into it below, but it
        // must not be listed.
        State.Win other = state.wins.get(0);
        win.goodsId = 201;
        // One issue before the good's current one, so this is an issue that has already been drawn
        // for goods 201.
        win.issue = state.good(201).issue - 1;
        win.userId = DefPublic.UserInfo.userId;
        // A distinct winning code, checked against the listed row below.
        win.winUserCode = 10000009;
        win.openTime = System.currentTimeMillis() - 60_000;
        state.wins.add(win);
        // buys[0] goes to the user's own win and buys[1] to the other win, so the user bought into
        // both but won only one.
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

        // Adapter positions count header views, so the first data row comes after them.
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ProductDeitActivty.class.getName(), next.getComponent().getClassName());
        // The product screen gets the won issue in the int extra "issue".
        assertEquals(win.issue, next.getIntExtra("issue", 0));
    }
}
