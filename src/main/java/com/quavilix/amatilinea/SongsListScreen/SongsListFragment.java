/*
 * Shows one list of songs, given as a JSON array string in the fragment arguments, under a header
 * whose title and image depend on the integer type. When the playlist flag is set, onCreateView
 * first drops bare stream entries and keeps the filtered JSON in mData. It then writes the song
 * count into a TextView it hands to the hosting SongsListActivity, and embeds a SongsFragment
 * child built from mData. Arguments must be set through newInstance before onCreate reads them,
 * and onCreateView relies on the fields onCreate fills.
 */
package com.quavilix.amatilinea.SongsListScreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilix.amatilinea.R;
import com.quavilix.amatilinea.Utils.LastFmAPIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsListFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_DATA = "data";
    private static final String ARG_ARTIST = "artist";
    private static final String ARG_ALBUM = "album";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TYPE = "type";
    private static final String ARG_PLAYLIST = "playlist";

    private String mData;
    private String artist;
    private String title;
    private Integer type;
    private Boolean curPlaylist;

    private LastFmAPIHelper lastFmAPIHelper;
    public SongsFragment mFragment;

    /**
     * type and cur are unboxed by putInt and putBoolean, so passing null for either throws
     * NullPointerException here.
     */
    public static SongsListFragment newInstance(String response, String artist, String album, String title, Integer type, Boolean cur) {
        SongsListFragment fragment = new SongsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, response);
        args.putString(ARG_ARTIST, artist);
        args.putString(ARG_ALBUM, album);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_PLAYLIST, cur);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("debug", "SongsList onCreate()");
        if (getArguments() != null) {
            mData = getArguments().getString(ARG_DATA);
            artist = getArguments().getString(ARG_ARTIST);
            title = getArguments().getString(ARG_TITLE);
            type = getArguments().getInt(ARG_TYPE);
            curPlaylist = getArguments().getBoolean(ARG_PLAYLIST);
        }
        // The helper is built once per fragment and used only in onCreateView to load the header
        // image.
        lastFmAPIHelper = new LastFmAPIHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("debug", "SongsList onCreateView()");
        View view = inflater.inflate(R.layout.fragment_songs_list, container, false);
        TextView listTitle = (TextView) view.findViewById(R.id.list_title);
        listTitle.setText(title);
        Log.d("debug", "title: " + title);
        ((SongsListActivity)getActivity()).songsNum = (TextView) view.findViewById(R.id.songs_num);
        JSONArray songs = null;
        try {
            songs = new JSONArray(mData);
            Log.d("debug", "SongListFragment: " + curPlaylist);
            if (curPlaylist) {
                // drop stream entries that have neither a title nor a name
                for (int i = 0; i < songs.length();) {
                    // The index advances only when an element is kept, because remove returns a
                    // new array with later elements shifted down. Example: [A, stream, B] at i = 1
                    // becomes [A, B], and i stays 1 so B is checked next.
                    JSONObject elem = songs.optJSONObject(i);
                    String songTitle = elem.optString("Title", null);
                    String streamName = elem.optString("Name", null);
                    String file = elem.optString("file", null);
                    // An entry is dropped only when, besides lacking both keys, it has a file
                    // value starting with "http"; untitled local files stay.
                    if (songTitle == null && streamName == null && file != null && file.startsWith("http")) {
                        songs = remove(i, songs);
                    } else {
                        i++;
                    }
                }
                // mData is replaced so the child SongsFragment receives the filtered list, not the
                // original.
                mData = songs.toString();
            }
            // A length of 1 gives "1 song"; any other length, including 0, gives "N songs".
            if (songs.length() == 1) {
                ((SongsListActivity) getActivity()).songsNum.setText("1 song");
            } else ((SongsListActivity) getActivity()).songsNum.setText(songs.length() + " songs");
        } catch (Exception e) {
            // A parse failure leaves songs null and the count text unset; the header and child
            // fragment are still set up below.
            e.printStackTrace();
        }
        ImageView headerImage = (ImageView) view.findViewById(R.id.header_image);
        // Type 2 retitles the list with the artist and shows artist art, type 3 shows album art
        // for artist and title, and any other type uses the first song's artist.
        switch (type) {
            case 2:
                listTitle.setText(artist);
                lastFmAPIHelper.setBigUrlForArtist(headerImage, artist);
                break;
            case 3:
                lastFmAPIHelper.setBigUrlForAlbum(headerImage, artist, title);
                break;
            default:
                try {
                    // An empty array throws JSONException and a failed parse leaves songs null,
                    // raising NullPointerException; both are caught and the header image is left
                    // unset.
                    lastFmAPIHelper.setBigUrlForArtist(headerImage, songs.getJSONObject(0).getString("Artist"));
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        if (view.findViewById(R.id.songs_fragment) != null) {
            // On recreation the child fragment manager restores the earlier SongsFragment, so
            // adding another here would stack a duplicate.
            if (savedInstanceState == null) {
                Log.d("SongsListFragment", "new Instance of SongsFragment");
                mFragment = SongsFragment.newInstance(mData, type, title);
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.songs_fragment, mFragment)
                        .commit();
            } else {
                Log.d("SongsListFragment", "savedInstanceState != null");
            }
        }
        return view;
    }

    /**
     * Builds and returns a new array without position idx; the passed array itself is not changed.
     * Entries that are not JSON objects are dropped on the way through asList.
     */
    public JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }
        return ja;
    }
    public List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            // optJSONObject yields null for entries that are not objects, so strings, numbers or
            // nulls in the array are skipped.
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("debug", "SongsList onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the child reference so it is not held past this fragment's lifetime.
        mFragment = null;
        Log.d("debug", "SongsList onDestroy()");
    }
}
