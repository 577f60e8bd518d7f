/*
 * Robolectric tests for the second main tab (WinFragment), which lists wins from the server's
 * state. They check ordering and totals, that an item click opens the product detail, that the
 * retry button reloads the first page, paging at the list end with a failed page, and an answer
 * that arrives after the activity is destroyed. addWins writes straight into
 * Net.server().state().wins, so wins added after the first load appear only after a reload. settle
 * waits in real time because network answers arrive on other threads. The shared helpers fragment,
 * rows and text are also used by MyFragmentTest.
 */
package com.valsafen.db.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.win.winRecordList;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Fail;
import backend.State;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class WinFragmentTest {

    @Before
    public void setUp() {
        Net.server();
        // Static fields outlive a test, so this clears any user left behind by an earlier test.
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
        new LDPreferences(RuntimeEnvironment.getApplication()).setUserName("");
    }

    @Test
    public void winTabListsTheWinsNewestFirstWithTheTotalsAndOpensOneAsDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab2).performClick();
        View tab = fragment(main, WinFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.lv_userWinRecords);
        List<State.Win> wins = Net.server().state().wins;
        // wins is the server's live list, so its size is read again on every poll.
        Net.waitUntil(() -> rows(list).size() == wins.size());

        State.Win newest = wins.get(0);
        // This keeps the win with the largest openTime, and on a tie the earlier one in the list.
        // The first row must be this win.
        for (State.Win w : wins) {
            newest = w.openTime > newest.openTime ? w : newest;
        }
        winRecordList first = rows(list).get(0);
        assertEquals(newest.goodsId, first.goodsId);
        assertEquals(newest.issue, first.issue);
        assertEquals(Net.server().state().good(newest.goodsId).title, first.title);
        assertEquals(Net.server().state().user(newest.userId).username, first.winUserName);
        // The total label embeds the count of all wins in the state.
        assertEquals("本平台已送出" + wins.size() + "件奖品", text(tab, R.id.sellmnutxt));
        // The day count must not exceed the week or month count.
        int day = Integer.parseInt(text(tab, R.id.img_day));
        assertTrue(day <= Integer.parseInt(text(tab, R.id.img_week)));
        assertTrue(day <= Integer.parseInt(text(tab, R.id.img_month)));

        // The first data row sits after the header views. Its view is built from the adapter only
        // so it can be passed to performItemClick.
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDeitActivty.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra passes only when the expected value is
        // 0.
        assertEquals(newest.goodsId, next.getIntExtra("goodsId", 0));
        assertEquals(newest.issue, next.getIntExtra("issue", 0));
    }

    @Test
    public void retryReloadsTheFirstPageInPlace() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab2).performClick();
        View tab = fragment(main, WinFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.lv_userWinRecords);
        List<State.Win> wins = Net.server().state().wins;
        Net.waitUntil(() -> rows(list).size() == wins.size());
        // The new win is stamped with the current time, so it sorts to the top. Because it is
        // added after the load, only the retry can bring it into the list.
        State.Win newest = addWins(1, System.currentTimeMillis());

        tab.findViewById(R.id.btn).performClick();
        Net.waitUntil(() -> rows(list).stream().anyMatch(r -> r.issue == newest.issue));
        // wins now holds one more entry, so equal counts show that the retry replaced the rows
        // rather than appending a second copy of the page.
        assertEquals(wins.size(), rows(list).size());
    }

    @Test
    public void theNextPageIsAskedOnceAndAFailedOneKeepsTheRows() {
        // The 25 extra wins, together with the state's own wins, give the list more than two
        // pages.
        addWins(25, 1000000000000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab2).performClick();
        ListView list = (ListView) fragment(main, WinFragment.class).getView().findViewById(R.id.lv_userWinRecords);
        // The first page holds 10 rows.
        Net.waitUntil(() -> rows(list).size() == 10);

        // Two stops at the bottom must ask for the next page only once, so after settling there
        // are exactly 20 rows, not 30.
        stopAtTheBottom(list);
        stopAtTheBottom(list);
        Net.waitUntil(() -> rows(list).size() >= 20);
        settle();
        assertEquals(20, rows(list).size());

        boolean[] asked = {false};
        // From here on the next page fails. asked records that the request was made, so the test
        // waits for the attempt and not for a change in rows.
        Net.server().route("/winRankList", req -> {
            asked[0] = true;
            throw new Fail(3, "busy");
        });
        stopAtTheBottom(list);
        Net.waitUntil(() -> asked[0]);
        settle();
        // The failed page must leave the 20 rows already loaded.
        assertEquals(20, rows(list).size());
    }

    @Test
    public void aRankListAnsweringAfterTheScreenIsGoneCrashesNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_tab2).performClick();
        View tab = fragment(controller.get(), WinFragment.class).getView();
        Net.waitUntil(() -> rows((ListView) tab.findViewById(R.id.lv_userWinRecords)).size() > 0);
        settle();
        CountDownLatch gone = new CountDownLatch(1);
        // The handler blocks the server thread for up to 5 s until gone is released, so its answer
        // (an empty list with pageCount 0) arrives only after the activity is destroyed.
        Net.server().route("/winRankList", req -> {
            try {
                gone.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return Map.of("winRankList", List.of(), "pageCount", 0);
        });

        tab.findViewById(R.id.btn).performClick();
        // The activity is destroyed before the latch is released, so the answer meets a fragment
        // with no live screen. The test passes if settle throws nothing.
        controller.pause().stop().destroy();
        gone.countDown();
        settle();
    }

    /** Adds count wins of good 101, the first with this openTime and each next one a minute older; returns the first. */
    private static State.Win addWins(int count, long openTime) {
        // Issues are 900 plus the list size before each add, so they stay unique and increasing.
        // With 3 wins already present, the first new win gets 903 and the next 904.
        State state = Net.server().state();
        State.Win first = null;
        for (int i = 0; i < count; i++) {
            State.Win w = new State.Win();
            w.goodsId = 101;
            w.issue = 900 + state.wins.size();
            w.userId = "1001";
            // The step is a long, so i * 60000L is computed in long arithmetic; win i is i minutes
            // older than the first.
            w.openTime = openTime - i * 60000L;
            state.wins.add(w);
            first = first == null ? w : first;
        }
        return first;
    }

    /** The list scrolled to its end and coming to rest there, as the user leaves it. */
    private static void stopAtTheBottom(ListView list) {
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        // The first visible item is 0 and the visible count is the whole count, so the last item
        // is on screen. The idle state that follows is what the list treats as the user stopping
        // there.
        l.onScroll(list, 0, list.getCount(), list.getCount());
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Lets what is on its way arrive (half a second). */
    private static void settle() {
        // This measures the real clock, not looper time, since the answers come from threads
        // outside the main looper.
        long end = System.currentTimeMillis() + 500;
        Net.waitUntil(() -> System.currentTimeMillis() > end);
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type among the activity's support fragments. It throws
        // an AssertionError, not null, when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<winRecordList> rows(ListView list) {
        List<winRecordList> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header and footer positions hold other objects and are skipped, so only data rows
            // are counted.
            if (list.getItemAtPosition(i) instanceof winRecordList) {
                rows.add((winRecordList) list.getItemAtPosition(i));
            }
        }
        return rows;
    }

    public static String text(View root, int id) {
        // The view must be a TextView; any other view type throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
