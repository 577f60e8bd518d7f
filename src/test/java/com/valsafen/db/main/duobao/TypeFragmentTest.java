/*
 * Tests the goods-class page of the home screen (TypeFragment, home page 1) and the
 * TypeAreaActivity it opens for one class. The first test clicks the first big class row and
 * checks that the intent carries its classifyId. It then compares the titles TypeAreaActivity
 * lists with the server State's goods of that class, in the same order. The other two tests stop a
 * Volley queue to hold a request back. One delivers the classes after MainActivity is destroyed;
 * the other refreshes a class list while its first page is pending, then checks paging and a
 * failed refresh.
 */
package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.State;
import backend.StubServer;

import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;
import com.valsafen.db.main.duobao.type.TypeAreaActivity;

import java.util.ArrayList;
import java.util.List;

import net.fendarel.BaseRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class TypeFragmentTest {

    @Test
    public void aClassOpensWithItsGoods() {
        StubServer server = Net.server();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView classes = HomeTabs.homePage(act, 1).getView().findViewById(R.id.typeFreshView);
        // More than three rows means the two headers and at least two class rows have arrived.
        Net.waitUntil(() -> classes.getAdapter().getCount() > 3);

        // Rows: pull header, search header, then the class rows.
        int row = -1;
        // Takes the first metroType row that has a bigItem; the loop stops as soon as row is set.
        for (int i = 0; i < classes.getAdapter().getCount() && row < 0; i++) {
            Object item = classes.getAdapter().getItem(i);
            if (item instanceof TypeAdapter.metroType && ((TypeAdapter.metroType) item).bigItem != null) {
                row = i;
            }
        }
        TypeAdapter.metroType big = (TypeAdapter.metroType) classes.getAdapter().getItem(row);
        // Passing the row's own view makes the ListView call its item click listener as a tap
        // would.
        classes.performItemClick(classes.getAdapter().getView(row, null, classes), row, row);

        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TypeAreaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(big.bigItem.classifyId, next.getIntExtra("classifyId", 0));

        List<String> expected = new ArrayList<>();
        // Expected titles follow the order of State.goods, so the list must keep the server's
        // order.
        for (State.Good g : server.state().goods) {
            if (g.classifyId == big.bigItem.classifyId) {
                expected.add(g.title);
            }
        }
        TypeAreaActivity area = Robolectric.buildActivity(TypeAreaActivity.class, next).setup().get();
        ListView goods = area.findViewById(R.id.typeAreaFreshView);
        Net.waitUntil(() -> !HomeTabs.items(goods, goodsList.class).isEmpty());
        List<String> shown = new ArrayList<>();
        for (goodsList g : HomeTabs.items(goods, goodsList.class)) {
            shown.add(g.title);
        }
        assertEquals(expected, shown);
    }

    @Test
    public void classesArrivingAfterTheHomeScreenClosedCrashNothing() {
        Net.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = controller.get();
        TypeFragment types = (TypeFragment) HomeTabs.homePage(act, 1);
        ListView classes = types.getView().findViewById(R.id.typeFreshView);
        Net.waitUntil(() -> classes.getAdapter().getCount() > 3);
        // Holds the current adapter object; a refresh that arrives installs a different one, which
        // is what the final wait looks for.
        Object shown = classes.getAdapter();

        // The queue holds the refresh until the screen has gone.
        act.mQueue.stop();
        types.onRefresh();
        controller.pause().stop().destroy();
        act.mQueue.start();
        Net.waitUntil(() -> classes.getAdapter() != shown);
    }

    /**
     * Titles of the goodsList rows, in list order.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (goodsList g : HomeTabs.items(list, goodsList.class)) {
            titles.add(g.title);
        }
        return titles;
    }

    @Test
    public void aClassLoadsItsNextPageOnceAndAFailedRefreshShowsTheEmptyView() {
        StubServer server = Net.server();
        List<String> expected = new ArrayList<>();
        for (State.Good g : server.state().goods) {
            if (g.classifyId == 1) {
                expected.add(g.title);
            }
        }
        // Twelve extra class-1 goods, ids 900 to 911, so together with the existing class-1 goods
        // the list spans more than one page of 10.
        for (int i = 0; i < 12; i++) {
            State.Good g = new State.Good();
            g.goodsId = 900 + i;
            g.title = "充电宝 " + i;
            g.price = 1;
            g.buySum = 10;
            g.leftCount = 10;
            g.issue = 1;
            g.classifyId = 1;
            // The picture url points at the test server, so image requests reach it.
            g.pic = server.url() + "/img/good" + g.goodsId + ".png";
            server.state().goods.add(g);
            expected.add(g.title);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeAreaActivity.class);
        intent.putExtra("classifyId", 1);
        intent.putExtra("title", "手机数码");
        // The queue holds the first page while the list is pulled.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // With app.mQueue stopped the first page request waits, so onRefresh runs while that page
        // is still pending.
        app.mQueue.stop();
        TypeAreaActivity area = Robolectric.buildActivity(TypeAreaActivity.class, intent).setup().get();
        ListView goods = area.findViewById(R.id.typeAreaFreshView);
        area.onRefresh();
        app.mQueue.start();
        // The first page holds 10 titles.
        Net.waitUntil(() -> titles(goods).size() == 10);

        HomeTabs.stopAtTheEndTwice(goods);
        area.onRefresh();
        Net.waitUntil(() -> titles(goods).size() >= expected.size());
        HomeTabs.settle();
        // Every expected title must appear once, in server order, with no page repeated.
        assertEquals(expected, titles(goods));

        // Later requests go to a local port where the test expects them to fail, so this refresh
        // ends in an error.
        BaseRouter.baseUrl = "http://127.0.0.1:1";
        area.onRefresh();
        Net.waitUntil(() -> titles(goods).isEmpty());
        assertEquals(View.VISIBLE, area.findViewById(R.id.swipeRefreshLayoutEmptyView).getVisibility());
    }
}
