/*
 * Hosts the main screen: a navigation drawer picks one of three content screens (player, radio,
 * file system), and a sliding panel holds the current-song view. Requests go out through
 * mAPIHelper, and before each one the tag of the expected reply is pushed onto lastResponse.
 * onResponse polls that queue to decide how to handle each reply, so the pairing holds only if
 * replies come back in the order their requests were sent. Replies build or swap the fragment in
 * main_content, update the shared status held by AmatiApp, or chain further requests. CUR_SCREEN
 * and the shown fragment are saved with the instance state and recovered in onCreate.
 */
package com.quavilix.amatilinea.MainScreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quavilix.amatilinea.AmatiActivity;
import com.quavilix.amatilinea.AmatiApp;
import com.quavilix.amatilinea.CurrentSongScreen.CurrentSongFragment;
import com.quavilix.amatilinea.FileSystemScreen.FileSystemFragment;
import com.quavilix.amatilinea.R;
import com.quavilix.amatilinea.RadioScreen.RadioFragment;
import com.quavilix.amatilinea.SettingsScreen.SettingsActivity;
import com.quavilix.amatilinea.SongsListScreen.SongsListActivity;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AmatiActivity {

    /**
     * Built once in initDrawer; onCreate selects the saved screen in it, and onBackPressed and
     * onOptionsItemSelected use it.
     */
    private Drawer mDrawer;

    /**
     * Read without a null check when a "track" reply starts SongsListActivity, so it must be set
     * before that request is sent.
     */
    public ActivityOptionsCompat activityOptions;
    public MainFragment mainFragment;
    private RadioFragment radioFragment;
    private FileSystemFragment fileSystemFragment;
    private CurrentSongFragment songPanel;
    /**
     * Raw text of the latest "listplaylists" reply, merged into the MainFragment built from the
     * next "db" reply.
     */
    private String playlists;

    private SlidingUpPanelLayout slidingLayout;
    /**
     * True while the song panel is expanded; the back button and drawer clicks collapse the panel
     * when it is set.
     */
    public boolean songOpened = false;

    /**
     * directory is the path sent when adding to a playlist; the cur_ fields are copied into the
     * Intent for SongsListActivity when a "track" reply arrives.
     */
    public String directory, cur_title, cur_artist, cur_album;
    public boolean cur_playlist = false;
    /**
     * CUR_SCREEN holds the drawer position of the screen shown, 1 to 3; it is never set to the
     * settings position.
     */
    public Integer cur_type, CUR_SCREEN;
    /**
     * Selects the toast text after "playlistadd" (0, 1, 2) and whether the chooser offers the
     * current playlist (any value but 2).
     */
    public int type = 0;
    /**
     * Name of a playlist being created; sent with the clear request and appended to the playlists
     * list once that succeeds.
     */
    public String newPlaylist;

    /**
     * Set by the chooser when the current playlist was picked; the "playlistadd" reply then counts
     * as a success whatever its text is.
     */
    private boolean toCurPlaylist = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        // The radio name is read from this activity's private preferences and stored in the shared
        // status; it also stands in as the artist while the status has none.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        String radio = sharedPref.getString(getString(R.string.radio_name), null);
        Log.d("radio", "RADIO: " + radio);
        ((AmatiApp) getApplication()).status.setRadio(radio);
        if (((AmatiApp) getApplication()).status.getArtist() == null) {
            ((AmatiApp) getApplication()).status.setArtist(radio);
        }

        mLayout = (FrameLayout) findViewById(R.id.main_content);

        // A fresh start opens the player screen; after recreation the saved screen number is
        // restored.
        if (savedInstanceState == null) {
            CUR_SCREEN = 1;
        } else {
            CUR_SCREEN = savedInstanceState.getInt("cur_screen");
        }

        // On a fresh start this queues "listplaylists" twice (here and in setMainContent) and then
        // "db", so the queue matches the three requests in that order.
        lastResponse.add("listplaylists");
        mAPIHelper.getPlaylists();
        setMainContent(savedInstanceState);
        initDrawer();
        // If the library reports either call as a click, the listener ignores it because the
        // position equals CUR_SCREEN.
        mDrawer.setSelection(CUR_SCREEN.intValue());
        mDrawer.setSelectionAtPosition(CUR_SCREEN.intValue());
        // Runs last because it looks up the sliding layout and attaches the song panel fragment.
        setSlidingPanel(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status is fetched on every resume, so the song panel is refreshed after returning
        // from another activity.
        lastResponse.add("status");
        mAPIHelper.getStatus();
    }

    public void initDrawer() {
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .build();

        PrimaryDrawerItem player = new PrimaryDrawerItem().withName(R.string.drawer_item_player).withIcon(R.drawable.ic_headset_black_36dp);
        PrimaryDrawerItem radio = new PrimaryDrawerItem().withName(R.string.drawer_item_radio).withIcon(R.drawable.ic_radio_black_36dp);
        PrimaryDrawerItem filesystem = new PrimaryDrawerItem().withName(R.string.drawer_item_filesystem).withIcon(R.drawable.ic_library_music_black_36dp);
        PrimaryDrawerItem settings = new PrimaryDrawerItem().withName(R.string.drawer_item_settings);

        // Item positions follow the order added: 1 player, 2 radio, 3 file system, 4 the divider,
        // 5 settings.
        mDrawer = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .addDrawerItems(
                        player,
                        radio,
                        filesystem,
                        new DividerDrawerItem(),
                        settings
                ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        boolean result = true;
                        // Position 0 and the screen already shown are skipped, and true is
                        // returned for them; any other click returns false.
                        if (position > 0 && position != CUR_SCREEN.intValue()) {
                            Log.d("debug", "cur: " + CUR_SCREEN + ", pos: " + position);
                            switch (position) {
                                // The player screen needs both replies: "listplaylists" is queued
                                // first, so playlists is already updated when the "db" reply
                                // builds MainFragment.
                                case 1:
                                    CUR_SCREEN = position;
                                    lastResponse.add("listplaylists");
                                    mAPIHelper.getPlaylists();
                                    lastResponse.add("db");
                                    mAPIHelper.getDb();
                                    break;
                                case 2:
                                    CUR_SCREEN = position;
                                    lastResponse.add("radio");
                                    mAPIHelper.getRadio();
                                    break;
                                case 3:
                                    CUR_SCREEN = position;
                                    lastResponse.add("lsinfo");
                                    mAPIHelper.getFileSystem("");
                                    break;
                                // Settings opens a separate activity and leaves CUR_SCREEN
                                // unchanged, so the drawer still maps to the screen shown
                                // underneath.
                                case 5:
                                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                                    startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                            // Switching screens collapses an open song panel so the new content is
                            // visible.
                            if (songOpened) {
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                            result = false;
                        }

                        return result;
                    }
                })
                .build();
    }

    @Override
    public void onResponse(String response) {

        Log.d("response", "response: " + response);
        // The head of the queue names the request this reply answers; the local type shadows the
        // field, which is why the field is read as this.type further down.
        String type = lastResponse.poll();
        Log.d("response", "type: " + type);
        if (response != null) {

            switch (type) {

                // Playback commands are followed by a status request so the song panel shows the
                // new state; after onDestroy, mAPIHelper is null and the follow-up is skipped.
                case "play-pause": {
                    if (mAPIHelper != null) {
                        lastResponse.add("status");
                        mAPIHelper.getStatus();
                    }
                    break;
                }

                case "play-single": {
                    if (mAPIHelper != null) {
                        lastResponse.add("status");
                        mAPIHelper.getStatus();
                    }
                    break;
                }

                case "radio-add": {
                    break;
                }

                case "status": {
                    ((AmatiApp) getApplication()).status.setStatus(response);
                    if (songPanel != null) {
                        try {
                            songPanel.setCurrentState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The volume is only taken over when the status carries no error
                    try {
                        // getString also throws when the response is not a JSON object at all, and
                        // that case likewise takes over the volume.
                        new JSONObject(response).getString("error");
                    } catch (Exception e) {
                        oldVolume = ((AmatiApp) getApplication()).status.getVolume();
                    }
                    break;
                }

                case "playlistadd": {
                    Log.d("ADD_TO_PLAYLIST", "response: " + response);
                    // A reply counts as success when its text starts with a quoted OK; a type
                    // outside 0 to 2 shows no toast at all.
                    if (toCurPlaylist || response.startsWith("\"OK")) {
                        switch (this.type) {
                            case 0: {
                                showToast(getString(R.string.song_added));
                                break;
                            }
                            case 1: {
                                showToast(getString(R.string.songs_added));
                                break;
                            }
                            case 2: {
                                showToast(getString(R.string.radio_added));
                                break;
                            }
                        }
                    } else {
                        showToast(getString(R.string.songs_no_added));
                    }
                    break;
                }

                case "track": {
                    Log.d("debug", "artist: " + cur_artist);
                    Log.d("debug", "album: " + cur_album);
                    // The cur_ fields must be set by the caller before the track request is sent,
                    // since they are read only when its reply arrives.
                    Intent intent = new Intent(this, SongsListActivity.class);
                    intent.putExtra(getString(R.string.response), response);
                    intent.putExtra(getString(R.string.title), cur_title);
                    intent.putExtra(getString(R.string.artist), cur_artist);
                    intent.putExtra(getString(R.string.album), cur_album);
                    intent.putExtra(getString(R.string.type), cur_type);
                    Log.d("debug", "MainActivity: " + cur_playlist);
                    intent.putExtra(getString(R.string.playlist), cur_playlist);
                    ActivityCompat.startActivity(this, intent, activityOptions.toBundle());
                    break;
                }

                case "play": {
                    if (mAPIHelper != null) {
                        lastResponse.add("status");
                        mAPIHelper.getStatus();
                    }
                    break;
                }

                // Takes the Id of the first entry of the returned array and plays it; an empty
                // array throws, which is reported as no song in the directory. Chain: play reply,
                // then status request, then status reply.
                case "playlistdirectory": {

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Integer id = jsonObject.getInt("Id");
                        if (mAPIHelper != null) {
                            lastResponse.add("play");
                            mAPIHelper.playTrackId(id);
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.no_song_in_dir));
                        e.printStackTrace();
                    }
                    break;
                }

                // Same as above, but a failure is only logged and no toast is shown.
                case "playlistinfo": {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Integer id = jsonObject.getInt("Id");
                        if (mAPIHelper != null) {
                            lastResponse.add("play");
                            mAPIHelper.playTrackId(id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                // Creating a playlist is followed by clearing it; only a successful clear adds the
                // name to the list shown in the playlists tab.
                case "playlistcreate": {
                    if (mAPIHelper != null) {
                        lastResponse.add("playlistclear");
                        mAPIHelper.clearPlaylist(newPlaylist);
                    }
                    break;
                }

                case "playlistclear": {
                    if (response.startsWith("\"OK")) {
                        try {
                            JSONObject obj = new JSONObject();
                            Log.d("debug", "newPlaylist: " + newPlaylist);
                            obj.put("playlist", newPlaylist);
                            // Adds an object of the form {"playlist": name} to the same array the
                            // list adapter reads, then tells the adapter to redraw.
                            mainFragment.fragmentAdapter.playlistsFragment.mData.put(obj);
                            mainFragment.fragmentAdapter.playlistsFragment.mAdapter.notifyDataSetChanged();

                            showToast(getString(R.string.playlist_created));
                        } catch (Exception e) {
                            showToast(getString(R.string.playlist_not_created));
                            e.printStackTrace();
                        }
                    } else {
                        showToast(getString(R.string.playlist_not_created));
                    }
                    break;
                }

                case "lsinfo": {
                    // A reply that comes after this activity was destroyed (the device turned
                    // before it came) can no longer change its screen; it is dropped here and in
                    // the other cases that change the screen.
                    if (getSupportFragmentManager().isDestroyed()) break;
                    // Only the first reply creates the fragment; later "lsinfo" replies reuse the
                    // kept instance, and their response text is not passed to it.
                    if (fileSystemFragment == null) {
                        fileSystemFragment = FileSystemFragment.newInstance(response);
                    }

                    FragmentManager fm = getSupportFragmentManager();

                    // popBackStack is asynchronous, so the count stays the same during the loop
                    // and one pop is queued per child entry before the top-level screen replaces
                    // them.
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }
                    fm.beginTransaction().replace(R.id.main_content, fileSystemFragment, "currentFragment").commit();
                    break;
                }
                case "deep_filesystem": {
                    if (getSupportFragmentManager().isDestroyed()) break;
                    // Subdirectory listings go on the back stack so the back button returns to the
                    // parent listing.
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, FileSystemFragment.newInstance(response), "childFragment").addToBackStack("filesystemFragment").commit();
                    break;
                }

                case "listplaylists": {
                    // Only stored; it takes effect when the next "db" reply builds MainFragment.
                    playlists = response;
                    Log.d("debug", "playlists: " + playlists);
                    break;
                }

                // Same playlists request, but its reply opens the add-to-playlist chooser instead
                // of being stored.
                case "openlistplaylists": {
                    try {
                        showPlaylistChooser(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case "db": {
                    // The database response is used only while the player screen is still
                    // selected. A late response after switching screens, or after this activity was
                    // destroyed, is dropped.
                    if (CUR_SCREEN.intValue() == 1 && !getSupportFragmentManager().isDestroyed()) {
                        Log.d("Element", "update data");
                        Log.d("Element", "new data: " + response);
                        // A new fragment is built on every "db" reply, unlike the radio and file
                        // system screens, which keep their first instance.
                        mainFragment = MainFragment.newInstance(response, playlists);
                        FragmentManager fm = getSupportFragmentManager();

                        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                            fm.popBackStack();
                        }
                        fm.beginTransaction().replace(R.id.main_content, mainFragment, "currentFragment").commit();
                    }
                    break;
                }

                case "radio": {
                    if (getSupportFragmentManager().isDestroyed()) break;
                    if (radioFragment == null) {
                        // As with the file system screen, the fragment is built from the first
                        // reply only and reused afterwards.
                        radioFragment = RadioFragment.newInstance(response, 0);
                    }
                    FragmentManager fm = getSupportFragmentManager();

                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }

                    fm.beginTransaction().replace(R.id.main_content, radioFragment, "currentFragment").commit();
                    break;
                }

                case "radio_dir": {
                    if (getSupportFragmentManager().isDestroyed()) break;
                    // Directory views of the radio list are pushed on the back stack under their
                    // own names, so back returns to the list they were opened from; the second
                    // argument differs between these two cases.
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, RadioFragment.newInstance(response, 2), "childFragment").addToBackStack("internetRadioFragment").commit();
                    break;
                }

                case "radio_dir_user": {
                    if (getSupportFragmentManager().isDestroyed()) break;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, RadioFragment.newInstance(response, 1), "childFragment").addToBackStack("userFragment").commit();
                    break;
                }
            }
        } else {
            // A null reply is treated as a lost connection: a toast is shown and this activity
            // closes.
            showToast(getString(R.string.no_response));
            finish();
        }

    }

    public void setSlidingPanel(Bundle savedInstanceState) {
        // The song panel is attached only when the layout holds a sliding_panel container; after
        // recreation the instance saved under "mSongPanel" is taken back.
        if (findViewById(R.id.sliding_panel) != null) {
            if (savedInstanceState == null) {
                songPanel = CurrentSongFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.sliding_panel, songPanel).commit();
            } else {
                songPanel = (CurrentSongFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mSongPanel");
            }
        }

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // Each state change updates songOpened and points mLayout at the area now in front,
        // main_content when collapsed or sliding_panel when expanded, before the fragment is told
        // of the change.
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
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
            public void onPanelExpanded(View panel) {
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
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
    }

    public void setMainContent(Bundle savedInstanceState) {
        Log.d("debug", "setMainContent()");
        // A fresh start requests the data for the player screen; after recreation only the
        // fragment of the saved screen is fetched back under "currentFragment", and it stays null
        // if none was stored.
        if (findViewById(R.id.main_content) != null) {
            Log.d("debug", "Main Content != null");
            if (savedInstanceState == null) {
                Log.d("debug", "first start");
                lastResponse.add("listplaylists");
                mAPIHelper.getPlaylists();
                lastResponse.add("db");
                mAPIHelper.getDb();
            } else {
                // Reads the same value onCreate has already put in CUR_SCREEN.
                CUR_SCREEN = savedInstanceState.getInt("cur_screen");
                switch (CUR_SCREEN) {
                    case 1: {
                        mainFragment = (MainFragment) getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
                        break;
                    }
                    case 2: {
                        radioFragment = (RadioFragment) getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
                        break;
                    }
                    case 3: {
                        fileSystemFragment = (FileSystemFragment) getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the screen number is in the bundle together with the fragment
        // state.
        outState.putInt("cur_screen", CUR_SCREEN);
        super.onSaveInstanceState(outState);

        // putFragment needs the fragment to be attached to this manager. A screen picked in the
        // drawer has no fragment of its own until its first reply, so it is saved only when the
        // manager holds it.
        getSupportFragmentManager().putFragment(outState, "mSongPanel", songPanel);

        // Only the fragment of the current screen is stored, under the one key "currentFragment"
        // that setMainContent reads back for that screen.
        switch (CUR_SCREEN) {
            case 1: {
                if (mainFragment != null && mainFragment.getFragmentManager() != null)
                    getSupportFragmentManager().putFragment(outState, "currentFragment", mainFragment);
                break;
            }
            case 2: {
                if (radioFragment != null && radioFragment.getFragmentManager() != null)
                    getSupportFragmentManager().putFragment(outState, "currentFragment", radioFragment);
                break;
            }
            case 3: {
                if (fileSystemFragment != null && fileSystemFragment.getFragmentManager() != null)
                    getSupportFragmentManager().putFragment(outState, "currentFragment", fileSystemFragment);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then collapses the song panel, and only otherwise leaves
        // the screen.
        if (mDrawer != null && mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
        } else if (songOpened) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // MainFragment shows a menu icon as the home indicator, so the home button opens the
            // drawer here instead of going up.
            case android.R.id.home:
                mDrawer.openDrawer();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    public void showPlaylistChooser(String response) throws Exception {
        String names[];
        JSONArray playlistArray = new JSONArray(response);
        // Unless type is 2, slot 0 is the current playlist and the saved playlists follow.
        // Example: playlists "a" and "b" with type 0 give [current, a, b]; picking index 2 adds
        // directory to "b", picking 0 adds it to the current playlist. With type 2 the list is
        // just [a, b].
        if (type != 2) {
            // First entry stands for the current playlist
            names = new String[playlistArray.length() + 1];
            names[0] = getString(R.string.current_playlist);
            for (int i = 0; i < playlistArray.length(); i++) {
                JSONObject item = playlistArray.getJSONObject(i);
                names[i + 1] = item.getString("playlist");
            }
        } else {
            names = new String[playlistArray.length()];
            for (int i = 0; i < playlistArray.length(); i++) {
                JSONObject item = playlistArray.getJSONObject(i);
                names[i] = item.getString("playlist");
            }
        }

        // A final copy so the anonymous callback can map the chosen index back to a name.
        final String list[] = names;
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(R.string.title_dialog)
                .titleColorRes(R.color.mPrimary)
                .itemsGravity(GravityEnum.START)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The index is shifted by the current-playlist entry only when that entry
                        // exists, so list[which] always names the playlist that was tapped.
                        if ((type != 2 && which == 0)) {
                            toCurPlaylist = true;
                            lastResponse.add("playlistadd");
                            mAPIHelper.addToPlaylist("filesystem", directory);
                        } else {
                            toCurPlaylist = false;
                            Log.d("debug", "playlist: " + list[which] + "\n" +
                                    "file: " + directory);
                            lastResponse.add("playlistadd");
                            mAPIHelper.addTrackToPlaylist(list[which], directory);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the helper gone, late replies skip every follow-up request guarded by a null check
        // in onResponse.
        mAPIHelper = null;
    }
}
