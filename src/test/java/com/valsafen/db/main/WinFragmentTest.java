package com.valsafen.db.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.win.winRecordList;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;

import cache.preferences.DefPublic;
import cache.preferences.LDPreferences;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class WinFragmentTest {

    @Before
    public void setUp() {
        Net.server();
        DefPublic.UserInfo = null;
        DefPublic.UserDeit = null;
        new LDPreferences(RuntimeEnvironment.getApplication()).setUserName("");
    }

    @Test
    public void winTabListsTheWinsNewestFirstWithTheTotalsAndOpensOneAsDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab2).performClick();
        View tab = fragment(main, WinFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.lv_userWinRecords);
        List<State.Win> wins = Net.server().state().wins;
        Net.waitUntil(() -> rows(list).size() == wins.size());

        State.Win newest = wins.get(0);
        for (State.Win w : wins) {
            newest = w.openTime > newest.openTime ? w : newest;
        }
        winRecordList first = rows(list).get(0);
        assertEquals(newest.goodsId, first.goodsId);
        assertEquals(newest.issue, first.issue);
        assertEquals(Net.server().state().good(newest.goodsId).title, first.title);
        assertEquals(Net.server().state().user(newest.userId).username, first.winUserName);
        assertEquals("本平台已送出" + wins.size() + "件奖品", text(tab, R.id.sellmnutxt));
        int day = Integer.parseInt(text(tab, R.id.img_day));
        assertTrue(day <= Integer.parseInt(text(tab, R.id.img_week)));
        assertTrue(day <= Integer.parseInt(text(tab, R.id.img_month)));

        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDeitActivty.class.getName(), next.getComponent().getClassName());
        assertEquals(newest.goodsId, next.getIntExtra("goodsId", 0));
        assertEquals(newest.issue, next.getIntExtra("issue", 0));
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<winRecordList> rows(ListView list) {
        List<winRecordList> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof winRecordList) {
                rows.add((winRecordList) list.getItemAtPosition(i));
            }
        }
        return rows;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
