package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;

import android.content.Intent;
import android.widget.ListView;

import backend.State;
import backend.StubServer;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;
import com.valsafen.db.main.duobao.type.TypeAreaActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class TypeFragmentTest {

    @Test
    public void aClassOpensWithItsGoods() {
        StubServer server = Net.server();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView classes = HomeTabs.homePage(act, 1).getView().findViewById(R.id.typeFreshView);
        Net.waitUntil(() -> classes.getAdapter().getCount() > 3);

        // Rows: pull header, search header, then the class rows.
        int row = -1;
        for (int i = 0; i < classes.getAdapter().getCount() && row < 0; i++) {
            Object item = classes.getAdapter().getItem(i);
            if (item instanceof TypeAdapter.metroType && ((TypeAdapter.metroType) item).bigItem != null) {
                row = i;
            }
        }
        TypeAdapter.metroType big = (TypeAdapter.metroType) classes.getAdapter().getItem(row);
        classes.performItemClick(classes.getAdapter().getView(row, null, classes), row, row);

        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TypeAreaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(big.bigItem.classifyId, next.getIntExtra("classifyId", 0));

        List<String> expected = new ArrayList<>();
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
}
