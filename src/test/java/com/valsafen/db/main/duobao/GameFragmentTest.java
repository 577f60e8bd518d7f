/*
 * Checks two things about the game page of the home screen under Robolectric. First, its rules
 * picture loads and the empty view stays hidden. Second, a GameFragment ends the Volley dispatcher
 * threads of its HTTPS queue when it is removed. Each test calls Net.server() before building a
 * full MainActivity, so every request goes to the server that call sets up. The picture test
 * alternates real sleeps with advancing the main looper, because the picture is fetched on other
 * threads but handed to the view on the main thread.
 */
package com.valsafen.db.main.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.valsafen.db.MainActivity;
import com.valsafen.db.R;
import com.valsafen.db.main.HomeTabs;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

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
        // Opens home page 4 and takes its fragment's view, which must contain R.id.game.
        View page = HomeTabs.openHomePage(act, 4).getView();
        ImageView rules = page.findViewById(R.id.game);

        // ImageLoader hands pictures over 100 ms after they arrive; the stand-in's are 64 px wide.
        for (int i = 0; i < 40 && !(rules.getDrawable() instanceof BitmapDrawable); i++) {
            // The real sleep lets the network threads finish work that idling the looper cannot
            // drive; idling afterwards runs the delayed hand-over.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(64, ((BitmapDrawable) rules.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, page.findViewById(R.id.swipeRefreshLayoutEmptyView).getVisibility());
    }

    @Test
    public void aRemovedPageStopsItsHttpsQueue() throws InterruptedException {
        Net.server();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameFragment page = new GameFragment();
        act.getSupportFragmentManager().beginTransaction().add(page, "rules").commit();
        act.getSupportFragmentManager().executePendingTransactions();
        // Snapshot of the live threads before the queue exists, so only threads started by
        // getHttpsRequestQueue are counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Called only to start the queue's dispatcher threads; its return value is not needed.
        page.getHttpsRequestQueue();
        Set<Thread> started = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher)) {
                started.add(t);
            }
        }

        act.getSupportFragmentManager().beginTransaction().remove(page).commit();
        act.getSupportFragmentManager().executePendingTransactions();
        // Exactly five new dispatcher threads must have appeared; checking the count first keeps
        // the join loop from passing on an empty set.
        assertEquals(5, started.size());
        for (Thread t : started) {
            // Each join waits up to 2 s, and a thread still running after that makes isAlive fail
            // the test.
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }
}
