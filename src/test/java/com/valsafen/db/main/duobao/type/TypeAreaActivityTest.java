package com.valsafen.db.main.duobao.type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;

import android.content.Intent;
import android.widget.ListView;

import backend.State;
import backend.StubServer;

import com.valsafen.db.R;
import com.valsafen.db.main.duobao.deit.ProductDeitActivty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class TypeAreaActivityTest {

    @Test
    public void showsTheGoodsOfItsClassAndOpensOne() {
        StubServer server = Net.server();
        List<Integer> expected = new ArrayList<>();
        for (State.Good g : server.state().goods) {
            if (g.classifyId == 2) {
                expected.add(g.goodsId);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeAreaActivity.class);
        intent.putExtra("title", "电脑办公");
        intent.putExtra("classifyId", 2);
        TypeAreaActivity act = Robolectric.buildActivity(TypeAreaActivity.class, intent).setup().get();
        ListView list = act.findViewById(R.id.typeAreaFreshView);

        Net.waitUntil(() -> !TypeSearchActivityTest.shown(list).isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (goodsList g : TypeSearchActivityTest.shown(list)) {
            ids.add(g.goodsId);
        }
        assertEquals(expected, ids);

        // Position 0 is the list's pull header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ProductDeitActivty.class.getName(), next.getComponent().getClassName());
        assertEquals((int) expected.get(0), next.getIntExtra("goodsId", 0));
    }
}
