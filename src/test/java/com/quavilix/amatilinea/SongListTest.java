/*
 * Tests tapping a song row and the per-row song menu under Robolectric. Each test opens a
 * SongsListActivity with open, acts on one row of its songs list by a tap or by AppHost.menu, and
 * calls AppHost.settle on that activity before asserting on the player, so each check reads the
 * state that action left. Some tests first build the queue with commands sent straight to
 * host.player, so the opened screen has known rows.
 */
package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quavilix.amatilinea.SongsListScreen.SongsListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 14 and 15: tapping a song and the song menu in the song list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListTest extends ConnectedTest {
    private RecyclerView songs(SongsListActivity list) {
        return (RecyclerView) list.findViewById(R.id.songs_list);
    }

    @Test
    public void tapPlaysTheSong() throws Exception {
        SongsListActivity album = open(3, 2);
        AppHost.tapRow(songs(album), 1, R.id.song);
        AppHost.settle(album);
        // The tap on row 1 must leave three queue entries with row 1's song playing. The second
        // tap, on row 2 of open(0, 0), must switch songs while the queue length stays 3.
        assertEquals(3, reply("playlistinfo").length());
        assertEquals("Fog Horn Blues", status().getJSONObject("songdata").getString("Title"));
        SongsListActivity current = open(0, 0);
        AppHost.tapRow(songs(current), 2, R.id.song);
        AppHost.settle(current);
        assertEquals("Pier Nine", status().getJSONObject("songdata").getString("Title"));
        assertEquals(3, reply("playlistinfo").length());
    }

    @Test
    public void tapPlaysARadioEntry() throws Exception {
        // The stream goes first with play-single, the album is queued after it, and play-pause
        // toggles playback. The state check after the tap then shows that tapping the stream row
        // makes it the playing file.
        host.player.command("play-single", "[\"http://radio.invalid/bebop\",true]");
        host.player.command("action", "{\"action\":\"add\",\"type\":\"album\",\"arg\":\"Ember\"}");
        host.player.command("play-pause", "null");
        SongsListActivity current = open(0, 0);
        assertEquals("http://radio.invalid/bebop", ((TextView) AppHost.row(songs(current), 0, R.id.song_name)).getText().toString());
        AppHost.tapRow(songs(current), 0, R.id.song);
        AppHost.settle(current);
        assertEquals("play", status().getString("state"));
        assertEquals("http://radio.invalid/bebop", status().getJSONObject("songdata").getString("file"));
    }

    @Test
    public void menuRemovesFromPlaylists() throws Exception {
        host.player.command("action", "{\"action\":\"add\",\"type\":\"album\",\"arg\":\"Harbour Lights\"}");
        SongsListActivity current = open(0, 0);
        // Menu item 0 on row 1 is expected to delete that queue entry: the count label reads "2
        // songs" and Pier Nine is now at position 1.
        AppHost.menu(AppHost.row(songs(current), 1, R.id.song_menu), 0);
        AppHost.settle(current);
        assertEquals("2 songs", ((TextView) current.findViewById(R.id.songs_num)).getText().toString());
        assertEquals("Pier Nine", reply("playlistinfo").getJSONObject(1).getString("Title"));
        SongsListActivity morning = open(0, 1);
        AppHost.menu(AppHost.row(songs(morning), 0, R.id.song_menu), 0);
        AppHost.settle(morning);
        // The track action lists the songs a saved playlist names, read straight from the player,
        // so this checks that row 0's song left Morning.
        String left = host.player.command("action", "{\"action\":\"track\",\"type\":\"playlist\",\"arg\":\"Morning\"}");
        assertEquals(2, new JSONArray(left).length());
        assertFalse(left.contains("Low Tide"));
    }

    @Test
    public void menuAddsThroughTheChooser() throws Exception {
        SongsListActivity album = open(3, 0);
        AppHost.menu(AppHost.row(songs(album), 1, R.id.song_menu), 0);
        AppHost.settle(album);
        // Chooser entry 0 is expected to add the song to the queue, shown by the song_added toast
        // and by Dry Creek at position 0. Entry 2 below targets Road Trip, which must then list 3
        // songs.
        AppHost.choose(0);
        AppHost.settle(album);
        assertEquals(album.getString(R.string.song_added), AppHost.lastToast());
        assertEquals("Dry Creek", reply("playlistinfo").getJSONObject(0).getString("Title"));
        AppHost.menu(AppHost.row(songs(album), 0, R.id.song_menu), 0);
        AppHost.settle(album);
        AppHost.choose(2);
        AppHost.settle(album);
        String trip = host.player.command("action", "{\"action\":\"track\",\"type\":\"playlist\",\"arg\":\"Road Trip\"}");
        assertEquals(3, new JSONArray(trip).length());
    }
}
