// Stand-in for the com.fentenix statistics SDK's ConfigLoader: loads the SDK's settings, kept in the
// "statistics_config" preferences, into memory.
package com.fentenix.statistics.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ConfigLoader {

	private static final ConfigLoader instance = new ConfigLoader();

	private Context context;
	private final Map<String, Object> config = new HashMap<String, Object>();

	public static ConfigLoader getInstance() {
		return instance;
	}

	public synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public synchronized void load() {
		config.clear();
		if (context != null) {
			config.putAll(context.getSharedPreferences("statistics_config", Context.MODE_PRIVATE).getAll());
		}
	}
}
