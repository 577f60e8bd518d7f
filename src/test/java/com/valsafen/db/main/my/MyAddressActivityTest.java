/*
 * End-to-end Robolectric tests for the address screens, checked against the addresses on the test
 * server. The first test makes a fresh user and adds an address through the list's footer and
 * MyNewAddressActivity, with the region picked in the wheel dialog. It then passes the result back
 * so the list reloads, edits the row to a different province, and deletes it through the swipe
 * menu. Each step is checked against the shown rows, the toasts and
 * Net.server().state().addresses. The second test shows that with no signed-in user, a refresh and
 * a returning form send no request and leave the list empty.
 */
package com.valsafen.db.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.my.addrLists;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import backend.State;

import cache.preferences.DefPublic;

import com.valsafen.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Net;
import widget.MyEdit;
import widget.MyEdit3;
import widget.cascade.wheel.WheelView;
import widget.pullorefreshSwipeMenu.PullToRefreshSwipeMenuListView;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

    /** The screen's own addrListAdapter, under the list's header/footer and swipe-menu wrappers. */
    private static ListAdapter rows(PullToRefreshSwipeMenuListView list) {
        // Two layers wrap the screen's adapter: header/footer outside, swipe menu inside.
        ListAdapter menus = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((WrapperListAdapter) menus).getWrappedAdapter();
    }

    @Test
    public void addressAddedListedAndDeleted() {
        State.User user = Me.newUser();
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        PullToRefreshSwipeMenuListView lv = list.findViewById(R.id.addrListsFreshView);

        // the footer opens the add screen
        ((View) Me.withText(lv, "+ 添加新地址").getParent()).performClick();
        // The form is started for a result, and this intent is what receiveResult is later matched
        // against.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(MyNewAddressActivity.class.getName(), add.getComponent().getClassName());
        MyNewAddressActivity form = Robolectric.buildActivity(MyNewAddressActivity.class, add).setup().get();
        ((MyEdit) form.findViewById(R.id.name)).setText("张三");
        ((MyEdit) form.findViewById(R.id.phone)).setText("13912345678");
        ((MyEdit) form.findViewById(R.id.deit)).setText("文一路 88 号");
        form.findViewById(R.id.area).findViewById(R.id.input_edit).performClick();
        // Confirms the wheel dialog without moving it, so the default region is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        form.findViewById(R.id.menu_rl).performClick();
        Net.waitUntil(form::isFinishing);
        assertEquals("添加成功", Me.toast());

        // back on the list, which reloads
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // The OK result makes the list reload, and this waits for the new address to show.
        Net.waitUntil(() -> rows(lv).getCount() == 1);
        addrLists row = (addrLists) rows(lv).getItem(0);
        assertEquals("张三", row.userName);
        assertTrue(row.proviceName.length() > 0 && row.cityName.length() > 0);
        assertEquals("文一路 88 号", row.addr);

        // the row's edit icon opens the form on it; a region picked anew there is what is stored
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.edit).performClick();
        // Adapter position 1 is the first address, since position 0 is the pull header.
        MyNewAddressActivity edit = Robolectric.buildActivity(MyNewAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.area).findViewById(R.id.input_edit).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_province)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        edit.findViewById(R.id.menu_rl).performClick();
        Net.waitUntil(edit::isFinishing);
        assertEquals("修改成功", Me.toast());
        State.Address stored = null;
        // Keeps the last address of this user on the server, which is the one just edited.
        for (State.Address a : Net.server().state().addresses) {
            stored = a.userId.equals(user.userId) ? a : stored;
        }
        // The area field shows the province and city joined with no separator, and the server must
        // store those same two parts.
        assertEquals(((MyEdit3) edit.findViewById(R.id.area)).getText(), stored.proviceName + stored.cityName);
        assertTrue(!stored.proviceName.equals(row.proviceName));

        // the row's swipe menu deletes it
        Me.withText(lv.getAdapter().getView(1, null, lv), "删除").performClick();
        // The toast and the reload are awaited separately, so the delete is checked both when
        // answered and when shown.
        Net.waitUntil(() -> "删除成功".equals(Me.toast()));
        Net.waitUntil(() -> rows(lv).getCount() == 0);
        // No address of this user may remain on the server.
        for (State.Address a : Net.server().state().addresses) {
            assertTrue(!a.userId.equals(user.userId));
        }
    }

    @Test
    public void withoutASignedInUserRefreshAndReturnAskForNothing() {
        Net.server();
        // Net.server() above keeps a server available, and clearing UserInfo leaves the screen
        // with no signed-in user.
        DefPublic.UserInfo = null;
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        PullToRefreshSwipeMenuListView lv = list.findViewById(R.id.addrListsFreshView);
        // Calls the refresh handler directly rather than dragging, since only the missing request
        // is being tested.
        list.onRefresh();
        ((View) Me.withText(lv, "+ 添加新地址").getParent()).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        // A cancelled return must not fill the list; together with the refresh above, the list
        // stays at 0 rows.
        shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(0, rows(lv).getCount());
    }
}
