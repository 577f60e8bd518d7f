/*
 * Robolectric tests for collectListAct, the user's collection list with swipe-to-delete,
 * pull-to-refresh and paging. setUp logs in as user 1001, replaces that user's collections with
 * one for good 201, opens the screen and waits for its row. drag() and send() build touch gestures
 * from raw MotionEvents, and pullDown() and pullUpAtTheEnd() are built on them. rows() counts only
 * the data rows under the header wrapper, so the pull header never counts as a row.
 */
package com.valsafen.db.main.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.list.balance_item;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import backend.Fail;
import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;
import com.valsafen.db.main.my.Me;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

@RunWith(RobolectricTestRunner.class)
public class collectListActTest {
    private State state;
    private State.Store store;
    private collectListAct act;
    private PullToRefreshSwipeMenuListView list;

    @Before
    public void setUp() {
        state = Net.server().state();
        Login.as("demo", "123456");
        // Drops user 1001's earlier collections so the row counts below are exact.
        state.stores.removeIf(s -> s.userId.equals("1001"));
        store = new State.Store();
        store.collectionId = 9001;
        store.userId = "1001";
        store.goodsId = 201;
        store.issue = state.good(201).issue;
        store.time = System.currentTimeMillis();
        state.stores.add(store);
        act = Robolectric.buildActivity(collectListAct.class).setup().get();
        list = (PullToRefreshSwipeMenuListView) act.findViewById(R.id.collectFreshView);
        // setUp holds until the single seeded collection is shown, so every test starts from one
        // row.
        Net.waitUntil(() -> rows() == 1);
    }

    private int rows() {
        // The wrapped adapter's count leaves out the header and footer that HeaderViewListAdapter
        // adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void collectionIsListedAndSwipeDeleteDropsIt() {
        // Position 0 is the pull header, so data row 0 sits at child 1 minus the first visible
        // position.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals(state.good(201).title, ((TextView) row.findViewById(R.id.title)).getText().toString());

        float y = (row.getTop() + row.getBottom()) / 2f;
        // A right-to-left swipe across the row opens its swipe menu; the zero-length drag that
        // follows is a tap near the right edge, where the delete button shows.
        drag(list.getWidth() - 10, y, 10, y);
        drag(list.getWidth() - 20, y, list.getWidth() - 20, y);
        Net.waitUntil(() -> rows() == 0);

        assertTrue(state.stores.stream().noneMatch(s -> s.userId.equals("1001")));
    }

    @Test
    public void chosenCollectionGoesToCheckout() {
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        // The row's count reads 10 for good 201, and checkout carries that number on as buySum.
        assertEquals("10", ((TextView) row.findViewById(R.id.num)).getText().toString());
        row.findViewById(R.id.choose).performClick();
        act.findViewById(R.id.balance).performClick();

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(balanceAct.class.getName(), next.getComponent().getClassName());
        ArrayList<balance_item> items = (ArrayList<balance_item>) next.getSerializableExtra("datalist");
        assertEquals(201, items.get(0).goodsId);
        assertEquals(state.good(201).issue, items.get(0).issue);
        assertEquals(10, items.get(0).buySum);
    }

    /** Adds count more collections of the user, of good 202. */
    private void addStores(int count) {
        for (int i = 0; i < count; i++) {
            State.Store s = new State.Store();
            // Ids from 9100 up differ from each other and from the 9001 of the first collection.
            s.collectionId = 9100 + i;
            s.userId = "1001";
            s.goodsId = 202;
            s.issue = state.good(202).issue;
            // Each added collection is older than the first one and than the one added before it.
            s.time = store.time - 1000 - i;
            state.stores.add(s);
        }
    }

    private void open() {
        act = Robolectric.buildActivity(collectListAct.class).setup().get();
        list = (PullToRefreshSwipeMenuListView) act.findViewById(R.id.collectFreshView);
    }

    private void pullDown() {
        drag(list.getWidth() / 2f, 10, list.getWidth() / 2f, 400);
    }

    private void pullUpAtTheEnd() {
        // Scrolls half a screen at a time until the last item is visible, stopping after 50 steps
        // so a list that never reaches its end cannot loop forever.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // Drags from near the bottom upward by 390 pixels to start a load of the next page.
        drag(list.getWidth() / 2f, list.getHeight() - 10, list.getWidth() / 2f, list.getHeight() - 400);
    }

    @Test
    public void pullingUpLoadsEachFurtherPageUpToTheLast() {
        // Together with setUp's collection this makes 2*PAGE_SIZE+1 rows, so with a PAGE_SIZE of
        // 10 the pages show 10, then 20, then the final 21.
        addStores(2 * DefPublic.PAGE_SIZE);
        open();
        Net.waitUntil(() -> rows() == DefPublic.PAGE_SIZE);
        pullUpAtTheEnd();
        Net.waitUntil(() -> rows() == 2 * DefPublic.PAGE_SIZE);
        pullUpAtTheEnd();
        Net.waitUntil(() -> rows() == 2 * DefPublic.PAGE_SIZE + 1);
    }

    @Test
    public void aFailedRefreshEmptiesTheListAndItsChoice() {
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        row.findViewById(R.id.choose).performClick();
        // Every later /userStoreList call now fails with this message, so the refresh below fails.
        Net.server().route("/userStoreList", req -> {
            throw new Fail(3, "busy");
        });
        pullDown();
        Net.waitUntil(() -> "busy".equals(Me.toast()));

        // The failed refresh must empty the list and drop the tick made above, so the checkout tap
        // starts no activity.
        assertEquals(0, rows());
        act.findViewById(R.id.balance).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void pullingDownWithoutLoginAsksNothing() {
        // Clears the login made in setUp; with no user the pull must send no request, so the list
        // stays empty.
        DefPublic.UserInfo = null;
        open();
        pullDown();
        assertEquals(0, rows());
    }

    @Test
    public void aRecycledRowShowsItsOwnChoice() {
        addStores(1);
        open();
        Net.waitUntil(() -> rows() == 2);
        // Unwraps two layers, the header wrapper and then the swipe-menu wrapper, to reach the
        // screen's collectAdapter.
        collectAdapter adapter = (collectAdapter) ((WrapperListAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getWrappedAdapter();
        View first = adapter.getView(0, null, list);
        first.findViewById(R.id.choose).performClick();
        // Passes row 0's view, now ticked, as the convertView for row 1. The recycled view must
        // show row 1's own unticked icon, not the tick left over from row 0.
        View second = adapter.getView(1, first, list);
        ImageView choose = (ImageView) second.findViewById(R.id.choose);
        assertEquals(R.drawable.icon_list_c1, shadowOf(choose.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sends DOWN, up to 10 evenly spaced MOVEs and UP, then runs the main looper. When start and
     * end are the same, no MOVE is sent and the gesture is a tap.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        send(t, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10 && (fromX != toX || fromY != toY); i++) {
            send(t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        send(t, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(long downTime, int action, float x, float y) {
        // Every event of a gesture shares its downTime, which lets the list treat them as one
        // gesture; the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }
}
