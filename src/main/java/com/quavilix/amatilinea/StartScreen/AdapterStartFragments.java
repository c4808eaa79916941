/*
 * Supplies the start screen's pager with two tabs: a search fragment at position 0 and a recent
 * fragment at position 1. Both titles come from string resources at construction, in the same
 * order as the positions getItem serves.
 */
package com.quavilix.amatilinea.StartScreen;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.quavilix.amatilinea.R;

public class AdapterStartFragments extends FragmentPagerAdapter {

    /**
     * Must equal the length of tabTitles and the number of cases in getItem.
     */
    final int PAGE_COUNT = 2;
    private String tabTitles[];

    /*
     * Constructor for adapter
     */
    public AdapterStartFragments(FragmentManager fm, Context context) {
        super(fm);

        tabTitles = new String[]{context.getString(R.string.search), context.getString(R.string.recent)};
    }

    /*
     * Gets amount of tabs
     */
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /*
     * Creates the fragment for the given tab
     */
    @Override
    public Fragment getItem(int position) {
        Log.d("debug", "position " + position);
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SearchFragment.newInstance();
                break;
            case 1:
                fragment = RecentFragment.newInstance();
                break;
            default:
                // Only positions 0 and 1 yield a fragment; the pager asks only for positions below
                // getCount.
                fragment = null;
                break;
        }

        return fragment;
    }

    /*
     * Gets tab title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }
}
