/*
 * Tests MainActivity's list tab with a bill list prepared by billOfTwo: the shown count and total,
 * the titles filled in from the server, the checkout into balanceAct, and the footers after a
 * resume. billOfTwo clears the application's shared mBillList and refills it from the server
 * state's goods, so each test starts with the same two entries.
 */
package com.valsafen.db.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;
import Model.list.balance_item;

import android.content.Intent;
import android.widget.TextView;

import backend.State;

import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.lists.Login;
import com.valsafen.db.main.lists.balanceAct;

import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class ListsFragmentTest {

    /** The bill list of goods 102 and 202, both chosen, one share each. */
    private static MyApplication billOfTwo() {
        State state = Net.server().state();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.mBillList.clear();
        for (int goodsId : new int[] {102, 202}) {
            goodsList g = new goodsList();
            g.goodsId = goodsId;
            // issue and price come from the server's goods, and the chosen value is the price cast
            // to int, so a price of 1.0 gives 1.
            g.issue = state.good(goodsId).issue;
            g.price = state.good(goodsId).price;
            g.isChoose = true;
            g.myCaluclateVal = (int) g.price;
            app.mBillList.add(g);
        }
        return app;
    }

    @Test
    public void listTabShowsTheBillListWithItsTotalAndChecksItOut() {
        State state = Net.server().state();
        // Login.as signs in before MainActivity opens; only the checkout test does so.
        Login.as("demo", "123456");
        MyApplication app = billOfTwo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab3).performClick();
        // billOfTwo sets no titles, so a title on the second entry shows the tab fetched the goods
        // details; the wait also needs the total's view to exist.
        Net.waitUntil(() -> app.mBillList.get(1).title != null && main.findViewById(R.id.sell_txt) != null);

        assertEquals(state.good(202).title, app.mBillList.get(1).title);
        // Two chosen entries give the count 2, and the total 2 is their two values of 1 added
        // together.
        assertEquals("共选择2件奖品,总计2夺呗币",
                ((TextView) main.findViewById(R.id.sell_txt)).getText().toString());
        main.findViewById(R.id.sell_bt).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(balanceAct.class.getName(), next.getComponent().getClassName());
        // balanceAct receives one balance item per chosen entry under datalist.
        ArrayList<balance_item> items = (ArrayList<balance_item>) next.getSerializableExtra("datalist");
        assertEquals(2, items.size());
    }

    @Test
    public void resumingShowsTheChangedBillListWithoutAddingAFooter() {
        MyApplication app = billOfTwo();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab3).performClick();
        Net.waitUntil(() -> app.mBillList.get(1).title != null);
        // One entry is removed while the tab is open, then the Activity is paused and resumed, so
        // the tab must redraw from the changed list.
        app.mBillList.remove(0);
        controller.pause().resume();

        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) main.findViewById(R.id.listview);
        // Two footers after the resume means resuming did not add another.
        assertEquals("its own footer and the load-more one", 2, list.getFooterViewsCount());
        // With one entry left, the count and the total both drop to 1.
        assertEquals("共选择1件奖品,总计1夺呗币",
                ((TextView) main.findViewById(R.id.sell_txt)).getText().toString());
    }
}
