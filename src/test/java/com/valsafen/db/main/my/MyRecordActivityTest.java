/*
 * Tests of the purchase-record screen and its three tabs against the test server. Purchases are
 * seeded into the server state, and each tab's list is checked for how it splits items in progress
 * from drawn ones. The tests also check paging, emptying on a failed refresh and requesting
 * nothing without a user. Tab fragments are found among the attached fragments by class. The all
 * tab is looked up only after rec_tab3 is tapped. A last test reuses one adapter row for three
 * records and checks the countdown text is reset each time.
 */
package com.valsafen.db.main.my;

import static com.valsafen.db.main.MyFragmentTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.userBuyItem;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.my.MyRecord.AllFragment;
import com.valsafen.db.main.my.MyRecord.OverFragment;
import com.valsafen.db.main.my.MyRecord.ProgressAdapter;
import com.valsafen.db.main.my.MyRecord.ProgressFragment;

import java.util.ArrayList;
import java.util.List;

import net.fendarel.BaseRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.Net;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

@RunWith(RobolectricTestRunner.class)
public class MyRecordActivityTest {

    /**
     * AllFragment is last because its list is read only once its tab has been opened.
     */
    private static final List<Class<? extends Fragment>> TABS = List.of(ProgressFragment.class, OverFragment.class, AllFragment.class);

    @Before
    public void setUp() {
        Net.server();
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
    }

    @After
    public void tearDown() {
        DefPublic.PAGE_SIZE = 10;
    }

    /**
     * Adds a purchase straight to the server state, so the screen sees it on its next request.
     */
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
        // This purchase is timed now on goods 101's current issue, so it belongs to the
        // in-progress tab.
        buy(DefPublic.UserInfo.userId, onSale.goodsId, onSale.issue, 3, System.currentTimeMillis());
        // This purchase is timed a minute before the draw's openTime, so it belongs to the drawn
        // tab.
        buy(DefPublic.UserInfo.userId, drawn.goodsId, drawn.issue, 2, drawn.openTime - 60_000);

        MyRecordActivity act = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        ListView progress = list(act, ProgressFragment.class);
        ListView over = list(act, OverFragment.class);
        Net.waitUntil(() -> rows(progress).size() == 1 && rows(over).size() == 1);

        assertEquals(onSale.goodsId, rows(progress).get(0).goodsId);
        // userJoinSum carries the count of 3 bought.
        assertEquals(3, rows(progress).get(0).userJoinSum);
        assertEquals(drawn.goodsId, rows(over).get(0).goodsId);
        assertEquals(drawn.issue, rows(over).get(0).issue);
        assertEquals(4, rows(over).get(0).status);

        act.findViewById(R.id.rec_tab3).performClick();
        ListView all = list(act, AllFragment.class);
        // The all tab lists both purchases.
        Net.waitUntil(() -> rows(all).size() == 2);
    }

    /** Two issues on sale and two drawn ones bought by the logged-in user; the screen with all three tabs made. */
    private MyRecordActivity twoOfEach(String name) {
        loggedIn(name, 0);
        State state = Net.server().state();
        for (int goodsId : new int[] {101, 102}) {
            buy(DefPublic.UserInfo.userId, goodsId, state.good(goodsId).issue, 1, System.currentTimeMillis());
        }
        for (State.Win drawn : state.wins.subList(0, 2)) {
            buy(DefPublic.UserInfo.userId, drawn.goodsId, drawn.issue, 1, drawn.openTime - 60_000);
        }
        MyRecordActivity act = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        act.findViewById(R.id.rec_tab3).performClick();
        return act;
    }

    @Test
    public void refreshThatFailsEmptiesEachTabAndShowsItsEmptyView() {
        MyRecordActivity act = twoOfEach("me1refail");
        // The all tab expects 4 rows and the other two tabs expect 2 each.
        Net.waitUntil(() -> TABS.stream().allMatch(t -> rows(list(act, t)).size() == (t == AllFragment.class ? 4 : 2)));

        // Port 1 on loopback refuses connections, so every refresh fails.
        BaseRouter.baseUrl = "http://127.0.0.1:1";
        for (Class<? extends Fragment> t : TABS) {
            ((PullToRefreshSwipeMenuListView.IXListViewListener) fragment(act, t)).onRefresh();
        }
        // Every tab's refresh is started before waiting, so the failures run together.
        Net.waitUntil(() -> TABS.stream().allMatch(t -> emptyView(act, t).getVisibility() == View.VISIBLE));
        for (Class<? extends Fragment> t : TABS) {
            assertEquals(0, rows(list(act, t)).size());
        }
        assertEquals("暂无全部数据", ((TextView) emptyView(act, AllFragment.class).findViewById(R.id.info)).getText().toString());
    }

    @Test
    public void refreshesWithoutASignedInUserAskForNothing() {
        MyRecordActivity act = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        act.findViewById(R.id.rec_tab3).performClick();
        for (Class<? extends Fragment> t : TABS) {
            ((PullToRefreshSwipeMenuListView.IXListViewListener) fragment(act, t)).onRefresh();
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(emptyView(act, t), "mListener")).onRefresh();
            assertEquals(0, rows(list(act, t)).size());
        }
    }

    @Test
    public void nextPageIsAskedForOnceWhileItIsOnItsWay() {
        // With one row per page, each tab needs a second request to show its second purchase.
        DefPublic.PAGE_SIZE = 1;
        MyRecordActivity act = twoOfEach("me1pages");
        Net.waitUntil(() -> TABS.stream().allMatch(t -> rows(list(act, t)).size() == 1));

        for (Class<? extends Fragment> t : TABS) {
            ListView list = list(act, t);
            AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
            // Reports both positions as visible with a count of 2, then sends two idle states to
            // try for a duplicate request.
            scroll.onScroll(list, 0, 2, 2);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        Net.waitUntil(() -> TABS.stream().allMatch(t -> rows(list(act, t)).size() >= 2));
        // The extra 500 ms gives a duplicate page time to arrive before rows are counted.
        long settled = System.currentTimeMillis() + 500;
        Net.waitUntil(() -> System.currentTimeMillis() > settled);
        for (Class<? extends Fragment> t : TABS) {
            assertEquals(t.getSimpleName(), 2, rows(list(act, t)).size());
        }
    }

    @Test
    public void recycledRowShowsTheStatusTextOfItsNewRecord() {
        MyRecordActivity act = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        userBuyItem won = new userBuyItem();
        won.status = 4;
        won.isWin = 1;
        userBuyItem onSale = new userBuyItem();
        onSale.status = 1;
        onSale.statusDesc = "进行中";
        userBuyItem drawing = new userBuyItem();
        drawing.status = 2;
        drawing.systemTime = "2030-01-01 10:00:00";
        drawing.openTime = "2030-01-01 10:03:00";
        // Only the context is given, and the other arguments are left null.
        ProgressAdapter adapter = new ProgressAdapter(act, null, null, null);
        adapter.setDataList(new ArrayList<>(List.of(won, onSale, drawing)));

        // The row for the won record is created fresh and its open text is hidden.
        View row = adapter.getView(0, null, null);
        TextView open = row.findViewById(R.id.open);
        assertEquals(View.GONE, open.getVisibility());
        // Reusing that row for the in-progress record must show the open text again and fill it
        // from statusDesc.
        adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals("揭晓倒计时:进行中", open.getText().toString());
        // For the drawing record, whose times are three minutes apart, the label must stand alone
        // with no leftover statusDesc.
        adapter.getView(2, row, null);
        assertEquals("揭晓倒计时:", open.getText().toString());
    }

    /**
     * Returns the first attached fragment of the given class, or fails the test if there is none.
     */
    static Fragment fragment(MyRecordActivity act, Class<? extends Fragment> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View emptyView(MyRecordActivity act, Class<? extends Fragment> type) {
        return fragment(act, type).getView().findViewById(R.id.swipeRefreshLayoutEmptyView);
    }

    public static ListView list(MyRecordActivity act, Class<? extends Fragment> type) {
        return (ListView) fragment(act, type).getView().findViewById(R.id.progressFreshView);
    }

    /**
     * Headers and footers are skipped by keeping only userBuyItem items.
     */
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
