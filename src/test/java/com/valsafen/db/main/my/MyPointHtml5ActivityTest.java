/*
 * Checks that the points screen shows the last sign-in and purchase times passed to it in extras.
 * A user with scores is set in DefPublic.UserInfo before the screen is built.
 */
package com.valsafen.db.main.my;

import static org.junit.Assert.assertEquals;

import Model.my.userLogin;

import android.content.Intent;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.valsafen.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPointHtml5ActivityTest {

    @Test
    public void showsTheLastSignInAndPurchase() {
        DefPublic.UserInfo = new userLogin();
        DefPublic.UserInfo.scoring = 30;
        DefPublic.UserInfo.totalScore = 120;
        // The two extras are passed through as plain strings, and the screen shows them after a
        // fixed label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPointHtml5Activity.class)
                .putExtra("lastSignTime", "20240301").putExtra("lastConsumeTime", "20240302 12:30");
        MyPointHtml5Activity act = Robolectric.buildActivity(MyPointHtml5Activity.class, intent).setup().get();

        assertEquals("最近签到日期:20240301", ((TextView) act.findViewById(R.id.checkdata)).getText().toString());
        assertEquals("最近一次消费:20240302 12:30", ((TextView) act.findViewById(R.id.selltime)).getText().toString());
    }
}
