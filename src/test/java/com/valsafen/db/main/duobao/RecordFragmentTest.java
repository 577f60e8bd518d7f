/*
 * Tests the purchase-record page of the home screen (home page 3) and its RecordAdapter under
 * Robolectric. setUp starts the server with Net.server() and clears the static DefPublic.UserInfo
 * and UserDeit, so each test begins logged out. Tests that need a user add one to the server State
 * and save its credentials in LDPreferences with login type 1001. They then wait for MainActivity
 * to sign in by itself before opening the page. Records are seeded straight into State.buys and
 * State.wins and read back through HomeTabs.items, while the last test drives RecordAdapter with
 * no activity at all.
 */
package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.userBuyItem;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.HomeRoutes;
import backend.State;
import backend.StubServer;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.account.loginAct;
import com.valsafen.db.main.HomeTabs;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.fendarel.BaseRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Kept in a field so each test can seed buys and wins into its State before the activity
        // loads.
        server = Net.server();
        // These statics outlive a single test; clearing them keeps a login from an earlier test
        // out of this one.
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
    }

    @Test
    public void withoutALoginItAsksForOne() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = HomeTabs.openHomePage(act, 3).getView();
        View empty = page.findViewById(R.id.swipeRefreshLayoutEmptyView);
        // With no user the page shows its empty view, and the button inside it must start
        // loginAct.
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.findViewById(R.id.btn).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(loginAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void listsThePurchasesOfTheLoggedInUser() {
        State state = server.state();
        State.User user = new State.User();
        // nanoTime keeps the username distinct from any user added earlier.
        user.username = "records" + System.nanoTime();
        user.password = "pw-records";
        state.addUser(user);
        State.Good good = state.good(101);
        State.Buy buy = new State.Buy();
        buy.goodsId = good.goodsId;
        buy.issue = good.issue;
        buy.userId = user.userId;
        buy.count = 3;
        buy.time = System.currentTimeMillis();
        for (int i = 0; i < buy.count; i++) {
            // The new codes continue after the ones already sold: with buySum 100 and leftCount
            // 40, say, they are FIRST_CODE + 60, + 61 and + 62.
            buy.codes.add(HomeRoutes.FIRST_CODE + good.buySum - good.leftCount + i);
        }
        // Taking the count off leftCount keeps the goods in step with the three codes just issued.
        good.leftCount -= buy.count;
        state.buys.add(buy);
        LDPreferences ldp = new LDPreferences(RuntimeEnvironment.getApplication());
        // Saved credentials with login type 1001 let MainActivity sign in at start-up; the wait
        // below blocks until that sign-in has set DefPublic.UserInfo.
        ldp.setLoginType(1001);
        ldp.setUserName(user.username);
        ldp.setEncryptPswd(user.password);

        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Net.waitUntil(() -> DefPublic.UserInfo != null);
        // The page is opened only once UserInfo is set, so its first load belongs to this user.
        ListView list = HomeTabs.openHomePage(act, 3).getView().findViewById(R.id.recordFreshView);

        Net.waitUntil(() -> !HomeTabs.items(list, userBuyItem.class).isEmpty());
        userBuyItem item = HomeTabs.items(list, userBuyItem.class).get(0);
        assertEquals(good.title, item.title);
        // userJoinSum must equal the purchase's count of 3.
        assertEquals(3, item.userJoinSum);
    }

    @Test
    public void theNextPageComesOnceAndAFailedRefreshShowsTheEmptyView() {
        State state = server.state();
        State.User user = new State.User();
        user.username = "pages" + System.nanoTime();
        user.password = "pw-pages";
        state.addUser(user);
        // Twelve purchases, one per issue, each with a matching win, so the list needs a first
        // page of 10 rows and a second page of 2.
        for (int issue = 1; issue <= 12; issue++) {
            State.Buy buy = new State.Buy();
            buy.goodsId = 101;
            buy.issue = issue;
            buy.userId = user.userId;
            buy.count = 1;
            // Issue 1 is the newest at one minute ago and issue 12 the oldest at twelve minutes
            // ago.
            buy.time = System.currentTimeMillis() - issue * 60_000L;
            buy.codes.add(HomeRoutes.FIRST_CODE);
            state.buys.add(buy);
            State.Win win = new State.Win();
            win.goodsId = 101;
            win.issue = issue;
            win.userId = user.userId;
            win.winUserCode = HomeRoutes.FIRST_CODE;
            // Each issue opens one second after its purchase.
            win.openTime = buy.time + 1000;
            state.wins.add(win);
        }
        LDPreferences ldp = new LDPreferences(RuntimeEnvironment.getApplication());
        ldp.setLoginType(1001);
        ldp.setUserName(user.username);
        ldp.setEncryptPswd(user.password);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        Net.waitUntil(() -> DefPublic.UserInfo != null);
        RecordFragment records = (RecordFragment) HomeTabs.openHomePage(act, 3);
        ListView list = records.getView().findViewById(R.id.recordFreshView);
        Net.waitUntil(() -> HomeTabs.items(list, userBuyItem.class).size() == 10);

        // Reaching the end twice must fetch the next page only once; the exact count of 12 after
        // settle would catch a duplicated page.
        HomeTabs.stopAtTheEndTwice(list);
        Net.waitUntil(() -> HomeTabs.items(list, userBuyItem.class).size() >= 12);
        HomeTabs.settle();
        assertEquals(12, HomeTabs.items(list, userBuyItem.class).size());

        // Later requests go to a local port where the test expects them to fail, so the refresh
        // below ends in an error.
        BaseRouter.baseUrl = "http://127.0.0.1:1";
        records.onRefresh();
        // A failed refresh must empty the list and show the empty view.
        Net.waitUntil(() -> HomeTabs.items(list, userBuyItem.class).isEmpty());
        assertEquals(View.VISIBLE, records.getView().findViewById(R.id.swipeRefreshLayoutEmptyView).getVisibility());
    }

    @Test
    public void aCountdownEndIsReportedOnceAndOnlyForTheRowThatShowsIt() {
        List<Object> ended = new ArrayList<>();
        // The listener keeps every item the adapter reports, so the assertions can check both
        // which items were reported and how often.
        RecordAdapter adapter = new RecordAdapter(RuntimeEnvironment.getApplication(), null, null, (cv, item) -> ended.add(item));
        // Status 2 opened a minute ago is due at once, status 2 opening in 2 s is still counting
        // down, and status 4 is past its time but must not be reported.
        userBuyItem due = record(2, -60_000);
        userBuyItem counting = record(2, 2_000);
        userBuyItem drawn = record(4, -60_000);
        adapter.setDataList(new ArrayList<>(Arrays.asList(due, counting, drawn)));

        View row = adapter.getView(0, null, null);
        // Binding the same row to the same item again must not report it a second time.
        adapter.getView(0, row, null);
        assertEquals(Arrays.asList(due), ended);

        // The row now shows the counting item and then the status 4 item, so running 5 s of looper
        // time, past the 2 s countdown, must add nothing to the list.
        adapter.getView(1, row, null);
        adapter.getView(2, row, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(due), ended);
    }

    /** A record of status whose open time is openIn ms from now. */
    private static userBuyItem record(int status, long openIn) {
        // Both times use the same pattern and clock reading, so openTime lands openIn ms after
        // systemTime, to the second.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        userBuyItem r = new userBuyItem();
        r.status = status;
        r.title = "记录" + status;
        r.systemTime = format.format(new Date(now));
        r.openTime = format.format(new Date(now + openIn));
        return r;
    }
}
