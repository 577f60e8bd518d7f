/*
 * Robolectric tests for paying a bill on balanceAct and for what the server state holds
 * afterwards. checkout() builds balanceAct with a one-item "datalist", and payByBalance() taps
 * pay, builds the balanceResultAct that this starts and waits for its panel. setUp takes good
 * 301's leftCount and the number of buys as a baseline, and tests assert changes against it. The
 * cases are a paid order, a balance that dropped after login, a shortfall sent to the FenteNix SDK
 * (cancelled or topped up), buying the last shares so a winner is drawn, a recreated result
 * screen, and a refused top-up order.
 */
package com.valsafen.db.main.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.userBuyItem;
import Model.list.balance_item;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Fail;
import backend.State;

import com.fentenix.sdk.main.FenteNix;
import com.valsafen.db.R;
import com.valsafen.db.main.my.Me;
import com.valsafen.db.main.my.MyMoneyActivityTest;
import com.valsafen.db.main.my.MyRecord.OverFragment;
import com.valsafen.db.main.my.MyRecord.ProgressFragment;
import com.valsafen.db.main.my.MyRecordActivity;
import com.valsafen.db.main.my.MyRecordActivityTest;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class balanceActTest {
    /**
     * Server state shared with the activities under test; tests change user and good fields on it
     * directly and read them back after each payment.
     */
    private State state;
    private State.User user;
    private State.Good good;
    /**
     * Baselines from setUp: good 301's shares left, and the buy count, which is also the index of
     * the first buy a test adds.
     */
    private int left, buys;

    @Before
    public void setUp() {
        state = Net.server().state();
        user = state.user("1001");
        good = state.good(301);
        left = good.leftCount;
        buys = state.buys.size();
    }

    /** balanceAct as the bill list opens it, for count shares of good (301 unless a test picks another). */
    private balanceAct checkout(int count) {
        balance_item item = new balance_item();
        item.title = good.title;
        item.goodsId = good.goodsId;
        item.issue = good.issue;
        item.buySum = count;
        // priceSum equals count, so the order costs one unit per share: checkout(10) costs 10, and
        // with an empty balance the shortfall test reads it back as 10.0.
        item.priceSum = count;
        ArrayList<balance_item> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent().putExtra("datalist", items);
        return Robolectric.buildActivity(balanceAct.class, intent).setup().get();
    }

    /** Pays on balanceAct and runs the balanceResultAct it opens until /userBuy has answered. */
    private balanceResultAct payByBalance(balanceAct act) {
        act.findViewById(R.id.pay).performClick();
        // getNextStartedActivity also removes the intent from the queue, so each started activity
        // can be taken only once.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(balanceResultAct.class.getName(), next.getComponent().getClassName());
        balanceResultAct result = Robolectric.buildActivity(balanceResultAct.class, next).setup().get();
        Net.waitUntil(() -> result.findViewById(R.id.rl_panel).getVisibility() == View.VISIBLE);
        return result;
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void balancePaysTheOrderAndRecordsThePurchase() {
        // A balance of 50 covers the 10 shares, so the payment leaves 40, which is asserted below.
        user.drawMoney = 50;
        Login.as("demo", "123456");

        balanceResultAct result = payByBalance(checkout(10));

        assertEquals("恭喜您，参与成功！", text(result, R.id.text1));
        assertEquals(40f, user.drawMoney, 0f);
        assertEquals(left - 10, good.leftCount);
        // Index buys, taken in setUp, is the slot of the buy this payment added.
        State.Buy buy = state.buys.get(buys);
        assertEquals("1001", buy.userId);
        assertEquals(301, buy.goodsId);
        // One code per share bought: 10 shares give 10 codes.
        assertEquals(10, buy.codes.size());
        result.findViewById(R.id.gorecord).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(MyRecordActivity.class.getName(), next.getComponent().getClassName());
        MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class, next).setup().get();
        // Adds up every buy of good 301 by user 1001, earlier seeded ones included, because the
        // in-progress tab shows the user's total shares of the good.
        int mine = state.buys.stream().filter(b -> b.userId.equals("1001") && b.goodsId == 301)
                .mapToInt(b -> b.count).sum();
        Net.waitUntil(() -> joined(records) == mine);
    }

    /** Shares of good 301 the record screen's in-progress tab shows. */
    private static int joined(MyRecordActivity act) {
        // Walks every fragment of the record screen, counts only ProgressFragment rows that are
        // userBuyItem entries for good 301, and adds up their userJoinSum; other fragments and
        // other rows are skipped.
        int n = 0;
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgressFragment) {
                ListView list = (ListView) f.getView().findViewById(R.id.progressFreshView);
                for (int i = 0; i < list.getCount(); i++) {
                    Object row = list.getItemAtPosition(i);
                    if (row instanceof userBuyItem && ((userBuyItem) row).goodsId == 301) {
                        n += ((userBuyItem) row).userJoinSum;
                    }
                }
            }
        }
        return n;
    }

    @Test
    public void balanceSpentSinceLoginIsRefused() {
        // Logs in with 15, enough for 10 shares, and then lowers the server balance to 5. The
        // app's view of the balance is now out of date, and only the server can refuse the
        // payment.
        user.drawMoney = 15;
        Login.as("demo", "123456");
        user.drawMoney = 5;

        balanceResultAct result = payByBalance(checkout(10));

        assertEquals("结算异常", text(result, R.id.text0));
        // A refused payment leaves the balance at 5 and adds no buy.
        assertEquals(5f, user.drawMoney, 0f);
        assertEquals(buys, state.buys.size());
    }

    @Test
    public void shortfallGoesToThePaymentSdkAndStaysUnpaid() {
        // With nothing on balance, the full 10 becomes a shortfall for the payment SDK, as the
        // label checked next shows.
        user.drawMoney = 0;
        Login.as("demo", "123456");
        balanceAct act = checkout(10);
        assertEquals("还需支付10.0夺呗币",
                ((TextView) act.findViewById(R.id.other_bala_mb).findViewById(R.id.MyRightTxt)).getText().toString());

        act.findViewById(R.id.pay).performClick();
        // String.valueOf turns a missing toast text into "null" instead of throwing, so the wait
        // simply keeps polling.
        Net.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("payment cancelled"));

        // The newest payment order must belong to user 1001 and be for the 10 short, and its
        // status stays 0 because the SDK payment was cancelled.
        State.Pay pay = state.pays.get(state.pays.size() - 1);
        assertEquals("1001", pay.userId);
        assertEquals(10f, pay.price, 0f);
        assertEquals(0, pay.status);
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(0f, user.drawMoney, 0f);
        assertEquals(buys, state.buys.size());
    }

    @Test
    public void shortfallToppedUpAndConfirmedGoesOnToTheResult() throws InterruptedException {
        user.drawMoney = 0;
        Login.as("demo", "123456");
        balanceAct act = checkout(10);
        // Gives the SDK a result for its next payment, so that here the pay tap carries on rather
        // than ending in the cancel seen in the previous test.
        FenteNix.payNextForTest("transdata=%7B%7D&sign=x&signtype=RSA");
        act.findViewById(R.id.pay).performClick();
        MyMoneyActivityTest.platformConfirms("1001");
        // peek leaves the intent queued, so the assertion below can still take it with
        // getNextStartedActivity.
        Net.waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);

        assertEquals(balanceResultAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The top-up put the 10 on balance; nothing is spent yet, because the result screen has
        // not been built.
        assertEquals(10f, user.drawMoney, 0f);
    }

    @Test
    public void buyingTheLastSharesOfASeededIssueDrawsItsWinnerOntoTheRecords() {
        // checkout() reads the good field, so reassigning it makes this test buy good 202.
        good = state.good(202);
        int issue = good.issue;
        // At one unit per share, a balance equal to leftCount pays for exactly all the remaining
        // shares, which sells the issue out.
        user.drawMoney = good.leftCount;
        Login.as("demo", "123456");
        balanceResultAct result = payByBalance(checkout(good.leftCount));
        // Moving the first opening's time to now makes its draw due, so the records screen can
        // show the issue with a winner.
        state.openings.get(0).openTime = System.currentTimeMillis(); // its countdown is over

        result.findViewById(R.id.gorecord).performClick();
        MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        ListView over = MyRecordActivityTest.list(records, OverFragment.class);
        // The over tab loads in the background; waits until a row for this issue appears before
        // reading it.
        Net.waitUntil(() -> MyRecordActivityTest.rows(over).stream().anyMatch(r -> r.issue == issue));
        userBuyItem row = MyRecordActivityTest.rows(over).stream().filter(r -> r.issue == issue).findFirst().get();
        State.Win win = state.wins.stream().filter(w -> w.goodsId == 202 && w.issue == issue).findFirst().get();
        assertEquals(4, row.status);
        // The row's winner name must match the user the server recorded as the winner of this
        // issue.
        assertEquals(state.user(win.userId).username, row.winUserName);
    }

    @Test
    public void theResultScreenCreatedAgainBuysNothingMore() {
        user.drawMoney = 50;
        Login.as("demo", "123456");
        balanceAct act = checkout(10);
        act.findViewById(R.id.pay).performClick();
        ActivityController<balanceResultAct> result =
                Robolectric.buildActivity(balanceResultAct.class, shadowOf(act).getNextStartedActivity()).setup();
        Net.waitUntil(() -> result.get().findViewById(R.id.rl_panel).getVisibility() == View.VISIBLE);

        // Recreates the result screen after it has already paid once, which runs its setup a
        // second time.
        result.recreate();
        // There is no event to wait for, so this waits a fixed second to give any second purchase
        // time to reach the server.
        long end = System.currentTimeMillis() + 1000;
        Net.waitUntil(() -> System.currentTimeMillis() > end);
        // Still exactly one new buy and a balance of 40, so the recreated screen bought nothing.
        assertEquals(buys + 1, state.buys.size());
        assertEquals(40f, user.drawMoney, 0f);
    }

    @Test
    public void aRefusedTopUpOrderIsShown() {
        user.drawMoney = 0;
        Login.as("demo", "123456");
        // Makes /dopay fail with this message, so the top-up order for the shortfall is refused
        // and the screen must show that message as a toast.
        Net.server().route("/dopay", req -> {
            throw new Fail(3, "下单失败");
        });
        checkout(10).findViewById(R.id.pay).performClick();
        Net.waitUntil(() -> "下单失败".equals(Me.toast()));
    }
}
