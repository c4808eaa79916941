/*
 * Shows the now-playing panel for a remote player. It reads playback state from the application's
 * shared status object and sends user actions through the hosting activity's mAPIHelper, first
 * adding a label to the activity's lastResponse list. A one-second Handler loop runs from onResume
 * until onPause and keeps the seek bar and time labels in step: it counts locally while the status
 * time is unchanged and resynchronises when that time moves. setCurrentState brings the play,
 * shuffle and repeat controls and the cover art into line with the status. The playing and
 * expanded flags survive recreation through the saved-instance bundle.
 */
package com.quavilix.amatilinea.CurrentSongScreen;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavilix.amatilinea.AmatiApp;
import com.quavilix.amatilinea.AmatiStartActivity;
import com.quavilix.amatilinea.R;
import com.quavilix.amatilinea.Utils.LastFmAPIHelper;

public class CurrentSongFragment extends Fragment {
    /**
     * Bundle keys for the playing flag and the panel's expanded flag.
     */
    private static final String PLAYING_STATE = "curState1";
    private static final String OPENED_STATE = "curState2";
    private boolean songIsPlaying = false;
    private boolean opened = false;

    private ImageView songIcon;
    private ImageView bgImage;
    private ImageView playBtn;
    private ImageView bottomPlayBtn;
    private ImageView nextBtn;
    private ImageView prevBtn;
    private TextView curTimeTxt;
    private TextView maxTimeTxt;
    private TextView artistTxt;
    private TextView songTxt;
    private SeekBar progressBar;
    private ImageView repeatBtn;
    private ImageView shuffleBtn;
    /**
     * Song length and position in seconds, parsed from the status time string and shown on the
     * seek bar.
     */
    private int maxTime;
    private int curTime;
    /**
     * Local copies of the shuffle and repeat-one modes. Both start false, so the buttons stay
     * dimmed until setCurrentState reads the status.
     */
    private boolean shuffle;
    private boolean single;

    /**
     * Drives incTime. It is null while the fragment is paused, which lets onResume tell whether
     * the loop is already running.
     */
    private Handler timeHandler;
    /**
     * Title whose cover art was last requested. Starting empty makes the first non-null title load
     * its art.
     */
    private String cur_song = "";

    /**
     * Status time string seen on the previous tick. An unchanged value means the status has not
     * refreshed, so the loop counts on by itself.
     */
    private String oldTime = "";
    /**
     * True while the user drags the seek bar, so the loop leaves the bar and labels alone.
     */
    private Boolean progressTouched = false;
    private LastFmAPIHelper lastFmAPIHelper;
    /**
     * Latest seek-bar progress, set by programmatic changes as well as drags; onStopTrackingTouch
     * sends it as the new position.
     */
    private Integer new_time;
    private Integer afterTouch = -1;  // счетчик обновлений после перетаскивания; -1 - не DRAGGING; 0,1,2 - DRAGGING (нарастание для того, чтобы время приходило пропустив лишнее)

    private Runnable incTime = new Runnable() {   // increments progressbar, synchronises with the status when the time changed
        @Override
        public void run() {
            // After a drag the counter climbs 1, 2, 3 on successive ticks. Only at 3 may a changed
            // status time resync the bar, so stale positions reported before the seek lands don't
            // snap the thumb back.
            if (afterTouch >= 0)
                afterTouch++;

            // The status time is "current:length" in seconds, e.g. "75:240".
            String time = ((AmatiApp) getActivity().getApplication()).status.getTime(); // get cur time

            if (!progressTouched && songIsPlaying && (time != null)) {

                // The status has not changed since the last tick, so the position advances one
                // second locally, capped at maxTime.
                if (time.equals(oldTime) && curTime < maxTime) {
                    Log.d("song_status", "increment");
                    progressBar.setProgress(++curTime);   // + 1 sec

                    // Hours appear only from one hour on: 3725 s gives 01:02:05, while 125 s gives
                    // 02:05.
                    if (curTime >= 3600)
                        curTimeTxt.setText(String.format("%02d:%02d:%02d", curTime / 3600, (curTime / 60) % 60,
                                curTime % 60));
                    else
                        curTimeTxt.setText(String.format("%02d:%02d", curTime / 60, curTime % 60));
                } else if (afterTouch == -1 || afterTouch >= 3) { // время поменялось не само
                    // The status time moved on its own or the post-drag wait is over, so both
                    // values are taken from the status string: "75:240" gives curTime 75 and
                    // maxTime 240.
                    afterTouch = -1;
                    Log.d("song_status", "synchronise");
                    maxTime = Integer.parseInt(time.substring(time.indexOf(":") + 1)); // maxTime
                    progressBar.setMax(maxTime); // set new max value

                    curTime = Integer.parseInt(time.substring(0, time.indexOf(":")));  // curTime
                    progressBar.setProgress(curTime);
                    Log.d("song_status", "maxTime: " + maxTime);

                    if (maxTime >= 3600)
                        maxTimeTxt.setText(String.format("%02d:%02d:%02d", maxTime / 3600, (maxTime / 60) % 60,
                                maxTime % 60));
                    else
                        maxTimeTxt.setText(String.format("%02d:%02d", maxTime / 60, maxTime % 60));

                    // A zero length shows 00:00 instead of the parsed position.
                    if (maxTime != 0) {
                        if (curTime >= 3600)
                            curTimeTxt.setText(String.format("%02d:%02d:%02d", curTime / 3600, (curTime / 60) % 60,
                                    curTime % 60));
                        else
                            curTimeTxt.setText(String.format("%02d:%02d", curTime / 60, curTime % 60));
                    } else
                        curTimeTxt.setText("00:00");
                }

                // Also true when the length is 0, which keeps the bar at 0.
                if (curTime >= maxTime) { // end of the song
                    curTimeTxt.setText("00:00");
                    progressBar.setProgress(0);
                }

                // Remembered only on ticks that passed the check above; while dragging or paused,
                // the previous value stays.
                oldTime = time;
            }
            // Rescheduled on every tick, even when nothing was updated, until onPause removes the
            // callback.
            timeHandler.postDelayed(this, 1000);  // recursive, run every 1 s
        }
    };

    public static CurrentSongFragment newInstance() {
        return new CurrentSongFragment();

    }

    public CurrentSongFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_song, container, false);
        // setCurrentState uses this helper to load cover art into songIcon and bgImage.
        lastFmAPIHelper = new LastFmAPIHelper(getActivity());

        songIcon = (ImageView) view.findViewById(R.id.song_icon);

        bgImage = (ImageView) view.findViewById(R.id.background_image);

        playBtn = (ImageView) view.findViewById(R.id.play_btn);

        // Both play buttons send the same toggle request. The click itself does not change the
        // icons.
        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AmatiStartActivity) getActivity()).lastResponse.add("play-pause");
                ((AmatiStartActivity) getActivity()).mAPIHelper.playPause();
            }
        });

        bottomPlayBtn = (ImageView) view.findViewById(R.id.bottom_play_btn);

        bottomPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AmatiStartActivity) getActivity()).lastResponse.add("play-pause");
                ((AmatiStartActivity) getActivity()).mAPIHelper.playPause();
            }
        });

        nextBtn = (ImageView) view.findViewById(R.id.skip_next_btn);

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AmatiStartActivity) getActivity()).lastResponse.add("play");
                ((AmatiStartActivity) getActivity()).mAPIHelper.toNextSong();
                // Restarts the local count so the loop doesn't run on from the old song's position
                // before the status catches up.
                curTime = 0;
            }
        });

        prevBtn = (ImageView) view.findViewById(R.id.skip_prev_btn);

        prevBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AmatiStartActivity) getActivity()).lastResponse.add("play");
                ((AmatiStartActivity) getActivity()).mAPIHelper.toPrevSong();
                curTime = 0;
            }
        });

        curTimeTxt = (TextView) view.findViewById(R.id.current_time);

        maxTimeTxt = (TextView) view.findViewById(R.id.full_time);

        progressBar = (SeekBar) view.findViewById(R.id.seekBar);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // changes timers at dragging

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for drags and for the loop's setProgress calls alike, so the label always
                // matches the bar.
                new_time = progress;
                if (progress >= 3600)
                    curTimeTxt.setText(String.format("%02d:%02d:%02d", progress / 3600, (progress / 60) % 60,
                            progress % 60));
                else
                    curTimeTxt.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Freezes the loop's updates while the thumb is held.
                progressTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Takes the dropped position locally and starts the post-drag counter, then asks
                // the player to seek within the current song id.
                curTime = new_time;
                afterTouch = 0;
                ((AmatiStartActivity) getActivity()).lastResponse.add("SET_PLAYING_TIME");
                Integer song_id = ((AmatiApp) getActivity().getApplication()).status.getSongId();
                ((AmatiStartActivity) getActivity()).mAPIHelper.setPlayingTime(song_id, new_time);
                progressTouched = false;
            }
        });


        // Fills the bar once from the status so it is right before the first tick. A null or
        // malformed string lands in the catch and leaves the defaults.
        String time = ((AmatiApp) getActivity().getApplication()).status.getTime();
        try {
            maxTime = Integer.parseInt(time.substring(time.indexOf(":") + 1));
            progressBar.setMax(maxTime);
            curTime = Integer.parseInt(time.substring(0, time.indexOf(":")));
            progressBar.setProgress(curTime);

            if (maxTime >= 3600)
                maxTimeTxt.setText(String.format("%02d:%02d:%02d", maxTime / 3600, (maxTime / 60) % 60,
                        maxTime % 60));
            else
                maxTimeTxt.setText(String.format("%02d:%02d", maxTime / 60, maxTime % 60));

            if (curTime >= 3600)
                curTimeTxt.setText(String.format("%02d:%02d:%02d", curTime / 3600, (curTime / 60) % 60,
                        curTime % 60));
            else
                curTimeTxt.setText(String.format("%02d:%02d", curTime / 60, curTime % 60));

        } catch (Exception e) {
            e.printStackTrace();
        }

        artistTxt = (TextView) view.findViewById(R.id.artist_name);

        songTxt = (TextView) view.findViewById(R.id.song_name);

        repeatBtn = (ImageView) view.findViewById(R.id.repeat_btn);
        // On a freshly created fragment single is still false here, so the button starts dimmed;
        // setCurrentState corrects it on resume.
        if (!single)
            repeatBtn.setAlpha(0.3f);
        repeatBtn.setOnClickListener(new View.OnClickListener() { // repeat current song

            @Override
            public void onClick(View v) {
                ((AmatiStartActivity) getActivity()).lastResponse.add("set_single");
                ((AmatiStartActivity) getActivity()).lastResponse.add("set_single");
                // Flips the mode at once without waiting for a reply: it sends the request and
                // brightens the button (1.0) or dims it (0.3).
                if (single == false) {
                    Log.d("song_status", "btn single: False");
                    ((AmatiStartActivity) getActivity()).mAPIHelper.setRepeatSong(true);
                    single = true;
                    repeatBtn.setAlpha(1.0f);
                } else {
                    Log.d("song_status", "btn single: True");
                    ((AmatiStartActivity) getActivity()).mAPIHelper.setRepeatSong(false);
                    single = false;
                    repeatBtn.setAlpha(0.3f);
                }
            }
        });

        shuffleBtn = (ImageView) view.findViewById(R.id.shuffle_btn);

        if (!shuffle)
            shuffleBtn.setAlpha(0.3f);

        shuffleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AmatiStartActivity) getActivity()).lastResponse.add("set_random");
                // Same immediate toggle as the repeat button, applied to shuffle.
                if (shuffle == false) {
                    ((AmatiStartActivity) getActivity()).mAPIHelper.setShuffle(true);
                    shuffle = true;
                    shuffleBtn.setAlpha(1.0f);
                } else {
                    ((AmatiStartActivity) getActivity()).mAPIHelper.setShuffle(false);
                    shuffle = false;
                    shuffleBtn.setAlpha(0.3f);
                }
            }
        });

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        if (timeHandler != null) {
            // Removing the pending post and clearing the handler stops the loop; onResume then
            // starts a fresh one.
            timeHandler.removeCallbacks(incTime); // stop the timer
            timeHandler = null;
        }
    }

    @Override
    public void onResume() {
        // Refreshes the controls before the first tick so the loop starts from the current state.
        setCurrentState();
        // The null check keeps a second loop from being posted.
        if (timeHandler == null) {
            timeHandler = new Handler();
            timeHandler.post(incTime);
        }
        super.onResume();
    }

    public void setCurrentState() {
        Log.d("SongPanel", "update current state");

        // Any state other than "play" counts as not playing.
        if (!((AmatiApp) getActivity().getApplication()).status.getState().equals("play"))
            playingNow(false);
        else
            playingNow(true);

        Log.d("STATE", "getRandom(): " + ((AmatiApp) getActivity().getApplication()).status.getRandom());
        Log.d("STATE", "Shuffle: " + shuffle);
        // A random value of 0 means shuffle off and anything else means on. The alpha changes only
        // when the local flag differs.
        if (((AmatiApp) getActivity().getApplication()).status.getRandom() == 0) {
            if (shuffle) {
                shuffle = false;
                shuffleBtn.setAlpha(0.3f);
            }
        } else {
            if (!shuffle) {
                shuffle = true;
                shuffleBtn.setAlpha(1.0f);
            }
        }

        int repeat = ((AmatiApp) getActivity().getApplication()).status.getRepeat();
        // Repeat-one shows as on only when both single and repeat are nonzero: single 1 with
        // repeat 0 gives 0, so the button is dimmed.
        Integer repeatTrack = (((AmatiApp) getActivity().getApplication()).status.getSingle() * repeat);

        if (repeatTrack == 0) {
            if (single) {
                single = false;
                repeatBtn.setAlpha(0.3f);
            }
        } else {
            if (!single) {
                single = true;
                repeatBtn.setAlpha(1.0f);
            }
        }

        // Art and titles refresh only when the title differs from the one last shown, so resuming
        // on the same song triggers no new lookups.
        if (((AmatiApp) getActivity().getApplication()).status.getSong() != null && !((AmatiApp) getActivity().getApplication()).status.getSong().equals(cur_song)) {
            Log.d("ALBUM", "album: " + ((AmatiApp) getActivity().getApplication()).status.getAlbum());
            lastFmAPIHelper.setSmallUrlForTrack(songIcon, ((AmatiApp) getActivity().getApplication()).status.getArtist(), ((AmatiApp) getActivity().getApplication()).status.getAlbum());
            lastFmAPIHelper.setBigUrlForTrack(bgImage, ((AmatiApp) getActivity().getApplication()).status.getArtist(), ((AmatiApp) getActivity().getApplication()).status.getAlbum());

            cur_song = ((AmatiApp) getActivity().getApplication()).status.getSong();
            artistTxt.setText(((AmatiApp) getActivity().getApplication()).status.getArtist());
            songTxt.setText(((AmatiApp) getActivity().getApplication()).status.getSong());
            // The placeholder no-song title clears both images instead of keeping the old art.
            if (cur_song.equals(getString(R.string.no_song))) {
                songIcon.setImageDrawable(null);
                bgImage.setImageDrawable(null);
            }
        }
    }

    /**
     * Sets the flag the loop checks, swaps both button icons between play and pause, and copies
     * the flag to the application's playing field.
     */
    public void playingNow(boolean playing) {

        if (playing) {
            songIsPlaying = true;
            playBtn.setImageResource(R.drawable.ic_pause_black_48dp);
            bottomPlayBtn.setImageResource(R.drawable.ic_pause_circle_filled_black_48dp);
        } else {
            songIsPlaying = false;
            playBtn.setImageResource(R.drawable.ic_play_arrow_black_48dp);
            bottomPlayBtn.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
        }

        ((AmatiApp) getActivity().getApplication()).playing = playing;
    }

    /**
     * When the panel collapses, the top play button reappears; opened is kept for the
     * saved-instance bundle.
     */
    public void onCollapsed() {
        playBtn.setVisibility(View.VISIBLE);
        opened = false;
    }

    /**
     * When the panel expands, the top play button is hidden.
     */
    public void onExpanded() {
        playBtn.setVisibility(View.INVISIBLE);
        opened = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restoring state
        if (savedInstanceState != null) {
            songIsPlaying = savedInstanceState.getBoolean(PLAYING_STATE);
            opened = savedInstanceState.getBoolean(OPENED_STATE);
            playingNow(songIsPlaying);
            if (opened) onExpanded();
            else onCollapsed();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these two flags are saved; times, modes and art are rebuilt from the status on
        // resume.
        outState.putBoolean(PLAYING_STATE, songIsPlaying);
        outState.putBoolean(OPENED_STATE, opened);
    }
}
