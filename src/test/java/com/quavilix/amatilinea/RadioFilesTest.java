/*
 * Drives the radio screen and the files screen, which the drawer opens at items 2 and 3 and which
 * both show their rows in the main activity's elements_list. enter taps a row and settles, so one
 * call either moves into a folder or category or starts playback, depending on the row. Results
 * are checked against the player's status, its radio list and its saved playlists, read through
 * host.player.command or the playlist helper.
 */
package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavilix.amatilinea.SongsListScreen.SongsListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 10 and 11: the radio and files screens, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioFilesTest extends ConnectedTest {
    /**
     * Taps the row's main holder, then settles so that the new list or the play request has been
     * handled.
     */
    private void enter(int row) throws Exception {
        AppHost.tapRow(list(), row, R.id.mainHolder);
        AppHost.settle(main);
    }

    @Test
    public void radioPlaysAStationAndAddsItToAPlaylist() throws Exception {
        AppHost.drawer(main, 2);
        AppHost.settle(main);
        // The top radio level lists two categories and then the user's own stations.
        assertEquals("Jazz\nNews\nMy stations\n", AppHost.rows(list()));
        enter(0);
        assertTrue(AppHost.rows(list()).startsWith("Smooth Harbour FM\nLate Night Jazz\n"));
        // Row 1 inside Jazz starts that station. The panel shows the station name in the artist
        // field, and the player reports its URL as the file.
        enter(1);
        assertEquals("http://radio.invalid/late-night-jazz", status().getJSONObject("songdata").getString("file"));
        assertEquals("play", status().getString("state"));
        assertEquals("Late Night Jazz", ((TextView) main.findViewById(R.id.artist_name)).getText().toString());
        // Item 0 of row 0's playlist menu opens the chooser. Here chooser entry 0 is the Morning
        // playlist, which then holds the station's URL.
        AppHost.menu(AppHost.row(list(), 0, R.id.playlist_menu), 0);
        AppHost.settle(main);
        AppHost.choose(0);
        AppHost.settle(main);
        assertEquals(main.getString(R.string.radio_added), AppHost.lastToast());
        assertTrue(playlist("Morning").contains("http://radio.invalid/smooth-harbour"));
    }

    @Test
    public void rotatingBeforeTheFilesReply() throws Exception {
        // The device turns while the files screen's first reply is on its way: holding the
        // stand-in keeps that reply back until the old activity is gone.
        synchronized (host.player) {
            // The drawer tap sends the files request, and the rotation recreates the activity
            // while the reply is still held back. main must point at the new instance, since every
            // later helper reads from it.
            AppHost.drawer(main, 3);
            main = AppHost.rotate(main);
        }
        // The lock is released by now, so draining lets the held reply reach the activity that is
        // already gone.
        AppHost.drain();
        AppHost.settle(main);
        // Going to radio and back to files must still show the root directory listing on the new
        // activity.
        AppHost.drawer(main, 2);
        AppHost.settle(main);
        AppHost.drawer(main, 3);
        AppHost.settle(main);
        assertTrue(AppHost.rows(list()).startsWith("directory Electronic\n"));
    }

    @Test
    public void radioAddsAUserStation() throws Exception {
        AppHost.drawer(main, 2);
        AppHost.settle(main);
        // Confirming the add-station dialog without typing anything leaves one station in the
        // player's radio list; the filled-in dialog then brings the list to two.
        main.findViewById(R.id.fab1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(main);
        assertEquals(1, new JSONArray(host.player.command("radio", "null")).length());
        main.findViewById(R.id.fab1).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fm_title)).setText("Porch FM");
        ((EditText) dialog.findViewById(R.id.fm_url)).setText("http://radio.invalid/porch");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(main);
        assertEquals(2, new JSONArray(host.player.command("radio", "null")).length());
        // Row 2 is "My stations", and row 1 inside it is the station just added, which then plays.
        enter(2);
        assertEquals("Kitchen Radio\nPorch FM\n", AppHost.rows(list()));
        enter(1);
        assertEquals("http://radio.invalid/porch", status().getJSONObject("songdata").getString("file"));
    }

    @Test
    public void filesBrowsePlayAndAdd() throws Exception {
        AppHost.drawer(main, 3);
        AppHost.settle(main);
        String root = AppHost.rows(list());
        // Root rows are typed by a prefix, directory or playlist, followed by the path.
        assertEquals("directory Electronic\ndirectory Jazz\ndirectory Rock\nplaylist Morning\nplaylist Road Trip\n", root);
        enter(2);
        assertEquals("directory Rock/Dust and Gravel\ndirectory Rock/Ember\ndirectory Rock/Long Way Down\n", AppHost.rows(list()));
        enter(1);
        assertEquals("track Rock/Ember/01 Kindling.mp3\ntrack Rock/Ember/02 Slow Burn.mp3\n", AppHost.rows(list()));
        // Tapping a track row plays it on the player.
        enter(1);
        assertEquals("Slow Burn", status().getJSONObject("songdata").getString("Title"));
        // Item 0 of the menu on a track row opens the chooser, where entry 1 adds the track to
        // Morning.
        AppHost.menu(AppHost.row(list(), 0, R.id.dir_menu), 0);
        AppHost.settle(main);
        AppHost.choose(1);
        AppHost.settle(main);
        assertEquals(main.getString(R.string.song_added), AppHost.lastToast());
        assertTrue(playlist("Morning").contains("Rock/Ember/01 Kindling.mp3"));
        // Two back presses climb from Rock/Ember to the root, which must list exactly what it did
        // before.
        main.onBackPressed();
        main.onBackPressed();
        AppHost.idleFor(100);
        assertEquals(root, AppHost.rows(list()));
        // Item 0 of the menu on a directory row, Jazz, leaves the queue with exactly its three
        // tracks and plays the first of them.
        AppHost.menu(AppHost.row(list(), 1, R.id.dir_menu), 0);
        AppHost.settle(main);
        assertEquals(3, new JSONArray(host.player.command("playlistinfo", "null")).length());
        assertEquals("Low Tide", status().getJSONObject("songdata").getString("Title"));
        // Row 4 is the Road Trip playlist, and tapping it opens the song list screen rather than a
        // folder.
        AppHost.tapRow(list(), 4, R.id.mainHolder);
        SongsListActivity songs = AppHost.next(main, SongsListActivity.class);
        assertEquals("Road Trip", ((TextView) songs.findViewById(R.id.list_title)).getText().toString());
    }
}
