/*
 * Hosts the file-system listing screen. The raw server response travels through the fragment
 * arguments, is parsed into a JSONArray in onCreate, and is shown through a FileSystemAdapter in a
 * single-column list. onCreateView also installs the fragment's toolbar as the activity's action
 * bar. Row taps come back to mOnItemClick, which turns them into MainActivity requests by key: a
 * directory is browsed deeper, a playlist opens its tracks, and a file is played, each after
 * pushing a tag onto lastResponse.
 */
package com.quavilix.amatilinea.FileSystemScreen;

import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileSystemFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the unparsed response string.
     */
    private static String argData = "data";

    // RecyclerView & LayoutManager & Adapter
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    public FileSystemAdapter mAdapter;

    private JSONArray mData;

    /**
     * The response is kept unparsed in the arguments, so a recreated fragment parses it again in
     * onCreate.
     */
    public static FileSystemFragment newInstance(String response) {
        Log.d("FRAGMENT", "FileSystemFragment newInstance()");
        FileSystemFragment fragment = new FileSystemFragment();
        Bundle args = new Bundle();
        args.putString(argData, response);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String response = getArguments().getString(argData);
            // On malformed JSON, mData stays null; the empty text is then shown and the adapter
            // reports zero rows.
            try {
                mData = new JSONArray(response);
            } catch (Exception e) {
                Log.e("response", "Wrong response!");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filesystem, container, false);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar ab = ((MainActivity) getActivity()).getSupportActionBar();

        if (ab != null) {
            ab.setElevation(0);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            ab.setHomeButtonEnabled(true);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.elements_list);
        // use a staggered grid layout manager
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        // The empty message is only switched to visible here and never hidden again in this class.
        if (mData == null || mData.length() == 0) {
            view.findViewById(R.id.empty_txt).setVisibility(View.VISIBLE);
        }

        // The activity serves as the adapter's context, which its menu actions cast to
        // MainActivity.
        mAdapter = new FileSystemAdapter(mData, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new FileSystemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mOnItemClick(view, position);
            }
        });

        return view;
    }


    /**
     * Uses the same key priority as the adapter's labels, directory then playlist then file. An
     * element with none of these keys does nothing.
     */
    private void mOnItemClick(View v, int position) {
        JSONObject element = mData.optJSONObject(position);
        String name = element.optString("directory", null);
        if (name != null) {
            // Directory was selected, get deeper
            ((MainActivity) getActivity()).lastResponse.add("deep_filesystem");
            ((MainActivity) getActivity()).mAPIHelper.getFileSystem(name);
        } else {
            // its "playlist", show tracks
            name = element.optString("playlist", null);
            if (name != null) {
                // The row's element_pic is paired with the "tHolder" transition name. The
                // resulting options, the title and type 0 are stored on the activity before the
                // playlist is requested.
                Pair<View, String> holderPair = Pair.create((ImageView) v.findViewById(R.id.element_pic), "tHolder");

                ((MainActivity) getActivity()).activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holderPair);
                ((MainActivity) getActivity()).cur_title = name;
                ((MainActivity) getActivity()).cur_type = 0;
                ((MainActivity) getActivity()).lastResponse.add("track");
                ((MainActivity) getActivity()).mAPIHelper.getPlaylist(name);
            } else {
                // this is "file", just play it
                name = element.optString("file", null);
                if (name != null) {
                    ((MainActivity) getActivity()).lastResponse.add("play-single");
                    ((MainActivity) getActivity()).mAPIHelper.playTrack(name);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FRAGMENT", "FileSystemFragment onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FRAGMENT", "FileSystemFragment onDestroy()");
    }

}
