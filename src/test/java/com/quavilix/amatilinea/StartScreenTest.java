/*
 * Tests the start screen under Robolectric: search, the no-devices panel, the website button,
 * connecting and the Recent tab. setUp launches StartActivity through a fresh AppHost and tearDown
 * calls host.stop, so each test has its own host and player. Most tests make the player announce
 * itself and wait 3500 ms with AppHost.idleFor before reading the search list, the stored Device
 * rows or the activity a tap starts.
 */
package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.Models.Device;
import com.quavilix.amatilinea.StartScreen.RecentFragment;
import com.quavilix.amatilinea.StartScreen.StartActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 1-4: search, "What is Amati", connect, recent players.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private AppHost host;
    private StartActivity start;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        start = host.launch();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private ListView found() {
        return (ListView) start.findViewById(R.id.search_devices_list);
    }

    @Test
    public void searchListsAndStoresPlayers() throws Exception {
        host.announce();
        AppHost.idleFor(3500);
        // Expects exactly one row, the player's name, in the newline-ended form AppHost.rows
        // gives.
        assertEquals(host.player.getName() + "\n", AppHost.rows(found()));
        assertEquals(View.GONE, start.findViewById(R.id.no_devices).getVisibility());
        // The search must also store the player in Realm, found by name, with the loopback address
        // and the player's port as its ip.
        Device stored = Realm.getInstance(start).where(Device.class).equalTo("name", host.player.getName()).findFirst();
        assertEquals("127.0.0.1:" + host.player.getPort(), stored.getIp());
    }

    @Test
    public void noPlayerShowsPanelAndSwipeSearchesAgain() throws Exception {
        AppHost.idleFor(3500);
        assertEquals(View.VISIBLE, start.findViewById(R.id.no_devices).getVisibility());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) start.findViewById(R.id.refresh_layout);
        // Calls the swipe listener through reflection on the mListener field, since the test makes
        // no gesture. The player announces only after this second search has started.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        host.announce();
        AppHost.idleFor(3500);
        assertEquals(1, found().getCount());
        // The refresh indicator must be off again once the second search has found the player.
        assertEquals(false, refresh.isRefreshing());
        assertEquals(View.GONE, start.findViewById(R.id.no_devices).getVisibility());
    }

    @Test
    public void whatIsAmatiOpensWebsite() {
        AppHost.idleFor(3500);
        start.findViewById(R.id.what_is_amati_btn).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(start.getString(R.string.website), intent.getDataString());
    }

    @Test
    public void tapConnects() throws Exception {
        host.announce();
        AppHost.idleFor(3500);
        shadowOf(found()).performItemClick(0);
        MainActivity main = AppHost.next(start, MainActivity.class);
        assertEquals("127.0.0.1:" + host.player.getPort(), ((AmatiApp) main.getApplication()).status.getUrl());
    }

    @Test
    public void tapWithoutReplyShowsNoResponse() throws Exception {
        host.announce();
        AppHost.idleFor(3500);
        // Stops the player after it was found, so the tap gets no reply. The test then waits for
        // the no_response toast, and no activity may have been started.
        host.player.stop();
        shadowOf(found()).performItemClick(0);
        AppHost.await(() -> start.getString(R.string.no_response).equals(AppHost.lastToast()));
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void recentListsStoredPlayersAndConnects() throws Exception {
        ViewPager pager = (ViewPager) start.findViewById(R.id.viewpager);
        assertEquals("Search", pager.getAdapter().getPageTitle(0));
        assertEquals("Recent", pager.getAdapter().getPageTitle(1));
        ListView recent = null;
        // Picks the Recent tab's list out of the attached fragments. If no RecentFragment is
        // attached, recent stays null and the count check below throws.
        for (Fragment tab : start.getSupportFragmentManager().getFragments()) {
            if (tab instanceof RecentFragment) {
                recent = (ListView) tab.getView();
            }
        }
        assertEquals(0, recent.getCount());
        host.announce();
        AppHost.idleFor(3500);
        // Switches to the Recent tab and idles briefly so its list shows the player stored by the
        // search above.
        pager.setCurrentItem(1);
        AppHost.idleFor(100);
        assertEquals(host.player.getName() + "\n", AppHost.rows(recent));
        shadowOf(recent).performItemClick(0);
        AppHost.next(start, MainActivity.class);
    }
}
