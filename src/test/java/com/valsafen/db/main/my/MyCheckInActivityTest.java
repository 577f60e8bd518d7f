/*
 * Robolectric tests of the check-in screen against the test server. The first slides the check-in
 * control twice on one day and expects the second slide to be refused. After a refresh it checks
 * that the count, the points label, the stored total and a list row each reflect one sign-in. The
 * second seeds fifteen past sign-ins, scrolls the list and reports a scroll to the end. It then
 * checks that the appended page leaves the first visible position where it was.
 */
package com.valsafen.db.main.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.ProfileRoutes;
import backend.State;

import com.valsafen.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MyCheckInActivityTest {

    /** Drags the bar's thumb from its left end to the right end. */
    private static void slide(View bar) {
        // Both events share down time t, and the up event comes 300 ms later, so the pair reads as
        // a held drag rather than a quick tap.
        long t = SystemClock.uptimeMillis();
        // Press at x=1, y=1 near the bar's left edge; the final 0 is the meta state.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Release at x equal to the bar's width, so the drag spans the whole view; no move events
        // are sent between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
    }

    @Test
    public void signInCountsOnceADay() {
        State.User user = Me.newUser();
        MyCheckInActivity act = Robolectric.buildActivity(MyCheckInActivity.class).setup().get();
        TextView count = act.findViewById(R.id.check_num);
        TextView points = act.findViewById(R.id.point_num);
        // Waiting for the zero count makes sure the first load has finished before sliding, so a
        // later count of 1 can only come from this test.
        Net.waitUntil(() -> count.getText().toString().equals("签到次数:0"));

        slide(act.findViewById(R.id.slide_btn));
        Net.waitUntil(() -> ("签到成功，获得" + ProfileRoutes.SIGN_SCORE + "积分").equals(Me.toast()));
        // A second slide on the same day; the expected toast shows the server refused a repeat
        // sign-in.
        slide(act.findViewById(R.id.slide_btn));
        Net.waitUntil(() -> "今天已签到".equals(Me.toast()));

        // The counters are only reread on a refresh, so onRefresh is called directly.
        act.onRefresh();
        Net.waitUntil(() -> count.getText().toString().equals("签到次数:1"));
        assertEquals("奖励积分:" + ProfileRoutes.SIGN_SCORE, points.getText().toString());
        // A new user's total equals exactly one SIGN_SCORE, so the refused second slide added
        // nothing.
        assertEquals(ProfileRoutes.SIGN_SCORE, user.totalScore);
        Net.waitUntil(() -> Me.withText(act.findViewById(R.id.lv_usercheckin), "+" + ProfileRoutes.SIGN_SCORE + "积分") != null);
    }

    @Test
    public void nextPageKeepsTheListWhereItWasScrolled() {
        State.User user = Me.newUser();
        for (int i = 0; i < 15; i++) {
            State.Sign sign = new State.Sign();
            sign.userId = user.userId;
            // Sign i is dated i+1 days back (86,400,000 ms each), so none falls today; for example
            // i=14 is fifteen days ago.
            sign.time = System.currentTimeMillis() - (i + 1) * 86_400_000L;
            sign.score = ProfileRoutes.SIGN_SCORE;
            Net.server().state().signs.add(sign);
        }
        MyCheckInActivity act = Robolectric.buildActivity(MyCheckInActivity.class).setup().get();
        ListView list = act.findViewById(R.id.lv_usercheckin);
        Net.waitUntil(() -> list.getCount() > 10);
        list.setSelection(8);
        Net.waitUntil(() -> list.getFirstVisiblePosition() > 0);
        int first = list.getFirstVisiblePosition();

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // The visible count 11 - first puts the end of the reported window at position 11 whatever
        // first is; for example first=3 reports 8 visible items.
        scroll.onScroll(list, first, 11 - first, list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The count is taken before the wait, so the wait below passes only once rows have been
        // appended.
        int before = list.getCount();
        Net.waitUntil(() -> list.getCount() > before);
        assertEquals(first, list.getFirstVisiblePosition());
    }
}
