package com.valsafen.db.main;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valsafen.db.MainActivity;
import com.valsafen.db.R;

import java.util.ArrayList;
import java.util.List;

import testutil.Net;

/** Reaches the pages of MainActivity's and the home tab's pagers, and views in them. */
public final class HomeTabs {
    private HomeTabs() {
    }

    /** MainActivity's page at position (0 home, 1 wins, 2 lists, 3 me), once its pager made it. */
    public static Fragment mainPage(MainActivity act, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". This is
        // null until the pager has made that page.
        return act.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + position);
    }

    /** The home tab's page at position (0 index, 1 classes, 2 reveals, 3 records, 4 rules). */
    public static Fragment homePage(MainActivity act, int position) {
        // Throws if MainActivity's home page has not been made yet.
        return mainPage(act, 0).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.info_view_pager + ":" + position);
    }

    /** Opens the home tab's page at position through its tab. */
    public static Fragment openHomePage(MainActivity act, int position) {
        // Tab ids in page order. A position outside 0..4 throws.
        int[] tabs = {R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4, R.id.main_tab5};
        mainPage(act, 0).getView().findViewById(tabs[position]).performClick();
        return homePage(act, position);
    }

    /** The items of type in the list's adapter, its headers and footers left out. */
    public static <T> List<T> items(ListView list, Class<T> type) {
        List<T> found = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yields an empty list. Header and footer items fail the type
        // check, which is how they are left out.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                found.add(type.cast(adapter.getItem(i)));
            }
        }
        return found;
    }

    /** Every view with this id under root. */
    public static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    /**
     * Depth first, parent before children, root included.
     */
    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, found);
            }
        }
    }

    /** Stops the list's scrolling at its end twice, as a user does before the next page has come. */
    public static void stopAtTheEndTwice(ListView list) {
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int rows = list.getAdapter().getCount();
        // Reports every row as visible from the first, e.g. 10 rows gives (0, 10, 10), which is
        // the end of the list.
        scroll.onScroll(list, 0, rows, rows);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second stop comes before any reply, so a list that asks twice for the next page
        // shows it.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper for half a second, so that a reply still on its way arrives too. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        Net.waitUntil(() -> System.currentTimeMillis() >= end);
    }
}
