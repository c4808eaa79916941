/*
 * Checks the player screen's tabs against the library of the player that AppHost serves, together
 * with the lists opened from those tabs. It also covers creating and removing playlists, the
 * add-to-playlist chooser reached from the files screen, and the settings screen. Each test starts
 * from the connected main activity that ConnectedTest provides. It compares row text from
 * AppHost.rows with names in that library, and checks changes against the player's replies through
 * reply() and host.player.command. Covers arrive in the background, so tests wait on their Realm
 * entries or images through AppHost.await and awaitImage.
 */
package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavilix.amatilinea.Models.AlbumCover;
import com.quavilix.amatilinea.Models.ArtistCover;
import com.quavilix.amatilinea.SettingsScreen.SettingsActivity;
import com.quavilix.amatilinea.SongsListScreen.SongsListActivity;

import io.realm.Realm;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 5-9, 12 and 13: the player screen's tabs and covers, song lists, playlists, the
 * add-to-playlist chooser and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest extends ConnectedTest {
    @Test
    public void tabsShowTheLibraryWithCachedCovers() throws Exception {
        ViewPager pager = (ViewPager) main.mainFragment.getView().findViewById(R.id.viewpager);
        // The tabs in order: 0 playlists, with the current playlist first, then 1 genres, 2
        // artists and 3 albums.
        assertEquals("Albums", pager.getAdapter().getPageTitle(3));
        assertEquals("Current Playlist\nMorning\nRoad Trip\n", AppHost.rows(tab(0)));
        assertEquals("Electronic\nJazz\nRock\n", AppHost.rows(tab(1)));
        assertTrue(AppHost.rows(tab(2)).startsWith("Blue Harbour Trio\n"));
        assertTrue(AppHost.rows(tab(3)).startsWith("Dust and Gravel\n"));
        Realm realm = Realm.getInstance(main);
        // Cover lookups run in the background and are stored in Realm under lower-cased names, so
        // the test waits until both the artist entry and the album entry exist.
        AppHost.await(() -> realm.where(ArtistCover.class).equalTo("artist", "blue harbour trio").findFirst() != null
                && realm.where(AlbumCover.class).equalTo("album", "dust and gravel").findFirst() != null);
        String big = realm.where(ArtistCover.class).equalTo("artist", "blue harbour trio").findFirst().getBig();
        // The cached big URL points at the test player's covers path on loopback and its own port;
        // the URL itself is the failure message.
        assertTrue(big, big.startsWith("http://127.0.0.1:" + host.player.getPort() + "/covers/"));
        // The first album row's picture must finish loading, which shows the cached URL is
        // actually used.
        ImageView cover = (ImageView) AppHost.row(tab(3), 0, R.id.element_pic);
        AppHost.awaitImage(cover);
    }

    @Test
    public void dbErrorLeavesTheLibraryTabsEmpty() throws Exception {
        // The player answers "db" with an error instead of its library.
        main.lastResponse.add("db");
        main.onResponse("{\"error\":\"database is updating\"}");
        // After the error the playlists tab keeps its rows, while the genres and albums tabs end
        // up with none.
        AppHost.idleFor(100);
        assertEquals("Current Playlist\nMorning\nRoad Trip\n", AppHost.rows(tab(0)));
        assertEquals("", AppHost.rows(tab(1)));
        assertEquals("", AppHost.rows(tab(3)));
    }

    @Test
    public void openGenreAndAlbum() throws Exception {
        // Row 1 of the genres tab is Jazz; open returns the list activity and then goes back to
        // the main screen.
        SongsListActivity genre = open(1, 1);
        assertEquals("Jazz", text(genre, R.id.list_title));
        assertEquals("3 songs", text(genre, R.id.songs_num));
        assertEquals("05:05 Low Tide\n04:26 Fog Horn Blues\n04:49 Pier Nine\n", AppHost.rows((ViewGroup) genre.findViewById(R.id.songs_list)));
        SongsListActivity album = open(3, 1);
        assertEquals("Ember", text(album, R.id.list_title));
        assertEquals("2 songs", text(album, R.id.songs_num));
        // A song over an hour gets an hours field: 3725 s reads "01:02:05", while shorter songs
        // show only mm:ss.
        assertEquals("03:23 Kindling\n01:02:05 Slow Burn\n", AppHost.rows((ViewGroup) album.findViewById(R.id.songs_list)));
        ImageView header = (ImageView) album.findViewById(R.id.header_image);
        AppHost.awaitImage(header);
    }

    @Test
    public void openCurrentAndSavedPlaylist() throws Exception {
        // After play-single the current playlist holds one song, so the count reads in the
        // singular, "1 song".
        host.player.command("play-single", "[\"Rock/Ember/01 Kindling.mp3\",true]");
        SongsListActivity current = open(0, 0);
        assertEquals("Current Playlist", text(current, R.id.list_title));
        assertEquals("1 song", text(current, R.id.songs_num));
        SongsListActivity saved = open(0, 1);
        assertEquals("Morning", text(saved, R.id.list_title));
        assertEquals("3 songs", text(saved, R.id.songs_num));
        // Another client removed Road Trip meanwhile: the player's error reply opens an empty list.
        host.player.command("action", "{\"action\":\"remove\",\"type\":\"playlist\",\"arg\":\"Road Trip\"}");
        SongsListActivity gone = open(0, 2);
        // The list still opens, showing its empty text instead of rows.
        assertEquals(View.VISIBLE, gone.findViewById(R.id.empty_txt).getVisibility());
    }

    /**
     * Uses the playlists tab's add button, types the name into the dialog's input and confirms,
     * then settles so the create request and the refresh finish.
     */
    private void create(String name) throws Exception {
        main.mainFragment.fragmentAdapter.playlistsFragment.getView().findViewById(R.id.fab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(main);
    }

    @Test
    public void createPlaylist() throws Exception {
        RecyclerView playlists = tab(0);
        create("Party");
        assertEquals(main.getString(R.string.playlist_created), AppHost.lastToast());
        // The new playlist is added at the end of the tab. The player's own list has no current
        // playlist entry, so Party sits at index 2 there, after Morning and Road Trip.
        assertEquals("Current Playlist\nMorning\nRoad Trip\nParty\n", AppHost.rows(playlists));
        assertEquals("Party", reply("listplaylists").getJSONObject(2).getString("playlist"));
    }

    @Test
    public void removePlaylist() throws Exception {
        RecyclerView playlists = tab(0);
        // Item 0 of the row menu on Morning, row 1, removes that playlist.
        AppHost.menu(AppHost.row(playlists, 1, R.id.playlist_menu), 0);
        AppHost.settle(main);
        assertEquals(main.getString(R.string.playlist_removed), AppHost.lastToast());
        assertEquals("Current Playlist\nRoad Trip\n", AppHost.rows(playlists));
        assertEquals(1, reply("listplaylists").length());
        // A playlist created after the removal shows in the same tab.
        create("Party");
        assertEquals("Current Playlist\nRoad Trip\nParty\n", AppHost.rows(playlists));
    }

    @Test
    public void chooserAddsToCurrentOrSavedPlaylist() throws Exception {
        // Drawer item 3 opens the files screen. Item 1 of the menu on its row 1, the Jazz
        // directory, opens the chooser.
        AppHost.drawer(main, 3);
        AppHost.settle(main);
        RecyclerView files = (RecyclerView) main.findViewById(R.id.elements_list);
        AppHost.menu(AppHost.row(files, 1, R.id.dir_menu), 1);
        AppHost.settle(main);
        // Chooser entry 0 adds the three Jazz tracks to the current playlist; entry 2, used next,
        // adds them to Road Trip instead, which then holds five entries.
        AppHost.choose(0);
        AppHost.settle(main);
        assertEquals(main.getString(R.string.songs_added), AppHost.lastToast());
        assertEquals(3, reply("playlistinfo").length());
        AppHost.menu(AppHost.row(files, 1, R.id.dir_menu), 1);
        AppHost.settle(main);
        AppHost.choose(2);
        AppHost.settle(main);
        assertEquals(main.getString(R.string.songs_added), AppHost.lastToast());
        assertEquals(5, new JSONArray(host.player.command("action", "{\"action\":\"track\",\"type\":\"playlist\",\"arg\":\"Road Trip\"}")).length());
    }

    @Test
    public void settingsOpensFromDrawer() throws Exception {
        // Drawer item 5 opens settings, which show the address of the player the app is connected
        // to.
        AppHost.drawer(main, 5);
        SettingsActivity settings = AppHost.next(main, SettingsActivity.class);
        assertEquals("Player: 127.0.0.1:" + host.player.getPort(), text(settings, R.id.settings_player));
        assertEquals("Version 1.0.1", text(settings, R.id.settings_version));
    }
}
