// Stand-in for the com.fentenix statistics SDK's PageListener: told each time a page (activity) is
// shown, with how many times that page has been shown since StatisticsHelper.start.
package com.fentenix.statistics.event;

public interface PageListener {
	void onPageShown(String page, int count);
}
