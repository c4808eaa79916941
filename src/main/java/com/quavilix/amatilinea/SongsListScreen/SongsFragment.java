/*
 * Shows a JSON string of songs as a list through SongsAdapter. newInstance packs the data, a
 * numeric type code and the list name into the fragment arguments. onCreate maps the code to a
 * type word and parses the data, and onCreateView builds the adapter and wires up the row-click
 * listener. A row tap sends tagged requests through the host SongsListActivity, and that
 * activity's onResponse finishes the work by playing the song at the stored position.
 */
package com.quavilix.amatilinea.SongsListScreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilix.amatilinea.R;

import org.json.JSONArray;

public class SongsFragment extends Fragment {
    private static final String ARG_DATA = "data";
    private static final String ARG_TYPE = "type";
    private static final String ARG_NAME = "name";
    
    private JSONArray mData;
    private SongsAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView songsList;
    private String type;
    private String title;
    
    /**
     * The host activity must be a SongsListActivity, because onCreateView and the click listener
     * cast to it.
     */
    public static SongsFragment newInstance(String data, int type, String name) {
        SongsFragment fragment = new SongsFragment();
        Log.d("debug", "SongsFragment newInstance()" + data);
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("debug", "SongsFragment onCreate()");
        
        if (getArguments() != null) {
            String songs = getArguments().getString(ARG_DATA);
            // Codes 0 to 3 map to playlist, genre, artist and album. Any other code leaves type
            // null.
            switch (getArguments().getInt(ARG_TYPE, -1)) {
                case 0:
                    type = "playlist";
                    break;
                case 1:
                    type = "genre";
                    break;
                case 2:
                    type = "artist";
                    break;
                case 3:
                    type = "album";
                    break;
            }
            title = getArguments().getString(ARG_NAME);
            try {
                Log.d("debug", "songs: " + songs);
                // A parse failure is logged, and the list is shown empty.
                mData = new JSONArray(songs);
            } catch (Exception e){
                Log.e("response", "Wrong songs!");
                mData = new JSONArray();
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("debug", "SongsFragment onCreateView()");
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        
        songsList = (RecyclerView) view.findViewById(R.id.songs_list);
    
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        songsList.setLayoutManager(mLinearLayoutManager);
        // The adapter receives the activity's songsNum label so it can rewrite the count after
        // removals.
        mAdapter = new SongsAdapter(mData, getActivity(), type, title, ((SongsListActivity) getActivity()).songsNum);
        
        
        // An empty list, including one that failed to parse, reveals the empty_txt placeholder.
        if (mData.length() == 0){
            TextView tv = (TextView) view.findViewById(R.id.empty_txt);
            tv.setVisibility(View.VISIBLE);
        }
        
        songsList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(onItemClickListener);
        return view;
    }
    
    SongsAdapter.OnItemClickListener onItemClickListener = new SongsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Log.d("debug", "click " + position);
            try {
                // Songs in the current playlist are already queued, so only playlistinfo is
                // fetched. The activity then looks up the Id at curPosition and plays it.
                if (type.equals("playlist") && title.equals(getString(R.string.current_playlist))) {
                    ((SongsListActivity)getActivity()).curPosition = position;
                    ((SongsListActivity)getActivity()).lastResponse.add("playlistinfo");
                    ((SongsListActivity)getActivity()).mAPIHelper.getCurrentPlaylist();
                } else {
                    // An entry with a Title is a track. The whole list (type plus title) replaces
                    // the current playlist, and curPosition then picks the tapped song from the
                    // new queue. The tags are added in the same order as the requests so the
                    // replies match them. An entry without a Title is played as radio by its file.
                    if (mData.getJSONObject(position).optString("Title", null) != null) {
                        ((SongsListActivity) getActivity()).lastResponse.add("clear");
                        ((SongsListActivity) getActivity()).mAPIHelper.clearCurrentPlaylist();
                        ((SongsListActivity) getActivity()).lastResponse.add("add");
                        ((SongsListActivity) getActivity()).mAPIHelper.addToPlaylist(type, title);
                        ((SongsListActivity) getActivity()).curPosition = position;
                        ((SongsListActivity) getActivity()).lastResponse.add("playlistinfo");
                        ((SongsListActivity) getActivity()).mAPIHelper.getCurrentPlaylist();
                    } else {
                        ((SongsListActivity) getActivity()).lastResponse.add("radio");
                        ((SongsListActivity)getActivity()).mAPIHelper.playRadio(mData.getJSONObject(position).optString("file", null));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("debug", "SongsFragment onDestroy()");
    }
}
