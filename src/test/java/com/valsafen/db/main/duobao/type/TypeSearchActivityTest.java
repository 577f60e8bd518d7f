/*
 * Robolectric tests for TypeSearchActivity's keyword search, served by the test server from
 * Net.server(). Each test opens the screen with a "keywords" extra and waits for the result list
 * to fill. It then types a new word into the search box and taps the search icon, so the second
 * search reuses the same ListView. shown() reads the goods rows back through HomeTabs.items. The
 * second test seeds two goods whose titles contain '+' and '%', and checks that a keyword holding
 * either sign still finds exactly the good that contains it.
 */
package com.valsafen.db.main.duobao.type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.goodsList;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import backend.State;
import backend.StubServer;

import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class TypeSearchActivityTest {

    @Before
    public void setUp() {
        // Called only so a server exists before the activity sends its first request; the returned
        // server is not needed in this test.
        Net.server();
    }

    private static List<goodsList> shown(ListView list) {
        return HomeTabs.items(list, goodsList.class);
    }

    @Test
    public void findsGoodsByNameAndNothingForAnUnknownWord() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeSearchActivity.class);
        intent.putExtra("keywords", "耳机");
        TypeSearchActivity act = Robolectric.buildActivity(TypeSearchActivity.class, intent).setup().get();
        ListView list = act.findViewById(R.id.findGoodFreshView);

        // The keyword from the intent must match exactly one good before the second search starts,
        // or the later emptiness check would prove nothing.
        Net.waitUntil(() -> shown(list).size() == 1);
        assertEquals("蓝牙耳机", shown(list).get(0).title);

        ((EditText) act.findViewById(R.id.edit_Search)).setText("潜水艇");
        act.findViewById(R.id.image_Search).performClick();
        Net.waitUntil(() -> shown(list).isEmpty());
        // Runs any main-looper tasks still queued, so a late answer to the first search would
        // refill the list before the final assertion and fail it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown(list).size());
    }

    @Test
    public void findsGoodsByNamesWithPlusAndPercentSigns() {
        StubServer server = Net.server();
        for (String title : new String[] {"夏装T恤+短裤", "100%纯棉T恤"}) {
            State.Good g = new State.Good();
            // Each pass adds one good, so the ids differ: with 5 goods already seeded, the two new
            // ids are 905 and 906.
            g.goodsId = 900 + server.state().goods.size();
            g.title = title;
            g.price = 1;
            g.buySum = 10;
            g.leftCount = 10;
            g.issue = 1;
            g.classifyId = 3;
            server.state().goods.add(g);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeSearchActivity.class);
        intent.putExtra("keywords", "T恤+短裤");
        TypeSearchActivity act = Robolectric.buildActivity(TypeSearchActivity.class, intent).setup().get();
        ListView list = act.findViewById(R.id.findGoodFreshView);
        Net.waitUntil(() -> shown(list).size() == 1);
        assertEquals("夏装T恤+短裤", shown(list).get(0).title);

        ((EditText) act.findViewById(R.id.edit_Search)).setText("100%");
        act.findViewById(R.id.image_Search).performClick();
        // Waits on the first row's title rather than the count, because the list already holds one
        // row from the previous search.
        Net.waitUntil(() -> "100%纯棉T恤".equals(shown(list).get(0).title));
        assertEquals(1, shown(list).size());
    }
}
