/*
 * Tests the goods detail screen ProductDeitActivty and the AtOtherInfoActivity it leads to,
 * against the server from Net.server(). Helpers add users, purchases, wins and collections to the
 * server State. Another helper opens the detail screen for a goodsId and issue, then waits until
 * its title is set. A third sends a request through app.mQueue as the app does and turns an error
 * reply into a failed assertion. The tests cover the join records after a purchase, the bill list,
 * collecting, a revealed issue's calculation, the joiner's info pages and fly animation, and a
 * collection row whose goods is gone.
 */
package com.valsafen.db.main.duobao.deit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.buyLists;
import Model.duobao.goodsList;
import Model.duobao.joinRecord;
import Model.duobao.storeLists;
import Model.duobao.userBuyItem;
import Model.duobao.userStoreList;
import Model.my.userLogin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;
import backend.StubServer;

import cache.preferences.DefPublic;

import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;
import net.fendarel.userRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;
import tool.GsonUtils;

@RunWith(RobolectricTestRunner.class)
public class ProductDeitActivtyTest {
    private StubServer server;
    private MyApplication app;

    @Before
    public void setUp() {
        server = Net.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        DefPublic.UserInfo = null;
    }

    private State.User newUser(String name) {
        State.User u = new State.User();
        // nanoTime keeps each username distinct, and the logo url points at the server's image
        // path.
        u.username = name + System.nanoTime();
        u.password = "pw1234";
        u.userLogo = server.url() + "/img/" + name + ".png";
        // Callers read the userId of the returned user afterwards.
        return server.state().addUser(u);
    }

    /** A purchase as the buy route keeps it. */
    private void buy(State.User u, int goodsId, int issue, int count, long time) {
        State.Buy b = new State.Buy();
        b.goodsId = goodsId;
        b.issue = issue;
        b.userId = u.userId;
        b.count = count;
        b.time = time;
        for (int i = 0; i < count; i++) {
            // Codes count up from 10000001, one per unit, so a count of 560 runs to 10000560 and
            // takes in the winning code 10000123 used below.
            b.codes.add(10000001 + i);
        }
        server.state().buys.add(b);
    }

    private ProductDeitActivty open(int goodsId, int issue) {
        Intent intent = new Intent(app, ProductDeitActivty.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("issue", issue);
        ProductDeitActivty act = Robolectric.buildActivity(ProductDeitActivty.class, intent).setup().get();
        TextView title = act.findViewById(R.id.title);
        // A non-empty title shows that the detail reply has been bound.
        Net.waitUntil(() -> title.getText().length() > 0);
        return act;
    }

    private joinRecord firstJoin(ProductDeitActivty act) {
        ListView joins = act.findViewById(R.id.lv_joinRecords);
        Net.waitUntil(() -> joins.getAdapter().getCount() > 0);
        return (joinRecord) joins.getAdapter().getItem(0);
    }

    /** Sends a request as the app does and returns the reply, failing on an error reply. */
    private String post(RequestBean request) {
        // AtomicReference carries the reply from the callback thread to the polling test thread.
        AtomicReference<String> reply = new AtomicReference<>();
        app.mQueue.add(new NormalPostRequest(request, new NetHandler() {
            @Override
            public void success(RequestBean bean, String response) {
                reply.set(response);
            }

            @Override
            public void error(RequestBean bean, String error) {
                // The prefix keeps an error reply non-null for the wait, and the assertion below
                // rejects it.
                reply.set("error: " + error);
            }
        }).getReq());
        Net.waitUntil(() -> reply.get() != null);
        // The reply text doubles as the failure message.
        assertFalse(reply.get(), reply.get().startsWith("error: "));
        return reply.get();
    }

    @Test
    public void showsTheGoodsWithItsJoinRecordsAfterAPurchase() throws JSONException {
        State.User buyer = newUser("buyer");
        buyer.drawMoney = 10;
        JSONArray buyList = new JSONArray().put(new JSONObject()
                .put("goodsId", 301).put("issue", 8).put("buySum", 3).put("priceSum", 3));
        // Buys through the app's own userRouter with a token from State.login, so the server
        // records the purchase like any other.
        post(new userRouter(app).userBuy(3, buyList, server.state().login(buyer)));

        ProductDeitActivty act = open(301, 8);

        assertEquals("(第8期) 电饭煲 4L", ((TextView) act.findViewById(R.id.title)).getText().toString());
        joinRecord join = firstJoin(act);
        assertEquals(buyer.username, join.userName);
        assertEquals(3, join.userJoins);
    }

    @Test
    public void addsTheGoodsToTheBillListOnce() {
        // Emptied first so the size checks count only what this test adds.
        app.mBillList.clear();
        ProductDeitActivty act = open(101, 12);
        Button add = act.findViewById(R.id.bt_add);

        // Two clicks must leave one entry, in both mBillList and the cached bill list.
        add.performClick();
        add.performClick();

        assertEquals(1, app.mBillList.size());
        assertEquals(101, app.mBillList.get(0).goodsId);
        assertEquals(1, app.getBillListCache().size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> DefPublic.BROADCAST_LISTS.equals(i.getAction())));
    }

    @Test
    public void collectedGoodsIsInTheCollectionList() {
        State.User u = newUser("collector");
        // Sets the static login directly, with a token from State.login, rather than going through
        // the login screen.
        DefPublic.UserInfo = new userLogin();
        DefPublic.UserInfo.userId = u.userId;
        DefPublic.UserInfo.token = server.state().login(u);
        ProductDeitActivty act = open(202, 45);
        Button collect = act.findViewById(R.id.bt_collect);

        collect.performClick();
        // The collect button is disabled once collecting is done, and that is the cue to query the
        // list.
        Net.waitUntil(() -> !collect.isEnabled());

        // Fetches page 1, size 10, of the user's collections with an empty second argument; the
        // first entry must be goods 202.
        String reply = post(new mainRouter(app).userStoreList(DefPublic.UserInfo.token, "", 1, 10));
        storeLists stored = GsonUtils.gsonElement2Bean(reply, "data", userStoreList.class).storeList.get(0);
        assertEquals(202, stored.goodsId);
        assertEquals("无线鼠标", stored.goodInfo.title);
    }

    @Test
    public void revealedIssueShowsItsCalculation() {
        State.User winner = newUser("winner");
        long openTime = System.currentTimeMillis();
        // 560 codes from 10000001 include the winning code 10000123, and the purchase falls 1 ms
        // before the open time.
        buy(winner, 201, 2, 560, openTime - 1);
        State.Win w = new State.Win();
        w.goodsId = 201;
        w.issue = 2;
        w.userId = winner.userId;
        w.winUserCode = 10000123;
        w.openTime = openTime;
        w.lotteryIssue = "20240101-023";
        w.lotteryCode = "12345";
        server.state().wins.add(w);
        ProductDeitActivty act = open(201, 2);
        Button calculate = act.findViewById(R.id.bt_calculate);
        // For an issue with a win, the calculate button is visible.
        assertEquals(View.VISIBLE, calculate.getVisibility());

        calculate.performClick();
        ListView rows = act.findViewById(R.id.lv_calculate);
        Net.waitUntil(() -> rows.getAdapter().getCount() > 0);

        buyLists row = (buyLists) rows.getAdapter().getItem(0);
        assertEquals(winner.username, row.userName);
        String info = ((TextView) act.findViewById(R.id.calculate_info)).getText().toString();
        // Both the lottery code and the winning code must appear as results after an equals sign.
        assertTrue(info, info.contains("= 12345") && info.contains("= 10000123"));
    }

    @Test
    public void joinerOpensTheirInfoWithBuysWinsAndCollections() {
        State.User joiner = newUser("joiner");
        // The joiner has a purchase of goods 102 issue 30, an earlier one of 202 issue 43 that
        // won, and a collection of 301 issue 8, one for each info page.
        buy(joiner, 102, 30, 2, System.currentTimeMillis());
        buy(joiner, 202, 43, 1, System.currentTimeMillis() - 60_000);
        State.Win w = new State.Win();
        w.goodsId = 202;
        w.issue = 43;
        w.userId = joiner.userId;
        w.winUserCode = 10000001;
        w.openTime = System.currentTimeMillis() - 30_000;
        server.state().wins.add(w);
        State.Store s = new State.Store();
        s.collectionId = 900;
        s.userId = joiner.userId;
        s.goodsId = 301;
        s.issue = 8;
        server.state().stores.add(s);
        ProductDeitActivty act = open(102, 30);
        firstJoin(act);

        ListView joins = act.findViewById(R.id.lv_joinRecords);
        // Clicking the first join row must open AtOtherInfoActivity with the joiner's userId as a
        // string extra.
        joins.performItemClick(joins.getChildAt(0), 0, 0);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(AtOtherInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(joiner.userId, next.getStringExtra("userId"));

        AtOtherInfoActivity info = Robolectric.buildActivity(AtOtherInfoActivity.class, next).setup().get();
        assertEquals(joiner.username, ((TextView) info.findViewById(R.id.username1)).getText().toString());
        // Page 0 must hold at least one row and page 1 exactly one, the won purchase of goods 202.
        Net.waitUntil(() -> listCount(info, 0) > 0 && listCount(info, 1) == 1);
        assertEquals(202, ((userBuyItem) pageList(info, 1).getAdapter().getItem(0)).goodsId);
        // The collect tab is clicked before page 2 is read.
        info.findViewById(R.id.collect).performClick();
        Net.waitUntil(() -> listCount(info, 2) > 0);
        storeLists stored = (storeLists) pageList(info, 2).getAdapter().getItem(0);
        assertEquals(301, stored.goodsId);
    }

    private static ListView pageList(AtOtherInfoActivity info, int page) {
        android.support.v4.app.Fragment f = info.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.info_view_pager + ":" + page);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_list);
    }

    private static int listCount(AtOtherInfoActivity info, int page) {
        ListView list = pageList(info, page);
        // A page not created yet counts as 0, so waitUntil keeps polling instead of throwing.
        return list == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void theJoinersPageFliesToItsListAndEndsOnTheBillCount() {
        // One bill item, so the count shown at the end is non-zero.
        app.mBillList.add(new goodsList());
        Intent intent = new Intent(app, AtOtherInfoActivity.class);
        intent.putExtra("userName", "joiner");
        intent.putExtra("userNo", "1001");
        intent.putExtra("userId", "u1");
        AtOtherInfoActivity info = Robolectric.buildActivity(AtOtherInfoActivity.class, intent).setup().get();
        View container = info.findViewById(R.id.container);

        // Starts the fly animation from point (100, 300) with a 40 by 40 colour drawable; the
        // container must be visible while it runs.
        info.startAnim(new int[] {100, 300}, new ColorDrawable(0xffff0000), 40, 40);
        assertEquals(View.VISIBLE, container.getVisibility());
        // 1100 ms of looper time lets the animation end, after which the container is hidden and
        // the bill count shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(View.GONE, container.getVisibility());
        TextView count = info.findViewById(R.id.list_num);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(String.valueOf(app.mBillList.size()), count.getText().toString());
    }

    @Test
    public void aCollectionWhoseGoodsIsGoneStillShowsItsTime() {
        // Goods 999 comes with no goodInfo; its row must still show the collection time.
        storeLists gone = new storeLists();
        gone.goodsId = 999;
        gone.createTime = "2024-05-01 10:00:00";
        AtCollectAdapter adapter = new AtCollectAdapter(app, app.mImageLoader);
        adapter.setDataList(new ArrayList<>(Arrays.asList(gone)));

        View row = adapter.getView(0, null, null);
        assertEquals("收藏时间:2024-05-01 10:00:00", ((TextView) row.findViewById(R.id.createTime)).getText().toString());
    }
}
