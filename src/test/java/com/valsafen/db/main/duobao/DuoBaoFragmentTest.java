/*
 * Robolectric tests for the first home page, DuoBaoFragment, and its parts: the classified goods
 * list and adding a good to the bill list, the banner dots and win ticker, the ticker's handler
 * following the page's view, DuoBaoItemAdapter's picture on recycled rows, and MySlideView's timed
 * banner. Expected values come from Net.server().state() before the activity opens and are
 * compared with the adapter's items. Several tests mix real-time waits for network answers with
 * Robolectric looper time for posted work.
 */
package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.advertList;
import Model.duobao.goodsList;
import Model.duobao.winInfoBroadcastData;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;
import backend.StubServer;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.Net;

import widget.MySlideView;
import widget.pullorefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class DuoBaoFragmentTest {

    @Test
    public void theIndexShowsTheStandInsGoodsAndAddingOneGrowsTheBillListAndBadge() {
        StubServer server = Net.server();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Map<String, List<String>> expected = new LinkedHashMap<>();
        // expected maps each class name to its goods' titles in state order. Map equality ignores
        // key order, so only the titles within each class are compared in order.
        for (State.Classify c : server.state().classes) {
            for (State.Good g : server.state().goods) {
                if (g.classifyId == c.classifyId) {
                    expected.computeIfAbsent(c.classifyName, k -> new ArrayList<>()).add(g.title);
                }
            }
        }
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = HomeTabs.homePage(act, 0).getView();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_classifyList)).getRefreshableView();

        // More than one item means the data rows have arrived, not just a header.
        Net.waitUntil(() -> list.getAdapter().getCount() > 1);
        Map<String, List<String>> shown = new LinkedHashMap<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only classifyData rows are compared; other positions are skipped.
            if (adapter.getItem(i) instanceof DuoBaoAdapter.classifyData) {
                DuoBaoAdapter.classifyData row = (DuoBaoAdapter.classifyData) adapter.getItem(i);
                List<String> titles = new ArrayList<>();
                for (goodsList g : row.goodslist) {
                    titles.add(g.title);
                }
                shown.put(row.classifyName, titles);
            }
        }
        assertEquals(expected, shown);

        // 100 ms of looper time lets the rows lay out, so the buy button exists to be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View buy = HomeTabs.all(list, R.id.buy).get(0);
        int before = app.mBillList.size();
        buy.performClick();

        assertEquals(before + 1, app.mBillList.size());
        // The first buy button belongs to the first class's first good, which must be the first
        // item in the bill list.
        assertEquals(expected.values().iterator().next().get(0), app.mBillList.get(0).title);
        assertEquals("添加至清单成功！", ShadowToast.getTextOfLatestToast());
        // 1.5 s of looper time lets the badge update after the add.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextView badge = act.findViewById(R.id.list_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(before + 1), badge.getText().toString());
    }

    @Test
    public void theBannerShowsTheAdvertsAndTheTickerTheLatestWin() {
        StubServer server = Net.server();
        int banners = 0;
        for (State.Advert a : server.state().adverts) {
            // The banner shows the adverts whose siteId is 2, one dot each.
            banners += a.siteId == 2 ? 1 : 0;
        }
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = HomeTabs.homePage(act, 0).getView();
        ViewGroup dots = page.findViewById(R.id.dotLayout);
        // This is an effectively final copy so the lambda can read it.
        int expected = banners;
        Net.waitUntil(() -> dots.getChildCount() == expected && !app.mWinInfoBroadcast.isEmpty());

        // The ticker starts 6 s after the page, and its text shows when it has scrolled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        winInfoBroadcastData latest = app.mWinInfoBroadcast.get(0);
        TextView ticker = page.findViewById(R.id.txt);
        // The ticker text joins the winner's name, a space, aroundTime, a fixed word and the
        // title.
        assertTrue(ticker.getText().toString().contains(latest.winUserName + " " + latest.aroundTime + "夺得" + latest.title));

        ticker.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ProductDeitActivty.class.getName(), next.getComponent().getClassName());
        assertEquals(latest.goodsId, next.getIntExtra("goodsId", 0));
    }

    @Test
    public void theTickerStopsWithItsViewAndStartsAgainWithIt() {
        Net.server();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        DuoBaoFragment home = (DuoBaoFragment) HomeTabs.homePage(act, 0);
        // handler and runnable are read directly, which this test can do because it shares the
        // fragment's package.
        assertTrue(home.handler.hasCallbacks(home.runnable));

        ViewPager pager = HomeTabs.mainPage(act, 0).getView().findViewById(R.id.info_view_pager);
        // Moving to item 3 destroys page 0's view, as assertNull checks, and with it the ticker's
        // callback must be removed.
        pager.setCurrentItem(3, false);
        assertNull(home.getView());
        assertFalse(home.handler.hasCallbacks(home.runnable));

        // Returning to page 0 rebuilds its view and must post the ticker again.
        pager.setCurrentItem(0, false);
        assertTrue(home.handler.hasCallbacks(home.runnable));
    }

    @Test
    public void aRecycledRowShowsNoPictureOfAnotherGoods() {
        StubServer server = Net.server();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        DuoBaoItemAdapter adapter = new DuoBaoItemAdapter(act, act.mImageLoader, act.mApplication);
        goodsList first = goods(server.url() + "/img/recycled1.png");
        // bare has a null pic, so binding it must leave the row with no picture.
        goodsList bare = goods(null);
        goodsList later = goods(server.url() + "/img/recycled2.png");
        adapter.setDataList(new ArrayList<>(Arrays.asList(first, bare, later)));
        View row = adapter.getView(0, null, null);
        ImageView pic = row.findViewById(R.id.pic);
        // Idling inside the poll lets Volley's main-thread delivery run while the test waits in
        // real time.
        Net.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pic.getDrawable() != null;
        });

        adapter.getView(1, row, null);
        assertNull(pic.getDrawable());

        // The row is bound to later and then at once to bare, while later's picture may still be
        // loading.
        adapter.getView(2, row, null);
        adapter.getView(1, row, null);
        AtomicBoolean loaded = new AtomicBoolean();
        // Fetching the same URL separately tells the test when later's image has arrived. The row
        // must still show no picture afterwards.
        act.mImageLoader.get(later.pic, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                loaded.set(response.getBitmap() != null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Net.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return loaded.get();
        });
        assertNull(pic.getDrawable());
    }

    private static goodsList goods(String pic) {
        goodsList g = new goodsList();
        g.title = "商品";
        g.pic = pic;
        // Ten in total with five left, so the row has numbers to show.
        g.schemeSumNum = 10;
        g.leftCount = 5;
        return g;
    }

    @Test
    public void theBannerTurnsRefreshesWithFewerAdvertsAndStopsWhenItsScreenCloses() throws InterruptedException {
        String url = Net.server().url();
        // A plain Activity hosts the slide view on its own, without the home page.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        MySlideView slide = new MySlideView(screen.get());
        screen.get().setContentView(slide);
        ViewPager pager = slide.findViewById(R.id.viewPager);
        ViewGroup dots = slide.findViewById(R.id.dotLayout);

        // The timer's first step (after 1 s) comes before the main thread has built the pages.
        slide.setAdvertListData(adverts(url, 5));
        // The timer runs in real time, so the test sleeps past its first step and then waits for
        // the pager to reach item 1.
        Thread.sleep(1500);
        Net.waitUntil(() -> pager.getCurrentItem() == 1);

        // The user pages on to the fourth advert, then the list comes back with three.
        pager.setCurrentItem(3);
        // The list shrinks to three while the pager is at item 3, past the new end, and the dots
        // must follow the new count.
        slide.setAdvertListData(adverts(url, 3));
        Net.waitUntil(() -> dots.getChildCount() == 3);

        // After destroy, 5 s of real time plus idling must leave the current item unchanged,
        // showing that the timer stopped with the screen.
        screen.pause().stop().destroy();
        int shown = pager.getCurrentItem();
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, pager.getCurrentItem());
    }

    private static List<advertList> adverts(String url, int n) {
        List<advertList> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            advertList a = new advertList();
            a.advertId = i;
            a.title = "广告" + i;
            // Each advert gets its own picture path under the server's URL.
            a.advertPic = url + "/img/banner" + i + ".png";
            list.add(a);
        }
        return list;
    }
}
