// Stand-in for the com.fentenix statistics SDK's StatisticsBase, the base of StatisticsManager:
// records events into its CacheStore and tells StatisticsManager.eventListener of each.
package com.fentenix.cache;

import android.content.Context;

import com.fentenix.base.SdkContext;
import com.fentenix.statistics.event.StatisticsListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class StatisticsBase {

	static volatile StatisticsBase registered;

	protected final Context context = SdkContext.getContext();
	protected CacheStore cacheStore;

	/** The instance RunTimeReceiver flushes when the screen goes off. */
	static void register(StatisticsBase base) {
		registered = base;
	}

	protected void recordEvent(String label, String kvValue, Map map) {
		JSONObject event = new JSONObject();
		try {
			event.put("label", label);
			event.put("kv", kvValue);
			event.put("map", map == null ? null : new JSONObject(map));
			event.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		if (cacheStore != null) {
			cacheStore.add(event.toString());
		}
		StatisticsListener listener = StatisticsManager.eventListener;
		if (listener != null) {
			listener.onEvent(label, kvValue, map);
		}
	}
}
