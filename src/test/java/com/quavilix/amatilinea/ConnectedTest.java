package com.quavilix.amatilinea;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.SongsListScreen.SongsListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that start from the app's launcher and go on from the main screen, connected
 * to the stand-in player; helpers that read the screen and the stand-in's state.
 */
public abstract class ConnectedTest {
    protected AppHost host;
    protected MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        prepare();
        main = host.connect();
    }

    /** Sets the stand-in's state before the app connects. */
    protected void prepare() throws Exception {
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Shows tab n of the player screen; its list. */
    protected RecyclerView tab(int n) {
        ViewPager pager = (ViewPager) main.mainFragment.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(n);
        AppHost.idleFor(100);
        String tag = "android:switcher:" + R.id.viewpager + ":" + n;
        Fragment page = main.mainFragment.getChildFragmentManager().findFragmentByTag(tag);
        return (RecyclerView) page.getView().findViewById(R.id.elements_list);
    }

    /** Opens row n of tab t in the song list screen, then comes back to the main screen. */
    protected SongsListActivity open(int t, int n) throws Exception {
        AppHost.tapRow(tab(t), n, R.id.mainHolder);
        SongsListActivity list = AppHost.next(main, SongsListActivity.class);
        AppHost.settle(list);
        AppHost.comeBack(main);
        AppHost.settle(main);
        return list;
    }

    protected RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.elements_list);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected JSONObject status() throws Exception {
        return new JSONObject(host.player.command("status", "null"));
    }

    protected JSONArray reply(String cmd) throws Exception {
        return new JSONArray(host.player.command(cmd, "null"));
    }

    /** The stand-in's saved playlist, as JSON text with plain slashes. */
    protected String playlist(String name) {
        return host.player.command("action", "{\"action\":\"track\",\"type\":\"playlist\",\"arg\":\"" + name + "\"}")
                .replace("\\/", "/");
    }
}
