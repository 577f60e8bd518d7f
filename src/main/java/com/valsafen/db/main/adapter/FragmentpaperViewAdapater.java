package com.valsafen.db.main.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the tab pagers (MainActivity, ValsaFenFragment): callers subclass it in place with
 * getItem and getCount over their fragment arrays.
 */
public abstract class FragmentpaperViewAdapater extends FragmentPagerAdapter {

	/**
	 * Adds nothing to FragmentPagerAdapter; subclasses supply getItem and getCount.
	 */
	public FragmentpaperViewAdapater(FragmentManager fm) {
		super(fm);
	}
}
