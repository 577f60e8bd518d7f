/*
 * Pages through guideAct's four-page pager and checks that the overbt button shows only on the
 * last page and opens MainActivity.
 */
package com.valsafen.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class guideActTest {

    @Test
    public void theLastPageOffersTheWayToMainActivity() {
        guideAct act = Robolectric.buildActivity(guideAct.class).setup().get();
        ViewPager pager = act.findViewById(R.id.viewpager);
        View over = act.findViewById(R.id.overbt);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, over.getVisibility());

        // Each page change is made without a smooth scroll and followed by an idle main looper, so
        // the page-change handling runs before the visibility is read. Index 2 is the third of
        // four pages, so the button stays gone.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, over.getVisibility());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 is the last page, where the button appears.
        assertEquals(View.VISIBLE, over.getVisibility());

        over.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
