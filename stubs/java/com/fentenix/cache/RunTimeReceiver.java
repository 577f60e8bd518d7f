// Stand-in for the com.fentenix statistics SDK's RunTimeReceiver: notes when the screen goes off
// (pause time, and the held events are flushed) and on again (resume time).
package com.fentenix.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RunTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			StatisticsManager.savePauseTime();
			StatisticsBase base = StatisticsBase.registered;
			if (base != null && base.cacheStore != null) {
				base.cacheStore.flush();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			StatisticsManager.saveResumeTime();
		}
	}
}
