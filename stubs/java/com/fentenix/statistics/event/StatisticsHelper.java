// Stand-in for the com.fentenix statistics SDK's StatisticsHelper: start() follows the app's
// activities and counts each page (activity class) shown, telling StatisticsManager.pageListener.
package com.fentenix.statistics.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fentenix.base.SdkContext;
import com.fentenix.cache.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

public final class StatisticsHelper {

	private static final Map<String, Integer> pageCounts = new HashMap<String, Integer>();
	private static boolean started;

	public static synchronized void start() {
		Context context = SdkContext.getContext();
		if (started || !(context instanceof Application)) {
			return;
		}
		started = true;
		((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				String page = activity.getClass().getName();
				int count;
				synchronized (StatisticsHelper.class) {
					Integer old = pageCounts.get(page);
					count = old == null ? 1 : old + 1;
					pageCounts.put(page, count);
				}
				PageListener listener = StatisticsManager.pageListener;
				if (listener != null) {
					listener.onPageShown(page, count);
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
