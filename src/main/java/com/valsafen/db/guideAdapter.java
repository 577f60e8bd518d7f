package com.valsafen.db;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter of the guide pages: one view per page. Each time a page becomes the one shown,
 * the callback gets its number counted from 1, so the last of four pages reports 4.
 */
public class guideAdapter extends PagerAdapter {

	public interface lastCallback {
		void onIndexView(int pos);
	}

	private List<View> views;
	private lastCallback callback;

	public guideAdapter(List<View> views, lastCallback callback) {
		this.views = views;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned, so isViewFromObject can match it by identity.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (callback != null) {
			// setPrimaryItem runs on every pager layout pass, so the callback can fire again for
			// the same page.
			callback.onIndexView(position + 1);
		}
	}
}
