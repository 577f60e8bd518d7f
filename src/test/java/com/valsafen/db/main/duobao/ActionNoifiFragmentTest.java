/*
 * Robolectric tests for ActionNoifiFragment, an activity whose view pager holds an actions page at
 * position 0 and a notices page at 1, each with a list under the same id actionNotifiFreshView.
 * Pages are found through the "android:switcher:<pager id>:<position>" tag that
 * FragmentPagerAdapter gives its fragments. The tests cover opening a text advert's detail page,
 * each list loading its next page once, a failed refresh emptying both lists, and the fly-to-list
 * animation ending on the bill count. adverts adds rows to the server state before the activity
 * opens, so the first load already includes them.
 */
package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.advertList;
import Model.duobao.goodsList;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;
import backend.StubServer;

import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.fendarel.BaseRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class ActionNoifiFragmentTest {

    @Test
    public void anAdvertWithTextOpensItsPage() {
        Net.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionNoifiFragment.class);
        intent.putExtras(new Bundle());
        ActionNoifiFragment act = Robolectric.buildActivity(ActionNoifiFragment.class, intent).setup().get();
        Fragment actions = act.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.info_view_pager + ":0");
        ListView list = actions.getView().findViewById(R.id.actionNotifiFreshView);
        // The test waits until at least one text advert has arrived, since its position is taken
        // from the loaded list.
        Net.waitUntil(() -> textAdvert(list) > 0);

        int textAdvert = textAdvert(list);
        advertList advert = (advertList) list.getAdapter().getItem(textAdvert);
        // The click needs only the position, so no row view is passed.
        list.performItemClick(null, textAdvert, textAdvert);

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActionDeitActivity.class.getName(), next.getComponent().getClassName());
        ActionDeitActivity page = Robolectric.buildActivity(ActionDeitActivity.class, next).setup().get();
        TextView content = page.findViewById(R.id.content);
        // Only the first four characters of the shown text must occur in the advert's content.
        // substring throws if fewer than four characters are shown.
        assertTrue(advert.content.contains(content.getText().toString().substring(0, 4)));
    }

    /** The position of the last advert that is text rather than a picture, or -1. */
    private static int textAdvert(ListView list) {
        // Each match overwrites found, so the last text advert wins. -1 stays when there is none.
        int found = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof advertList && ((advertList) item).type != 1) {
                found = i;
            }
        }
        return found;
    }

    private static ActionNoifiFragment open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionNoifiFragment.class);
        intent.putExtras(new Bundle());
        return Robolectric.buildActivity(ActionNoifiFragment.class, intent).setup().get();
    }

    /** The page's fragment: 0 actions, 1 notices. */
    private static Fragment page(ActionNoifiFragment act, int page) {
        return act.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.info_view_pager + ":" + page);
    }

    private static ListView list(ActionNoifiFragment act, int page) {
        return page(act, page).getView().findViewById(R.id.actionNotifiFreshView);
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Only advertList items are kept, so header or footer positions add no ids.
        for (advertList a : HomeTabs.items(list, advertList.class)) {
            ids.add(a.advertId);
        }
        return ids;
    }

    /** The ids of the stand-in's adverts of site, after adding count more of them. */
    private static List<Integer> adverts(StubServer server, int site, int count) {
        for (int i = 0; i < count; i++) {
            State.Advert a = new State.Advert();
            // Ids are site * 100 + i, so site 3 with 12 adverts gives 300 to 311. They stay unique
            // per site while count is at most 100. Type 2 makes each one a text advert.
            a.advertId = site * 100 + i;
            a.siteId = site;
            a.title = "第" + i + "条";
            a.type = 2;
            a.content = "<p>" + a.title + "</p>";
            server.state().adverts.add(a);
        }
        List<Integer> ids = new ArrayList<>();
        // Returns every id for the site in state order, including any adverts the state already
        // had, so the expected list matches what the server returns.
        for (State.Advert a : server.state().adverts) {
            if (a.siteId == site) {
                ids.add(a.advertId);
            }
        }
        return ids;
    }

    @Test
    public void bothListsLoadTheirNextPageOnce() {
        StubServer server = Net.server();
        List<Integer> actions = adverts(server, 3, 12);
        List<Integer> notices = adverts(server, 4, 12);
        ActionNoifiFragment act = open();
        ListView actionList = list(act, 0);
        ListView noticeList = list(act, 1);
        // Each list's first page holds 10 rows.
        Net.waitUntil(() -> ids(actionList).size() == 10 && ids(noticeList).size() == 10);

        // The actions list is paged by scrolling and the notices list by calling onLoadMore twice
        // directly. Each must fetch its next page only once.
        HomeTabs.stopAtTheEndTwice(actionList);
        ((NotifiFragment) page(act, 1)).onLoadMore();
        ((NotifiFragment) page(act, 1)).onLoadMore();
        Net.waitUntil(() -> ids(actionList).size() >= actions.size() && ids(noticeList).size() >= notices.size());
        HomeTabs.settle();

        // Exact list equality checks both order and the absence of duplicates after the second
        // page.
        assertEquals(actions, ids(actionList));
        assertEquals(notices, ids(noticeList));
    }

    @Test
    public void aFailedRefreshEmptiesBothListsAndShowsTheirNoDataView() {
        Net.server();
        ActionNoifiFragment act = open();
        ListView actionList = list(act, 0);
        ListView noticeList = list(act, 1);
        Net.waitUntil(() -> !ids(actionList).isEmpty() && !ids(noticeList).isEmpty());

        // Port 1 on loopback has no server, so the refresh requests fail to connect.
        BaseRouter.baseUrl = "http://127.0.0.1:1";
        ((ActionFragment) page(act, 0)).onRefresh();
        ((NotifiFragment) page(act, 1)).onRefresh();
        Net.waitUntil(() -> ids(actionList).isEmpty() && ids(noticeList).isEmpty());

        assertEquals(View.VISIBLE, page(act, 0).getView().findViewById(R.id.all_nodata).getVisibility());
        assertEquals(View.VISIBLE, page(act, 1).getView().findViewById(R.id.all_nodata).getVisibility());
    }

    @Test
    public void theFlyToTheListEndsOnTheBillCount() {
        Net.server();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // One item in the bill list makes the expected badge count at least 1.
        app.mBillList.add(new goodsList());
        ActionNoifiFragment act = open();
        View container = act.findViewById(R.id.container);

        // The flight starts at {100, 300} with a 40 by 40 red drawable. The container is visible
        // while the animation runs.
        act.startAnim(new int[] {100, 300}, new ColorDrawable(0xffff0000), 40, 40);
        assertEquals(View.VISIBLE, container.getVisibility());
        // 1.1 s of looper time lets the animation finish, after which the container is gone and
        // the badge shows the bill list's size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(View.GONE, container.getVisibility());
        TextView count = act.findViewById(R.id.list_num);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(String.valueOf(app.mBillList.size()), count.getText().toString());
    }
}
