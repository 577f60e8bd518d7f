/*
 * Clicks each row of SettingActivity in turn and checks the intent it starts. The two web rows
 * open SettingNormalHtml5Activity with their page in the url extra, and the qut row opens
 * SettingAskActivity.
 */
package com.valsafen.db.main.my.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valsafen.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void rowsOpenTheirPages() {
        SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
        act.findViewById(R.id.nomal).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked right
        // after it and the next call sees only the next click's intent.
        Intent help = shadowOf(act).getNextStartedActivity();
        assertEquals(SettingNormalHtml5Activity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://m.shop.example/h5/wenti1.html", help.getStringExtra("url"));
        act.findViewById(R.id.qut).performClick();
        assertEquals(SettingAskActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.findViewById(R.id.about).performClick();
        assertEquals("http://m.shop.example/h5/about.html", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
    }
}
