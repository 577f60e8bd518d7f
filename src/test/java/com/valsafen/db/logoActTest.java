/*
 * Tests logoAct: it shows the server's advert with siteId 1, then after a timed delay moves to
 * guideAct on the first start and to MainActivity later. A tap on the advert opens the advert's
 * page, and leaving with Back opens nothing. splash finds the advert in the server state and fails
 * if none has siteId 1. Time is moved with the main looper's idleFor.
 */
package com.valsafen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import backend.State;
import backend.StubServer;

import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.Net;

@RunWith(RobolectricTestRunner.class)
public class logoActTest {

    private static State.Advert splash(StubServer server) {
        for (State.Advert a : server.state().adverts) {
            // The first advert with siteId 1 is the one the screen is checked against.
            if (a.siteId == 1) {
                return a;
            }
        }
        throw new AssertionError("no splash advert in the seed");
    }

    @Test
    public void showsTheSplashAdvertThenTheGuideOnTheFirstStartAndMainActivityLater() throws InterruptedException {
        State.Advert advert = splash(Net.server());
        logoAct act = Robolectric.buildActivity(logoAct.class).setup().get();
        ImageView img = act.findViewById(R.id.imgnet);

        // The stand-in's pictures are 64 px wide; the built-in logo is 96. ImageLoader hands
        // pictures over 100 ms after they arrive, so the clock moves on while waiting.
        for (int i = 0; i < 40 && !(img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64); i++) {
            // The loop gives up after 40 rounds, and each round sleeps 50 ms of real time for the
            // download and moves the looper 100 ms for the hand-over; the assert after the loop
            // fails if the 64-pixel picture never arrives.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        assertEquals(advert.advertPic, act.data.picUrl);
        // Nothing may start while the advert is still shown.
        assertNull(shadowOf(act).getNextStartedActivity());

        // Six seconds on the looper is enough for the timed move to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(guideAct.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
        // The first start goes to guideAct and the screen finishes; the guide is built from that
        // same intent and clicked through to its end.
        guideAct guide = Robolectric.buildActivity(guideAct.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        guide.findViewById(R.id.overbt).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A second start, after the guide has been clicked through, goes straight to MainActivity
        // instead of the guide.
        logoAct again = Robolectric.buildActivity(logoAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAnAdvertWithALinkOpensItsPage() {
        StubServer server = Net.server();
        State.Advert advert = splash(server);
        String url = advert.url;
        // The advert's url is pointed at a path on the server for this test and restored in
        // finally, because the server state is shared with other tests.
        advert.url = server.url() + "/img/splash-page.png";
        try {
            logoAct act = Robolectric.buildActivity(logoAct.class).setup().get();
            // The tap waits until the advert data has arrived.
            Net.waitUntil(() -> act.data != null);

            act.findViewById(R.id.imgnet).performClick();

            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(SettingNormalHtml5Activity.class.getName(), next.getComponent().getClassName());
            assertEquals(advert.url, next.getStringExtra("url"));
            // goback carries MainActivity as the screen to return to.
            assertEquals("MainActivity", next.getStringExtra("goback"));
            // After the tap, running past the timed move must start nothing more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull("the timed move is cancelled", shadowOf(act).getNextStartedActivity());
        } finally {
            advert.url = url;
        }
    }

    @Test
    public void leavingTheSplashWithBackOpensNothingLater() {
        Net.server();
        ActivityController<logoAct> controller = Robolectric.buildActivity(logoAct.class).setup();
        // Back and a full teardown come before the clock moves, so the check shows that the
        // delayed move does not start anything afterwards.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
