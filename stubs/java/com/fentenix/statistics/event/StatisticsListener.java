// Stand-in for the com.fentenix statistics SDK's StatisticsListener: told of each event recorded.
package com.fentenix.statistics.event;

import java.util.Map;

public interface StatisticsListener {
	void onEvent(String label, String kvValue, Map map);
}
