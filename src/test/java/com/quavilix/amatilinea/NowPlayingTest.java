/*
 * Checks that the main screen's now-playing panel and volume keys follow the player that AppHost
 * runs, and that they drive it. prepare queues an album and starts play before ConnectedTest
 * connects, so each test begins with "Northbound" by "Granite Road" already playing. Each test
 * acts on a view, or directly on the player, and then lets the app's requests and polls run
 * through AppHost.settle or idleFor. Only after that does it read the views, or the player's own
 * state through status().
 */
package com.quavilix.amatilinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mikepenz.materialdrawer.Drawer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 16 and 17: the now-playing panel and the volume keys, on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest extends ConnectedTest {

    @Override
    protected void prepare() {
        // Runs before the activity exists, so the first status the app fetches already carries a
        // song: the album goes onto the queue, and then play of the current playlist starts with
        // arg 1.
        host.player.command("action", "{\"action\":\"add\",\"type\":\"album\",\"arg\":\"Long Way Down\"}");
        host.player.command("action", "{\"action\":\"play\",\"type\":\"current\",\"arg\":1}");
    }

    /**
     * Shorthand bound to the main activity, which every test here reads from.
     */
    private String text(int id) {
        return text(main, id);
    }

    /**
     * Settling after the click lets the request the click sends, and the reply to it, finish
     * before the test reads status() or any view.
     */
    private void tap(int id) throws Exception {
        main.findViewById(id).performClick();
        AppHost.settle(main);
    }

    @Test
    public void panelFollowsThePlayer() throws Exception {
        assertEquals("Northbound", text(R.id.song_name));
        assertEquals("Granite Road", text(R.id.artist_name));
        assertEquals("03:34", text(R.id.full_time));
        ImageView cover = (ImageView) main.findViewById(R.id.song_icon);
        AppHost.awaitImage(cover);
        String before = text(R.id.current_time);
        // Two seconds of idle time must move the elapsed text, so the panel's clock runs between
        // polls and does not wait for the next status.
        AppHost.idleFor(2000);
        assertNotEquals(before, text(R.id.current_time));
        host.player.command("next", "null");
        // A track change made on the player, not in the app, only shows once a poll fetches it;
        // 3000 ms covers one poll period before the name is read.
        AppHost.idleFor(3000);
        AppHost.settle(main);
        assertEquals("Switchback", text(R.id.song_name));
        // Sought from elsewhere: once the poll brings the time in, the bar stands where the text says.
        host.player.command("seekid", "[" + status().getInt("songid") + ",150]");
        SeekBar bar = (SeekBar) main.findViewById(R.id.seekBar);
        // Polls in 100 ms steps until the seek to 150 s arrives: 150 s reads "02:30", and matching
        // only "02:3" leaves room for the clock to tick a few seconds past it.
        AppHost.await(() -> {
            AppHost.idleFor(100);
            return text(R.id.current_time).startsWith("02:3");
        });
        // The seek bar counts in seconds. For progress 152, 152 / 60 = 2 and 152 % 60 = 32, giving
        // "02:32", which must equal the elapsed text.
        assertEquals(text(R.id.current_time), String.format("%02d:%02d", bar.getProgress() / 60, bar.getProgress() % 60));
    }

    @Test
    public void controlsDriveThePlayer() throws Exception {
        // Tapping play while a song is playing pauses it, on the player and in the app-wide
        // playing flag alike.
        tap(R.id.play_btn);
        assertEquals("pause", status().getString("state"));
        assertFalse(((AmatiApp) main.getApplication()).playing);
        tap(R.id.bottom_play_btn);
        assertEquals("play", status().getString("state"));
        tap(R.id.skip_next_btn);
        assertEquals("Switchback", text(R.id.song_name));
        tap(R.id.skip_prev_btn);
        assertEquals("Northbound", text(R.id.song_name));
        SeekBar bar = (SeekBar) main.findViewById(R.id.seekBar);
        // A drag is reproduced through the listener the shadow exposes: start tracking, move to
        // 100, then stop tracking, where the app sends the seek. The player's time then begins
        // with "100:", that is 100 seconds elapsed.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(100);
        drag.onStopTrackingTouch(bar);
        AppHost.settle(main);
        assertTrue(status().getString("time").startsWith("100:"));
        // One tap on repeat turns on both repeat and single on the player.
        tap(R.id.repeat_btn);
        assertEquals(1, status().getInt("repeat"));
        assertEquals(1, status().getInt("single"));
        // Shuffle toggles: the first tap sets random to 1 and the second sets it back to 0.
        tap(R.id.shuffle_btn);
        assertEquals(1, status().getInt("random"));
        tap(R.id.shuffle_btn);
        assertEquals(0, status().getInt("random"));
    }

    /** Draws the screen frame by frame for a second, as the host does while views animate. */
    private void frames() {
        // Each pass lays the window out at a fixed 1080x1920 size, draws it into an offscreen
        // bitmap and then lets 16 ms pass, so the 60 passes span 960 ms.
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            screen.draw(canvas);
            AppHost.idleFor(16);
        }
    }

    @Test
    public void panelExpandsAndBackCollapsesIt() throws Exception {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        frames();
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        frames();
        // While the panel is expanded the activity marks the song as opened and hides the small
        // play button.
        assertTrue(main.songOpened);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.play_btn).getVisibility());
        // The drawer is read by reflection from the activity's mDrawer field.
        Drawer drawer = ReflectionHelpers.getField(main, "mDrawer");
        drawer.openDrawer();
        frames();
        // The first back press only closes the drawer and leaves the panel expanded; the second
        // one collapses the panel and brings the play button back.
        main.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen());
        assertTrue(main.songOpened);
        main.onBackPressed();
        frames();
        assertFalse(main.songOpened);
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_btn).getVisibility());
    }

    @Test
    public void volumeKeysStepAndShowThePanel() throws Exception {
        // A full press, key down then key up, moves the volume one step from 50 to 52. The bar
        // shows the same value the player reports.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        AppHost.settle(main);
        assertEquals(52, status().getInt("volume"));
        SeekBar bar = (SeekBar) main.findViewById(R.id.volumeBar);
        assertEquals(52, bar.getProgress());
        // A down event alone also steps the volume by 2, from 52 back to 50.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppHost.settle(main);
        assertEquals(50, status().getInt("volume"));
        assertEquals(50, bar.getProgress());
        // Dragging the volume bar sets the player's volume to the bar's value when tracking stops.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onStopTrackingTouch(bar);
        AppHost.settle(main);
        assertEquals(30, status().getInt("volume"));
        // The panel goes a second or so after the last touch, by the wall clock.
        long end = System.currentTimeMillis() + 4000;
        // The panel hides on a wall-clock delay, so each turn both runs the looper and sleeps real
        // time, for up to 4 seconds. A missing volumeBar means the panel has been removed.
        while (main.findViewById(R.id.volumeBar) != null && System.currentTimeMillis() < end) {
            AppHost.idleFor(500);
            Thread.sleep(250);
        }
        assertNull(main.findViewById(R.id.volumeBar));
    }
}
