/*
 * Hosts a song list and a sliding now-playing panel, and handles the replies to the requests the
 * list sends through mAPIHelper. Each request made here first adds a tag to lastResponse, and
 * onResponse takes one tag per reply, so tags and replies must stay in the same order. Replies
 * chain into further requests. A status reply stores the status and creates or refreshes the
 * panel. A playlistinfo reply triggers play, and play and playlistadd replies trigger another
 * status. A listplaylists reply opens a chooser whose selection sends playlistadd. A null reply
 * shows a message and closes the screen.
 */
package com.quavilix.amatilinea.SongsListScreen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quavilix.amatilinea.AmatiActivity;
import com.quavilix.amatilinea.AmatiApp;
import com.quavilix.amatilinea.CurrentSongScreen.CurrentSongFragment;
import com.quavilix.amatilinea.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;

public class SongsListActivity extends AmatiActivity {
    
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Index, within the next playlistinfo reply, of the song to play. SongsFragment sets it before
     * requesting playlistinfo.
     */
    public Integer curPosition;
    /**
     * True on a fresh start until the first status reply. It decides whether setSlidingPanel
     * creates the panel fragment or only refreshes it.
     */
    private boolean firstStart;
    private SongsListFragment songsListFragment;
    public boolean songOpened = false;
    public CurrentSongFragment songPanel;
    /**
     * File of the song whose menu was opened, kept until the user picks a playlist.
     */
    public String track;
    /**
     * Marks that the last add targeted the current playlist; that reply then counts as success
     * whatever its text.
     */
    public boolean toCurrent = false;
    public TextView songsNum;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs_list);
        Log.d("SongListActivity", "onCreate()");
        
        setMainContent(savedInstanceState);
        initSlidingPanel(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for the status, and that reply builds or refreshes the sliding panel.
        lastResponse.add("status");
        mAPIHelper.getStatus();
    }
    
    public void setMainContent(Bundle savedInstanceState) {
        
        Intent mIntent = getIntent();
        if (findViewById(R.id.main_content) != null) {
            mLayout = (FrameLayout) findViewById(R.id.main_content);
            
            // A fresh start builds the list fragment from intent extras. After recreation the
            // fragment manager has already restored it, so it is only looked up under the key
            // written in onSaveInstanceState.
            if (savedInstanceState == null) {
                songsListFragment = SongsListFragment
                        .newInstance(mIntent.getStringExtra(getString(R.string.response)),
                                mIntent.getStringExtra(getString(R.string.artist)),
                                mIntent.getStringExtra(getString(R.string.album)),
                                mIntent.getStringExtra(getString(R.string.title)),
                                mIntent.getIntExtra(getString(R.string.type), 0),
                                mIntent.getBooleanExtra(getString(R.string.playlist), false));
                getSupportFragmentManager().beginTransaction().add(R.id.main_content, songsListFragment).commit();
            } else {
                songsListFragment
                        = (SongsListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mSongsList");
            }
        }
    }
    
    public void initSlidingPanel(Bundle savedInstanceState) {
        
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
            
            }
            
            @Override
            public void onPanelCollapsed(View view) {
                // mLayout follows the visible container: main_content when the panel is collapsed
                // and sliding_panel when it is expanded.
                if (songPanel != null) {
                    songOpened = false;
                    removeVolume();
                    mLayout = (FrameLayout) findViewById(R.id.main_content);
                    songPanel.onCollapsed();
                } else {
                    Log.d("debug", "songPanel is null");
                }
            }
            
            @Override
            public void onPanelExpanded(View view) {
                if (songPanel != null) {
                    songOpened = true;
                    removeVolume();
                    mLayout = (FrameLayout) findViewById(R.id.sliding_panel);
                    songPanel.onExpanded();
                } else {
                    Log.d("debug", "songPanel is null");
                }
            }
            
            @Override
            public void onPanelAnchored(View view) {
            
            }
            
            @Override
            public void onPanelHidden(View view) {
            
            }
        });
        
        // Creating the panel waits for the first status reply. After recreation the restored
        // fragment is only looked up.
        if (findViewById(R.id.sliding_panel) != null) {
            if (savedInstanceState == null) {
                firstStart = true;
            } else {
                firstStart = false;
                songPanel = (CurrentSongFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mSongPanel");
            }
        }
    }
    
    public void setSlidingPanel() {
        if (firstStart) {
            firstStart = false;
            songPanel = CurrentSongFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.sliding_panel, songPanel).commit();
        } else {
            if (songPanel != null) {
                songPanel.setCurrentState();
            }
        }
    }
    
    @Override
    public void onResponse(String response) {
        Log.d("debug", "response: " + response);
        // Exactly one tag is taken per reply, null replies included, so later tags stay aligned
        // with their replies.
        String type = lastResponse.poll();
        Log.d("debug", "TYPE: " + type);
        if (response != null) {
            switch (type) {
                case "status":
                    ((AmatiApp) getApplication()).status.setStatus(response);
                    oldVolume = ((AmatiApp) getApplication()).status.getVolume();
                    try {
                        setSlidingPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "listplaylists":
                    try {
                        showPlaylistChooser(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "playlistadd":
                    Log.d("ADD_TO_PLAYLIST", "response: " + response);
                    // Success means a reply that starts with a quoted OK. Adds to the current
                    // playlist always count as success.
                    if (response.startsWith("\"OK") || toCurrent) {
                        showToast(getString(R.string.song_added));
                    } else {
                        showToast(getString(R.string.no_playlist_added));
                    }
                    // falls through to refresh the status
                case "play-pause":
                    lastResponse.add("status");
                    mAPIHelper.getStatus();
                    break;
                // A removal reply needs no action, because the adapter already updated its rows.
                case "playlistdelete":
                    break;
                case "playlistinfo":
                    try {
                        JSONArray songs = new JSONArray(response);
                        // curPosition picks the tapped song in the refreshed queue. For example,
                        // tapping row 3 plays queue entry 3 by its Id.
                        Integer songId = songs.getJSONObject(curPosition).getInt("Id");
                        
                        lastResponse.add("play");
                        mAPIHelper.playTrackId(songId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "play":
                    lastResponse.add("status");
                    mAPIHelper.getStatus();
                    break;
            }
        } else {
            showToast(getString(R.string.no_response));
            finish();
        }
    }
    
    public void showPlaylistChooser(String data) throws Exception {
        final JSONArray playlists = new JSONArray(data);
        // Slot 0 is the current playlist, so saved playlist i appears at index i+1. For example,
        // two saved playlists give three choices.
        String[] playlistsList = new String[playlists.length() + 1];
        playlistsList[0] = getString(R.string.current_playlist);
        for (int i = 0; i < playlists.length(); i++) {
            playlistsList[i + 1] = playlists.getJSONObject(i).getString("playlist");
        }
        new MaterialDialog.Builder(SongsListActivity.this)
                .theme(Theme.LIGHT)
                .title(R.string.title_dialog)
                .titleColorRes(R.color.mPrimary)
                .itemsGravity(GravityEnum.START)
                .items(playlistsList)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int i, CharSequence cs) {
                        Log.d("debug", "playlist: " + playlistsList[i] + "\nfile: " + track);
                        // Index 0 adds the file to the current queue through addToPlaylist with
                        // the "filesystem" type. Any other index adds it to the named saved
                        // playlist.
                        if (i == 0) {
                            toCurrent = true;
                            lastResponse.add("playlistadd");
                            mAPIHelper.addToPlaylist("filesystem", track);
                        } else {
                            toCurrent = false;
                            lastResponse.add("playlistadd");
                            mAPIHelper.addTrackToPlaylist(playlistsList[i], track);
                        }
                    }
                }).show();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in setMainContent and initSlidingPanel for restoration
        // to find the fragments.
        super.onSaveInstanceState(outState);
        if (songPanel != null) {
            getSupportFragmentManager().putFragment(outState, "mSongPanel", songPanel);
        }
        if (songsListFragment != null) {
            getSupportFragmentManager().putFragment(outState, "mSongsList", songsListFragment);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel, and the collapse callback then clears
        // songOpened.
        if (songOpened) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SongListActivity", "onDestroy()");
    }
}
