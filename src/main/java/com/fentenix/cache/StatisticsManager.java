/*
 * Provides the static entry points of a statistics SDK, backed by a lazily created singleton that
 * holds a CacheStore. init() does its work only while SdkContext reports not initialized. It sets
 * up the SDK context and configuration, stores the listeners in static fields, starts
 * StatisticsHelper, registers a screen on/off receiver and flushes cached data. flush(), onEvent()
 * and getCacheFile() do nothing, or return null, until SdkContext reports initialized. Pause and
 * resume timestamps go to a private SharedPreferences file.
 */
package com.fentenix.cache;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentenix.base.SdkContext;
import com.fentenix.statistics.config.ConfigLoader;
import com.fentenix.statistics.event.PageListener;
import com.fentenix.statistics.event.StatisticsHelper;
import com.fentenix.statistics.event.StatisticsListener;
import com.fentenix.statistics.event.UpdateListener;

import java.io.File;
import java.util.Map;

public final class StatisticsManager extends StatisticsBase {

	private static volatile StatisticsManager instance = null;
	/**
	 * One shared receiver, registered on the application context in init() for the screen-off and
	 * screen-on broadcasts.
	 */
	private static final BroadcastReceiver runTimeReceiver = new RunTimeReceiver();

	// 事件监听
	public static StatisticsListener eventListener = null;
	public static PageListener pageListener = null;
	public static UpdateListener updateListener = null;


	protected StatisticsManager() {
		// context is inherited from StatisticsBase, and the new instance also registers itself
		// with the base class.
		this.cacheStore = new CacheStore(context);
		StatisticsBase.register(this);
	}

	public static void flush() {
		if (SdkContext.isInitialized() && getInstance().cacheStore != null) {
			getInstance().cacheStore.flush();
		}
	}

	public static void init(Activity activity, StatisticsListener eventHandler, PageListener pageHandler,
			UpdateListener updateHandler) {
		// The whole block is skipped once SdkContext reports initialized, so a later init() call
		// cannot replace the listeners or register the receiver again.
		if (!SdkContext.isInitialized()) {
			SdkContext.init(activity);
			ConfigLoader configLoader = ConfigLoader.getInstance();
			configLoader.init(activity);
			configLoader.load();
			eventListener = eventHandler;
			pageListener = pageHandler;
			updateListener = updateHandler;

			StatisticsHelper.start();

			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			activity.getApplicationContext().registerReceiver(runTimeReceiver, filter);

			if (SdkContext.isInitialized() && getInstance().cacheStore != null) {
				getInstance().cacheStore.flush();
			}

		}
	}

	public static void onEvent(String label, String kvValue, Map map) {
		// Events recorded before SDK initialization are dropped.
		if (SdkContext.isInitialized()) {
			getInstance().recordEvent(label, kvValue, map);
		}
	}

	public static File getCacheFile() {
		if (SdkContext.isInitialized() && getInstance().cacheStore != null) {
			return getInstance().cacheStore.getStorage().getFile();
		}
		return null;
	}

	static void savePauseTime() {
		Context context = SdkContext.getContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("pause_time", System.currentTimeMillis());
			// commit() writes synchronously, and each call overwrites the previous pause_time, so
			// only the latest value is kept.
			editor.commit();
		}
	}

	static void saveResumeTime() {
		Context context = SdkContext.getContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("resume_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * Double-checked locking; the volatile field makes the fully constructed instance visible to
	 * other threads.
	 */
	private static StatisticsManager getInstance() {
		if (instance == null) {
			synchronized (StatisticsManager.class) {
				if (instance == null) {
					instance = new StatisticsManager();
				}

			}

		}

		return instance;
	}

}
