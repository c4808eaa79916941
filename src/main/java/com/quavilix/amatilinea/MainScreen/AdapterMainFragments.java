/*
 * Supplies the main screen's tab pages. The page count and titles come from the tab_titles string
 * array, resolved by name at runtime. Page 0 is a PlaylistsFragment and each later page is an
 * ElementsFragment given its position, all built from the same data string.
 */
package com.quavilix.amatilinea.MainScreen;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

/*
    Main Page which contains multiple pages
    Fragment for page Adapter
*/
public class AdapterMainFragments extends FragmentPagerAdapter{
    /**
     * Reassigned whenever page 0 is created, so it holds the latest playlists fragment the pager
     * asked for; ElementsAdapter writes the updated array into it after a delete.
     */
    public PlaylistsFragment playlistsFragment; // Playlists Page
    private String[] tabTitles;
    int page_count;
    private String mData;

    public AdapterMainFragments(FragmentManager fm, Context c, String data) {
        super(fm);
        // The array id is looked up by name, so renaming the tab_titles resource breaks this
        // lookup at runtime rather than at build time.
        int arryid = c.getResources().getIdentifier("tab_titles", "array", c.getPackageName());
        tabTitles = c.getResources().getStringArray(arryid);
        Log.d("debug", "tab titles: "+tabTitles.length);
        page_count = tabTitles.length;
        mData = data;
    }

    @Override
    public int getCount() {
        return page_count;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the pager only calls this for pages it has not yet
        // created.
        switch (position) {
            case 0:
                // For Playlists page
                playlistsFragment = PlaylistsFragment.newInstance(mData);
                return playlistsFragment;
            default:
                // For other pages
                return ElementsFragment.newInstance(mData, position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d("debug", "page "+position+ " title: "+tabTitles[position]);
        return tabTitles[position];
    }

}
