/*
 * Checks the smaller rules the screens depend on, driving activities, helpers and models directly
 * instead of going through the screens. It does not extend ConnectedTest: it keeps its own AppHost
 * for the player and the Realm store, and calls connect only in the tests that need a main
 * activity. Replies are fed straight into onResponse, with tags pushed onto lastResponse where a
 * reply must be matched to a request. Background requests are completed with AppHost.drain, and
 * the looper's clock is advanced with idleFor before the result is read.
 */
package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.Models.AlbumCover;
import com.quavilix.amatilinea.Models.Device;
import com.quavilix.amatilinea.Models.Status;
import com.quavilix.amatilinea.StartScreen.StartActivity;
import com.quavilix.amatilinea.Utils.APIHelper;
import com.quavilix.amatilinea.Utils.LastFmAPIHelper;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the jobs rest on: accepting a player, reading its status, the cover cache, the Realm
 * proxies, the request format, the tag queue, the panel's clock and the volume panel.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Started fresh for each test and stopped after it; it also serves the player that covers and
     * requests reach.
     */
    private AppHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startAcceptsOnlyAStatusWithVolume() {
        // Each reply that is null, empty, missing a volume or carrying a negative volume gives the
        // no_response toast and starts nothing.
        StartActivity start = host.launch();
        start.mUrl = "127.0.0.1:" + host.player.getPort();
        for (String reply : new String[]{null, "", "{\"state\":\"play\"}", "{\"volume\":-1}"}) {
            ShadowToast.reset();
            start.onResponse(reply);
            assertEquals(reply, app.getString(R.string.no_response), AppHost.lastToast());
            assertNull(shadowOf(start).getNextStartedActivity());
        }
        // A volume of 0 is accepted: MainActivity starts, and the app-wide status keeps the URL
        // that was tried.
        start.onResponse("{\"volume\":0}");
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(start.mUrl, ((AmatiApp) app).status.getUrl());
    }

    @Test
    public void statusFallsBackForMissingFields() {
        Status status = new Status(app);
        status.setRadio("Kitchen Radio");
        // The second argument sets the URL. With no Artist the radio name is used instead, and
        // with no songid the id is -1.
        status.setStatus("{\"volume\":40,\"playlistlength\":2,\"time\":\"75:240\",\"songdata\":{\"Title\":\"Live\"}}", "h:1");
        assertEquals("75:240", status.getTime());
        assertEquals("Kitchen Radio", status.getArtist());
        assertEquals(-1, (int) status.getSongId());
        // Without a Title the song is the file name after its last slash. With no time the time
        // reads "1:1", and a missing volume keeps the earlier 40.
        status.setStatus("{\"playlistlength\":1,\"songdata\":{\"file\":\"Rock/Ember/02 Slow Burn.mp3\"}}");
        assertEquals("02 Slow Burn.mp3", status.getSong());
        assertEquals("", status.getArtist());
        assertEquals("1:1", status.getTime());
        assertEquals(40, (int) status.getVolume());
        // An empty playlist shows the fixed no-song texts and "1:1", even though a time of "5:9"
        // is given.
        status.setStatus("{\"playlistlength\":0,\"time\":\"5:9\"}");
        assertEquals("1:1", status.getTime());
        assertEquals(app.getString(R.string.no_song), status.getSong());
        assertEquals(app.getString(R.string.is_playing_now), status.getArtist());
        // Text that is not JSON changes nothing, so the URL and the volume set before are kept.
        status.setStatus("not json");
        assertEquals("h:1", status.getUrl());
        assertEquals(40, (int) status.getVolume());
    }

    /**
     * Looks up by the lower-cased keys the cache uses, and returns null when there is no entry.
     */
    private AlbumCover cover(String artist, String album) {
        return Realm.getInstance(app).where(AlbumCover.class).equalTo("artist", artist).equalTo("album", album).findFirst();
    }

    @Test
    public void coverCacheKeepsHitsAndErrorSixOnly() throws Exception {
        Realm realm = Realm.getInstance(app);
        realm.beginTransaction();
        // Pre-seeds a hit for "Nobody"/"Nothing", which lower-case to these keys.
        realm.copyToRealmOrUpdate(new AlbumCover("nobody", "nothing", "s.png", "b.png"));
        realm.commitTransaction();
        LastFmAPIHelper lastFm = new LastFmAPIHelper(app);
        lastFm.setBigUrlForAlbum(new ImageView(app), "Nobody", "Nothing");
        ImageView unknown = new ImageView(app);
        lastFm.setBigUrlForAlbum(unknown, "Granite Road", "Unknown");
        // Finishes the background lookups. The seeded entry keeps its URL, and the unknown album
        // is stored with an empty big URL and no image set.
        AppHost.drain();
        assertEquals("b.png", cover("nobody", "nothing").getBig());
        assertEquals("", cover("granite road", "unknown").getBig());
        assertNull(unknown.getDrawable());
        // With the player stopped the lookup fails, and no entry is stored for that album.
        host.player.stop();
        lastFm.setBigUrlForAlbum(new ImageView(app), "Granite Road", "Long Way Down");
        AppHost.drain();
        assertNull(cover("granite road", "long way down"));
    }

    @Test
    public void coverCacheStoresAMiss() throws Exception {
        // With no cached entry the helper fetches the cover and stores it: the small URL comes
        // from the test player's covers path and the big one ends in ".png".
        new LastFmAPIHelper(app).setBigUrlForAlbum(new ImageView(app), "Night Signals", "Neon Tides");
        AppHost.drain();
        AlbumCover cover = cover("night signals", "neon tides");
        assertTrue(cover.getSmall().startsWith("http://127.0.0.1:" + host.player.getPort() + "/covers/"));
        assertTrue(cover.getBig().endsWith(".png"));
    }

    @Test
    public void copyOrUpdateUpdatesTheSameKeyAndAddsANewOne() {
        Realm realm = Realm.getInstance(app);
        realm.beginTransaction();
        // Device is keyed by name, so the second Kitchen replaces the first one's address and Hall
        // adds a row, two in all. AlbumCover keeps one row for the same artist and album pair,
        // holding the latest big URL, "4".
        realm.copyToRealmOrUpdate(new Device("Kitchen", "10.0.0.1:80"));
        realm.copyToRealmOrUpdate(new Device("Kitchen", "127.0.0.1:8080"));
        realm.copyToRealmOrUpdate(new Device("Hall", "127.0.0.1:8081"));
        realm.copyToRealmOrUpdate(new AlbumCover("a", "b", "1", "2"));
        realm.copyToRealmOrUpdate(new AlbumCover("a", "b", "3", "4"));
        realm.commitTransaction();
        assertEquals(2, realm.where(Device.class).findAll().size());
        assertEquals("127.0.0.1:8080", realm.where(Device.class).equalTo("name", "Kitchen").findFirst().getIp());
        assertEquals(1, realm.where(AlbumCover.class).findAll().size());
        assertEquals("4", cover("a", "b").getBig());
    }

    @Test
    public void requestsEncodeTheParamAndKeepActionArgsTyped() throws Exception {
        List<String> queries = new ArrayList<>();
        // A loopback server on a free port records each raw query and answers with the 4-byte JSON
        // string "OK".
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("\"OK\"".getBytes());
            exchange.close();
        });
        server.start();
        try {
            APIHelper api = new APIHelper(host.launch(), "127.0.0.1:" + server.getAddress().getPort());
            api.addTrackToPlaylist("Road Trip", "a b.mp3");
            api.playTrackId(3);
            api.getAlbum("Ember");
            api.volUp();
            AppHost.drain();
        } finally {
            server.stop(0);
        }
        // The parameter is form-encoded: a space becomes "+", while brackets, quotes and the comma
        // are percent-encoded.
        assertEquals("request=cmd&cmd=playlistadd&param=%5B%22Road+Trip%22%2C%22a+b.mp3%22%5D", queries.get(0));
        // Action JSON keeps the argument's type: the track id 3 is a bare number, while the album
        // name is a quoted string.
        assertEquals("{\"action\":\"play\",\"type\":\"current\",\"arg\":3}", param(queries.get(1)));
        assertEquals("{\"action\":\"track\",\"type\":\"album\",\"arg\":\"Ember\"}", param(queries.get(2)));
        // A command without arguments still sends the literal param=null.
        assertEquals("request=cmd&cmd=vol-up&param=null", queries.get(3));
    }

    private static String param(String query) throws Exception {
        // Takes everything after "&param=", 7 characters, and decodes it; "...&param=null" gives
        // "null".
        return URLDecoder.decode(query.substring(query.indexOf("&param=") + 7), "UTF-8");
    }

    @Test
    public void tagQueuePairsRepliesInOrder() throws Exception {
        MainActivity main = host.connect();
        // Tags are taken in the order they were pushed. The first reply fills the chooser, which
        // has two rows for a reply naming one playlist. The empty second reply gives the
        // no_song_in_dir toast.
        main.lastResponse.add("openlistplaylists");
        main.lastResponse.add("playlistdirectory");
        main.onResponse("[{\"playlist\":\"Morning\"}]");
        main.onResponse("[]");
        assertEquals(2, ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        assertEquals(main.getString(R.string.no_song_in_dir), AppHost.lastToast());
        main.lastResponse.add("status");
        // A null reply to status shows no_response and finishes the activity.
        main.onResponse(null);
        assertEquals(main.getString(R.string.no_response), AppHost.lastToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void panelClockTicksResyncsAndStopsAtTheEnd() throws Exception {
        MainActivity main = host.connect();
        // The 3-second poll is stopped, so only the statuses given here count.
        ReflectionHelpers.setField(main, "looper", null);
        TextView elapsed = (TextView) main.findViewById(R.id.current_time);
        String playing = "{\"state\":\"play\",\"playlistlength\":2,\"songdata\":{\"Title\":\"%s\",\"Artist\":\"A\"},\"time\":\"%s\"}";
        main.lastResponse.add("status");
        // The reply puts 75 s into the clock, and two seconds of idle bring the text to "01:16".
        main.onResponse(String.format(playing, "One", "75:240"));
        AppHost.idleFor(2000);
        assertEquals("01:16", elapsed.getText().toString());
        main.lastResponse.add("status");
        // A new status resyncs both the song name and the clock: 238 of 240 s reads "03:58" after
        // one second and "03:59" after the next.
        main.onResponse(String.format(playing, "Two", "238:240"));
        assertEquals("Two", ((TextView) main.findViewById(R.id.song_name)).getText().toString());
        AppHost.idleFor(1000);
        assertEquals("03:58", elapsed.getText().toString());
        AppHost.idleFor(1000);
        assertEquals("03:59", elapsed.getText().toString());
        AppHost.idleFor(1000);
        // When the clock reaches the song's 240 s end, the text goes back to "00:00".
        assertEquals("00:00", elapsed.getText().toString());
    }

    @Test
    public void volumeStepsByTwoWithinTheBar() throws Exception {
        MainActivity main = host.connect();
        // A down step from 1 leaves the bar at 1, a down step from 2 reaches 0, and an up step
        // from 99 stops at 100, the top of the bar.
        main.oldVolume = 1;
        main.showVolume(false);
        SeekBar bar = (SeekBar) main.findViewById(R.id.volumeBar);
        assertEquals(1, bar.getProgress());
        main.oldVolume = 2;
        main.showVolume(false);
        assertEquals(0, bar.getProgress());
        main.oldVolume = 99;
        main.showVolume(true);
        assertEquals(100, bar.getProgress());
    }
}
