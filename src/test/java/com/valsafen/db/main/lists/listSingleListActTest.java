/*
 * Robolectric tests for listSingleListAct, the bill list backed by the application's mBillList.
 * setUp logs in, fills mBillList with goods 101 and 201 as chosen entries, opens the screen and
 * waits until /shoppingList has filled the titles. The footer total is the sum of the counts: 1 +
 * 10 = 11 at the start. It becomes 2 + 10 = 12 after "more" on the first row, and 10 once that row
 * is deleted. The tests check the shown rows and totals, the count limits, timer cleanup on close,
 * swipe delete, re-ticking and the checkout intent.
 */
package com.valsafen.db.main.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;
import Model.list.balance_item;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import backend.State;

import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Net;
import widget.MyCalculate;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

@RunWith(RobolectricTestRunner.class)
public class listSingleListActTest {
    private MyApplication app;
    private State state;
    private ActivityController<listSingleListAct> controller;
    private listSingleListAct act;
    private PullToRefreshSwipeMenuListView list;

    @Before
    public void setUp() {
        state = Net.server().state();
        Login.as("demo", "123456");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The bill list lives on the application object, so it is cleared so that entries from an
        // earlier test cannot leak into this one.
        app.mBillList.clear();
        // As the goods screens add them: chosen, one share each; title and counts come from /shoppingList.
        for (int goodsId : new int[] {101, 201}) {
            goodsList g = new goodsList();
            g.goodsId = goodsId;
            g.issue = state.good(goodsId).issue;
            g.price = state.good(goodsId).price;
            g.isChoose = true;
            // The count starts at the good's price; the rows then show 1 and 10, which gives the
            // total of 11.
            g.myCaluclateVal = (int) g.price;
            app.mBillList.add(g);
        }
        controller = Robolectric.buildActivity(listSingleListAct.class).setup();
        act = controller.get();
        list = (PullToRefreshSwipeMenuListView) act.findViewById(R.id.listview);
        // Entry 1 is filled last, so once it has a title both rows hold their /shoppingList data.
        Net.waitUntil(() -> app.mBillList.get(1).title != null);
    }

    private String total() {
        return ((TextView) act.findViewById(R.id.sell_txt)).getText().toString();
    }

    /** The row view of bill entry i (list position 0 is the pull header). */
    private View row(int i) {
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    @Test
    public void billListShowsBothGoodsWithTheirTotalAndChecksThemOut() {
        assertEquals(state.good(101).title, ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(state.good(201).title, ((TextView) row(1).findViewById(R.id.title)).getText().toString());
        assertEquals("共选择2件奖品,总计11夺呗币", total());

        act.findViewById(R.id.sell_bt).performClick();

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(balanceAct.class.getName(), next.getComponent().getClassName());
        ArrayList<balance_item> items = (ArrayList<balance_item>) next.getSerializableExtra("datalist");
        assertEquals(2, items.size());
        assertEquals(201, items.get(1).goodsId);
        assertEquals(state.good(201).issue, items.get(1).issue);
    }

    @Test
    public void moreOnACountRaisesTheTotal() {
        row(0).findViewById(R.id.more).performClick();

        assertEquals(2, app.mBillList.get(0).myCaluclateVal);
        assertEquals("共选择2件奖品,总计12夺呗币", total());
    }

    @Test
    public void aCountTypedPastIntRangeIsCappedAtTheSharesLeft() {
        String left = String.valueOf(state.good(101).leftCount);
        EditText num = (EditText) row(0).findViewById(R.id.num);
        // 99999999999 does not fit in an int. Each way of committing the count must cap it at the
        // good's leftCount: the Done key, the more and less buttons, and the correction that runs
        // while the field has focus.
        num.setText("99999999999");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(left, num.getText().toString());
        assertEquals(state.good(101).leftCount, app.mBillList.get(0).myCaluclateVal);

        num.setText("99999999999");
        row(0).findViewById(R.id.more).performClick();
        assertEquals(left, num.getText().toString());
        num.setText("99999999999");
        row(0).findViewById(R.id.less).performClick();
        assertEquals(left, num.getText().toString());

        num.setText("99999999999");
        assertTrue(num.requestFocus());
        // Advances the main looper 3 seconds so the delayed correction posted for the focused
        // field gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, num.getText().toString());
    }

    @Test
    public void aFocusedCountStopsCorrectingWhenTheScreenCloses() {
        MyCalculate calc = (MyCalculate) row(0).findViewById(R.id.calculate);
        assertTrue(calc.findViewById(R.id.num).requestFocus());

        // Closing the screen must remove the correction runnable from the widget's handler, or it
        // would keep firing on a destroyed screen.
        controller.pause().stop().destroy();

        assertFalse(calc.changtext.hasCallbacks(calc.runable));
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesIt() {
        View row = row(0);
        float y = (row.getTop() + row.getBottom()) / 2f;
        // Swipe the row open, then tap where its delete button sits.
        drag(list.getWidth() - 10, y, 10, y);
        drag(list.getWidth() - 20, y, list.getWidth() - 20, y);

        assertEquals(1, app.mBillList.size());
        assertEquals(201, app.mBillList.get(0).goodsId);
        // The delete must reach both mBillList and the application's bill cache.
        assertEquals(1, app.getBillListCache().size());
        assertEquals("共选择1件奖品,总计10夺呗币", total());
    }

    @Test
    public void aRowUntickedAndTickedAgainCarriesTheCountItShows() {
        // Untick and tick again: the re-ticked row must keep the count it shows (10), both in the
        // total and in the checkout's buySum.
        row(1).findViewById(R.id.choose_rl).performClick();
        row(1).findViewById(R.id.choose_rl).performClick();

        assertEquals("10", ((TextView) row(1).findViewById(R.id.num)).getText().toString());
        assertEquals("共选择2件奖品,总计11夺呗币", total());
        act.findViewById(R.id.sell_bt).performClick();
        ArrayList<balance_item> items = (ArrayList<balance_item>) shadowOf(act).getNextStartedActivity()
                .getSerializableExtra("datalist");
        assertEquals(10, items.get(1).buySum);
    }

    @Test
    public void titleMenuOpensTheCollection() {
        act.findViewById(R.id.menu_rl).performClick();

        assertEquals(collectListAct.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Same gesture builder as in the collection tests: DOWN, up to 10 MOVEs, UP, then a
     * main-looper run; a zero-length drag is a tap.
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
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }
}
