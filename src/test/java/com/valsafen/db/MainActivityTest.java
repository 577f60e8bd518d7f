package com.valsafen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;
import backend.StubServer;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;
import cache.preferences.NDPreferences;

import com.valsafen.db.main.HomeTabs;
import com.valsafen.db.main.ListsFragment;
import com.valsafen.db.main.MyFragment;
import com.valsafen.db.main.ValsaFenFragment;
import com.valsafen.db.main.WinFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;
    private MyApplication app;

    @Before
    public void setUp() {
        server = Net.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // These login fields are static and outlive a single test, so each test starts logged out.
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
    }

    @Test
    public void eachTabOpensItsPage() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = act.findViewById(R.id.main_view_pager);
        int[] tabs = {R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4};
        int[] labels = {R.id.main_dobei_text, R.id.main_win_text, R.id.main_list_text, R.id.main_my_text};
        Class<?>[] pages = {ValsaFenFragment.class, WinFragment.class, ListsFragment.class, MyFragment.class};
        int selected = act.getResources().getColor(R.color.db_color_d);

        // Tabs are clicked out of order so each switch starts from a different previous page, not
        // just the first one.
        for (int i : new int[] {3, 1, 2, 0}) {
            act.findViewById(tabs[i]).performClick();
            // Let the page change and fragment creation finish before checking.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(i, pager.getCurrentItem());
            // The page at position i must be of the matching fragment class and must already have
            // built its view.
            assertTrue(pages[i].isInstance(HomeTabs.mainPage(act, i)));
            assertNotNull(HomeTabs.mainPage(act, i).getView());
            for (int j = 0; j < labels.length; j++) {
                // Only the selected tab's label uses the highlight colour.
                assertEquals(j == i, ((TextView) act.findViewById(labels[j])).getCurrentTextColor() == selected);
            }
        }
    }

    @Test
    public void theSavedLoginIsUsedAgainAndTheUsersDetailsFetched() {
        State.User user = new State.User();
        // nanoTime keeps the username unique among users added to the server state.
        user.username = "again" + System.nanoTime();
        user.password = "pw-again";
        server.state().addUser(user);
        LDPreferences ldp = new LDPreferences(app);
        // 1001 is the login type a password login stores (see loginActTest). With name and
        // password saved, MainActivity logs in again on its own.
        ldp.setLoginType(1001);
        ldp.setUserName(user.username);
        ldp.setEncryptPswd(user.password);

        Robolectric.buildActivity(MainActivity.class).setup();

        // Details are fetched only after login, so waiting for UserDeit covers both steps.
        Net.waitUntil(() -> DefPublic.UserDeit != null);
        assertEquals(user.username, DefPublic.UserInfo.username);
        assertEquals(user.userId, DefPublic.UserDeit.userId);
        assertTrue(server.state().tokens.containsKey(DefPublic.UserInfo.token));
    }

    @Test
    public void theListsBadgeShowsTheBillListSize() {
        goodsList goods = new goodsList();
        goods.goodsId = 101;
        // The badge is set from the list when the activity starts.
        app.mBillList.add(goods);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = act.findViewById(R.id.list_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Clearing the list alone does not update the badge; BROADCAST_LISTS does.
        app.mBillList.clear();
        act.sendBroadcast(new Intent(DefPublic.BROADCAST_LISTS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void theStartAdvertPopsUpOnceAndTheStartIsReported() {
        // Launches are counted relative to the current total because the server state already
        // holds earlier ones.
        int launches = server.state().launches.size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Net.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The shown advert's id is stored. That stored id is what keeps the second start from
        // showing it again.
        assertTrue(new LDPreferences(app).getAdvertId() > 0);
        Net.waitUntil(() -> server.state().launches.size() == launches + 1);

        // Without this reset, the first popup would still be reported as the latest dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Net.waitUntil(() -> server.state().launches.size() == launches + 2);
        assertNull("the same advert does not pop up again", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewVersionIsOffered() {
        // A stored upgrade URL is enough to make the activity offer an update dialog on start.
        new NDPreferences(app).setUpgradeUrl(server.url() + "/download/app.apk");
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void thePushMessageReceiverListensWhileTheActivityLives() {
        Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        boolean found = false;
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(push)) {
            found |= r instanceof MainActivity.MessageReceiver;
        }
        assertTrue(found);

        // Destroying the activity must unregister its push receiver.
        controller.destroy();
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(push)) {
            assertFalse(r instanceof MainActivity.MessageReceiver);
        }
    }

    @Test
    public void theRevealsTabRefreshesTheListItShowsAfterARestore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Open tab 2, then recreate, so the fragment comes back through a state restore.
        HomeTabs.openHomePage(controller.get(), 2);
        controller.recreate();
        MainActivity act = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView shown = HomeTabs.homePage(act, 2).getView().findViewById(R.id.bingoFreshView);
        int[] changes = {0};
        shown.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // Opening the tab again must notify the restored list's adapter exactly once.
        HomeTabs.openHomePage(act, 2);
        assertEquals(1, changes[0]);
    }
}
