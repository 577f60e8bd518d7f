package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    @Test
    public void theRulesPictureIsShown() throws InterruptedException {
        Net.server();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = HomeTabs.openHomePage(act, 4).getView();
        ImageView rules = page.findViewById(R.id.game);

        // ImageLoader hands pictures over 100 ms after they arrive; the stand-in's are 64 px wide.
        for (int i = 0; i < 40 && !(rules.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(64, ((BitmapDrawable) rules.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, page.findViewById(R.id.swipeRefreshLayoutEmptyView).getVisibility());
    }
}
