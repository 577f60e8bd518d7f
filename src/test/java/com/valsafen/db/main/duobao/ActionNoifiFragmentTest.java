package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.duobao.advertList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.valsafen.db.R;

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
        Net.waitUntil(() -> textAdvert(list) > 0);

        int textAdvert = textAdvert(list);
        advertList advert = (advertList) list.getAdapter().getItem(textAdvert);
        list.performItemClick(null, textAdvert, textAdvert);

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActionDeitActivity.class.getName(), next.getComponent().getClassName());
        ActionDeitActivity page = Robolectric.buildActivity(ActionDeitActivity.class, next).setup().get();
        TextView content = page.findViewById(R.id.content);
        assertTrue(advert.content.contains(content.getText().toString().substring(0, 4)));
    }

    /** The position of the last advert that is text rather than a picture, or -1. */
    private static int textAdvert(ListView list) {
        int found = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof advertList && ((advertList) item).type != 1) {
                found = i;
            }
        }
        return found;
    }
}
