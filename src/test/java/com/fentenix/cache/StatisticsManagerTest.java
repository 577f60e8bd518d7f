package com.fentenix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fentenix.statistics.event.PageListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

	// One test: init runs once per process, so the before/after-init steps must share it.
	@Test
	public void eventsAfterInitReachTheCacheFileAndShownPagesAreCounted() throws Exception {
		// Events sent before init are dropped. There is no cache file yet, and "early" never shows
		// up in it later.
		StatisticsManager.onEvent("early", null, null);
		assertNull(StatisticsManager.getCacheFile());

		final List<String> pages = new ArrayList<String>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StatisticsManager.init(activity, null, new PageListener() {
			@Override
			public void onPageShown(String page, int count) {
				pages.add(page + "#" + count);
			}
		}, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("goods", "42");
		StatisticsManager.onEvent("buy", "goods=42", map);
		// Flush writes pending events so the file can be read at once.
		StatisticsManager.flush();

		String cached = new String(Files.readAllBytes(StatisticsManager.getCacheFile().toPath()), StandardCharsets.UTF_8);
		// The label and each map entry are stored as JSON string fields.
		assertTrue(cached, cached.contains("\"label\":\"buy\"") && cached.contains("\"goods\":\"42\""));
		assertFalse(cached.contains("early"));

		// Pages are counted by class name. A second resume of the same class after a pause reports
		// count 2.
		Robolectric.buildActivity(Activity.class).setup().pause().resume();
		assertEquals(Arrays.asList("android.app.Activity#1", "android.app.Activity#2"), pages);

		SharedPreferences runTime = activity.getSharedPreferences("statistics_run_time", 0);
		// Screen off records a pause time only; screen on adds the resume time. Idling lets the
		// registered receiver run.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(runTime.contains("pause_time"));
		assertFalse(runTime.contains("resume_time"));
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(runTime.contains("resume_time"));
	}
}
