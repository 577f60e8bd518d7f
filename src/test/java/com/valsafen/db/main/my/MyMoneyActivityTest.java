/*
 * Recharge and balance-record tests against the test server. MyMoneyActivity is driven through
 * three paths. An SDK payment can fail, or succeed without the server confirming it. A platform
 * notice can credit the order. Or the H5 choice can open a browser page whose return link reopens
 * the screen. Each path checks the orders stored on the server and the balance held in
 * DefPublic.UserInfo. The record screen's two tabs share list, row and fragment lookup helpers.
 * They are checked for paging one page at a time, emptying on a failed refresh and requesting
 * nothing without a user. DefPublic fields are static, so setUp and tearDown reset those the tests
 * change.
 */
package com.valsafen.db.main.my;

import static com.valsafen.db.main.MyFragmentTest.loggedIn;
import static com.valsafen.db.main.WinFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.my.payRecord;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.ListsRoutes;
import backend.State;

import cache.preferences.DefPublic;

import com.fentenix.sdk.main.FenteNix;
import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.my.MyBalance.MyBalanceAllFragment;
import com.valsafen.db.main.my.MyBalance.MyBalanceGiveFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fendarel.BaseRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.Net;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

@RunWith(RobolectricTestRunner.class)
public class MyMoneyActivityTest {

    @Before
    public void setUp() {
        // The static login, profile and pay type are cleared because they would otherwise carry
        // over from an earlier test.
        Net.server();
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
        DefPublic.mPayType = 0;
    }

    @After
    public void tearDown() {
        // Tests that set PAGE_SIZE to 1 would otherwise leave it at 1 for later tests.
        DefPublic.PAGE_SIZE = 10;
    }

    /**
     * Returns the server's orders for one user in the order they were stored.
     */
    private static List<State.Pay> pays(String userId) {
        List<State.Pay> mine = new ArrayList<>();
        for (State.Pay p : Net.server().state().pays) {
            if (p.userId.equals(userId)) {
                mine.add(p);
            }
        }
        return mine;
    }

    @Test
    public void rechargeLeftUnpaidAddsNothingAndShowsAsRegisteredInTheBalanceRecords() {
        // The starting balance of 7 is the value both balance checks below expect.
        loggedIn("me1unpaid", 7);
        String userId = DefPublic.UserInfo.userId;
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        money.findViewById(R.id.m50).performClick();
        money.findViewById(R.id.weix).performClick();
        money.findViewById(R.id.pay).performClick();
        Net.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("payfail"));

        // Exactly one 50 order with status 0 is stored, and the balance stays 7 on both server and
        // client.
        assertEquals(1, pays(userId).size());
        assertEquals(50f, pays(userId).get(0).price, 0f);
        assertEquals(0, pays(userId).get(0).status);
        assertEquals(7f, Net.server().state().user(userId).drawMoney, 0f);
        assertEquals(7f, DefPublic.UserInfo.drawMoney, 0f);

        MyBalanceRecordFragment records = Robolectric.buildActivity(MyBalanceRecordFragment.class).setup().get();
        ListView topUps = list(records, MyBalanceAllFragment.class);
        View gifts = view(records, MyBalanceGiveFragment.class);
        // The top-up tab must list the single order while the gifts tab shows its empty text.
        Net.waitUntil(() -> rows(topUps).size() == 1 && text(gifts, R.id.info).equals("您还没有赠送记录"));
        // Data rows start after any header views, so the first order sits at this position.
        int pos = topUps.getHeaderViewsCount();
        View row = topUps.getAdapter().getView(pos, null, topUps);
        assertEquals("充值", text(row, R.id.title));
        assertEquals("登记", text(row, R.id.status));
        assertEquals("￥50.0", text(row, R.id.money));
        // Tapping the unpaid row must start no other screen.
        topUps.performItemClick(row, pos, pos);
        assertNull(shadowOf(records).getNextStartedActivity());
    }

    @Test
    public void paymentTheSdkReportsIsCheckedWithTheServerWhichHasNoConfirmation() {
        loggedIn("me1paid", 0);
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        // Queues the result the payment SDK will report for the next payment.
        FenteNix.payNextForTest("transdata=%7B%7D&sign=x&signtype=RSA");
        money.findViewById(R.id.pay).performClick();
        // With no confirmation on the server the app only toasts 充值登记!, the balance stays 0 and
        // the screen stays open.
        Net.waitUntil(() -> "充值登记!".equals(toastText()));

        assertEquals(0f, DefPublic.UserInfo.drawMoney, 0f);
        assertFalse(money.isFinishing());
    }

    /**
     * Waits for the user's top-up order while the main looper stands still (so the app has not
     * asked /payInfo yet), then sends the payment platform's notice that it was paid.
     */
    public static void platformConfirms(String userId) throws InterruptedException {
        // Polls at most 250 times every 20 ms, about 5 seconds; if no order appears, get(0) below
        // throws.
        for (int i = 0; i < 250 && pays(userId).isEmpty(); i++) {
            Thread.sleep(20);
        }
        ListsRoutes.payNotice(Net.server().state(), pays(userId).get(0).payId);
    }

    @Test
    public void rechargeThePlatformConfirmsIsCreditedAndEndsInSuccess() throws InterruptedException {
        loggedIn("me1confirmed", 5);
        String userId = DefPublic.UserInfo.userId;
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        FenteNix.payNextForTest("transdata=%7B%7D&sign=x&signtype=RSA");
        money.findViewById(R.id.pay).performClick();
        // The notice is sent before waiting, so it reaches the server before the main looper runs
        // the app's check.
        platformConfirms(userId);
        Net.waitUntil(() -> "充值成功".equals(toastText()));

        // No amount was tapped, so the default amount is credited: 5 at the start plus 30 gives
        // 35.
        assertEquals(35f, Net.server().state().user(userId).drawMoney, 0f);
        assertEquals(35f, DefPublic.UserInfo.drawMoney, 0f);
        assertTrue(money.isFinishing());
    }

    /**
     * Chooses 爱贝支付 and taps 立即充值, checks the unpaid page that the browser opens, has the
     * platform confirm the order, and returns the intent of the page's return link, which must
     * resolve to MyMoneyActivity.
     */
    private static Intent payByH5AndFollowTheReturnLink(MyMoneyActivity money) throws Exception {
        // Choosing aibei makes the pay button open a browser page instead of the SDK.
        money.findViewById(R.id.aibei).performClick();
        money.findViewById(R.id.pay).performClick();
        Net.waitUntil(() -> shadowOf(money).peekNextStartedActivity() != null);

        Intent browser = shadowOf(money).getNextStartedActivity();
        Intent back;
        State.Pay pay = pays(DefPublic.UserInfo.userId).get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(3, pay.clientType);
        // The page is fetched from the server for real and must name this order as unpaid.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(pay.payId) && page.contains("未支付"));
            // The first href on the page is taken as the return link.
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
            assertTrue(page, link.find());
            // The BROWSABLE category is added because links followed from a browser resolve only
            // to activities that accept it.
            back = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        // With MATCH_DEFAULT_ONLY the manifest must route the link to MyMoneyActivity.
        ResolveInfo opens = money.getPackageManager().resolveActivity(back, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MyMoneyActivity.class.getName(), opens.activityInfo.name);
        // The order is confirmed before returning, so the reopened screen finds it paid.
        ListsRoutes.payNotice(Net.server().state(), pay.payId);
        return back;
    }

    /** Taps 完成支付 on the returned activity's dialog and waits for 充值成功. */
    private static void confirmPaid(MyMoneyActivity returned) {
        // The dialog's text view is read through the window's decor view.
        assertEquals("是否已完成支付", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        Net.waitUntil(() -> "充值成功".equals(toastText()));
        assertTrue(returned.isFinishing());
    }

    @Test
    public void h5ChoiceOpensThePageWhoseReturnLinkBringsThePaidTopUpBackToMyMoneyActivity() throws Exception {
        loggedIn("me1h5", 4);
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        Intent back = payByH5AndFollowTheReturnLink(money);

        MyMoneyActivity returned = Robolectric.buildActivity(MyMoneyActivity.class, back).setup().get();
        confirmPaid(returned);
        // 4 at the start plus the default 30 gives 34.
        assertEquals(34f, DefPublic.UserInfo.drawMoney, 0f);
        // After the success toast the returned screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(returned).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h5ChoiceWithAnOwnAmountRefillsItOnReturnAndCreditsIt() throws Exception {
        loggedIn("me1h5own", 4);
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        money.findViewById(R.id.mother).performClick();
        ((EditText) money.findViewById(R.id.mother)).setText("40");
        Intent back = payByH5AndFollowTheReturnLink(money);

        MyMoneyActivity returned = Robolectric.buildActivity(MyMoneyActivity.class, back).setup().get();
        // The typed amount of 40 comes back filled in on the screen opened from the return link.
        assertEquals("40", ((EditText) returned.findViewById(R.id.mother)).getText().toString());
        confirmPaid(returned);
        // 4 at the start plus the own amount of 40 gives 44.
        assertEquals(44f, DefPublic.UserInfo.drawMoney, 0f);
    }

    @Test
    public void h5ReturnAfterAnotherAmountPaysThatAmountAgain() throws Exception {
        loggedIn("me1h5again", 0);
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        money.findViewById(R.id.m50).performClick();
        Intent back = payByH5AndFollowTheReturnLink(money);

        MyMoneyActivity returned = Robolectric.buildActivity(MyMoneyActivity.class, back).setup().get();
        // Paying again from the returned screen must create a second order for the 50 chosen
        // earlier, not the default.
        returned.findViewById(R.id.pay).performClick();
        Net.waitUntil(() -> pays(DefPublic.UserInfo.userId).size() == 2);
        assertEquals(50f, pays(DefPublic.UserInfo.userId).get(1).price, 0f);
    }

    @Test
    public void ownAmountLeftEmptyIsRefused() {
        loggedIn("me1ownempty", 0);
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        // The own-amount field is chosen but left empty, so the pay tap is refused at once and no
        // wait is needed.
        money.findViewById(R.id.mother).performClick();
        money.findViewById(R.id.pay).performClick();
        assertEquals("请选择充值金额", toastText());
        assertFalse(money.isFinishing());
    }

    @Test
    public void topUpAndGiftRecordsPageOnceAndARefreshThatFailsEmptiesThem() {
        // With one row per page, two rows in a tab take two requests.
        DefPublic.PAGE_SIZE = 1;
        loggedIn("me1pagedtopups", 0);
        // Items 0 and 1 become top-ups and items 2 and 3 gifts, priced 10 to 13, each a minute
        // older than the one before.
        for (int i = 0; i < 4; i++) {
            State.Pay p = new State.Pay();
            p.payId = "me1paged" + i;
            p.userId = DefPublic.UserInfo.userId;
            p.price = 10 + i;
            p.createTime = System.currentTimeMillis() - i * 60_000;
            (i < 2 ? Net.server().state().pays : Net.server().state().gifts).add(p);
        }
        MyBalanceRecordFragment records = Robolectric.buildActivity(MyBalanceRecordFragment.class).setup().get();
        for (Class<? extends Fragment> tab : TABS) {
            ListView list = list(records, tab);
            Net.waitUntil(() -> rows(list).size() == 1);
            AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
            // The scroll is reported as showing positions 0 and 1, at or past the current count,
            // and then two idle states follow.
            scroll.onScroll(list, 0, 2, list.getCount());
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            Net.waitUntil(() -> rows(list).size() >= 2);
            // Waiting another 500 ms gives a duplicate request time to arrive, so a count of
            // exactly 2 shows the page was asked for once.
            long settled = System.currentTimeMillis() + 500;
            Net.waitUntil(() -> System.currentTimeMillis() > settled);
            assertEquals(tab.getSimpleName(), 2, rows(list).size());
        }

        // Port 1 on loopback refuses connections, so every later request fails.
        BaseRouter.baseUrl = "http://127.0.0.1:1";
        for (Class<? extends Fragment> tab : TABS) {
            ((PullToRefreshSwipeMenuListView.IXListViewListener) fragment(records, tab)).onRefresh();
            View empty = view(records, tab).findViewById(R.id.swipeRefreshLayoutEmptyView);
            // A failed refresh must show the empty view and clear the rows already loaded.
            Net.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(tab.getSimpleName(), 0, rows(list(records, tab)).size());
        }
    }

    @Test
    public void topUpAndGiftRecordsRefreshedWithoutASignedInUserAskForNothing() {
        // setUp left UserInfo null, so no user is signed in here.
        MyBalanceRecordFragment records = Robolectric.buildActivity(MyBalanceRecordFragment.class).setup().get();
        for (Class<? extends Fragment> tab : TABS) {
            ((PullToRefreshSwipeMenuListView.IXListViewListener) fragment(records, tab)).onRefresh();
            View empty = view(records, tab).findViewById(R.id.swipeRefreshLayoutEmptyView);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(empty, "mListener")).onRefresh();
            // Neither the list refresh nor the empty view's listener, read by reflection, may load
            // any rows.
            assertEquals(0, rows(list(records, tab)).size());
        }
    }

    private static final List<Class<? extends Fragment>> TABS = Arrays.asList(MyBalanceAllFragment.class, MyBalanceGiveFragment.class);

    /**
     * The toast's text is taken from the second child of its custom view, and null is returned for
     * a toast without a view group.
     */
    private static String toastText() {
        if (ShadowToast.getLatestToast() == null || !(ShadowToast.getLatestToast().getView() instanceof ViewGroup)) {
            return null;
        }
        View t = ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
        return t instanceof TextView ? ((TextView) t).getText().toString() : null;
    }

    /**
     * Returns the first attached fragment of the given class, or fails the test if there is none.
     */
    static Fragment fragment(MyBalanceRecordFragment act, Class<? extends Fragment> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static View view(MyBalanceRecordFragment act, Class<? extends Fragment> type) {
        return fragment(act, type).getView();
    }

    static ListView list(MyBalanceRecordFragment act, Class<? extends Fragment> type) {
        return (ListView) view(act, type).findViewById(R.id.allFreshView);
    }

    /**
     * Headers and footers are skipped by keeping only payRecord items.
     */
    static List<payRecord> rows(ListView list) {
        List<payRecord> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof payRecord) {
                rows.add((payRecord) list.getItemAtPosition(i));
            }
        }
        return rows;
    }
}
