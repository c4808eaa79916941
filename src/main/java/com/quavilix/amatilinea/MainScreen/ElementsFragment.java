/*
 * Shows one category of items (playlists, genres, artists or albums) taken from a JSON response
 * string in a RecyclerView grid, and starts a detail request when an item is tapped. The position
 * argument picks the JSON array, the layout file and the column counts. A tap copies the item's
 * title and a shared-element transition into fields of the host MainActivity and calls its API
 * helper. The open flag blocks further taps until the fragment resumes again.
 */
package com.quavilix.amatilinea.MainScreen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavilix.amatilinea.AmatiActivity;
import com.quavilix.amatilinea.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementsFragment extends Fragment {

    private static final String ARG_DATA = "data";
    private static final String ARG_POSITION = "position";

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private ElementsAdapter mAdapter;
    /**
     * Stays null if there are no arguments, if parsing fails, or if the type is outside 0 to 3;
     * the adapter then receives null.
     */
    private JSONArray mData;
    private int type;
    /**
     * Set after a tap starts a request and cleared in onResume, so taps made before the user comes
     * back only show a wait toast.
     */
    private Boolean open = false;

    public ElementsFragment() {
    }
    /**
     * The raw response string is stored as is; the position also serves as the category type used
     * everywhere else.
     */
    public static ElementsFragment newInstance(String data, int position) {
        Log.d("FRAGMENT", "ElementsFragment newInstance()" + position);
        ElementsFragment fragment = new ElementsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String response = getArguments().getString(ARG_DATA);
            type = getArguments().getInt(ARG_POSITION);

            Log.d("debug", "ElementsFragment onCreate() " + type);

            try {
                // Any parse error, including a missing category key, is caught below and only
                // logged, leaving mData unset.
                JSONObject data = new JSONObject(response);

                // Category mapping: 0 playlists, 1 genres, 2 artists, 3 albums; any other value
                // leaves mData null.
                switch (type) {
                    case 0:mData = data.getJSONArray("playlists");break;
                    case 1:mData = data.getJSONArray("genres");break;
                    case 2:mData = data.getJSONArray("artists");break;
                    case 3:mData = data.getJSONArray("albums");break;
                }

            } catch (Exception e) {
                Log.e("response", "Wrong response!");
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Genres use the card layout; every other type uses the grid layout.
        if (type == 1)
            view = inflater.inflate(R.layout.fragment_elements_card, container, false);
        else
            view = inflater.inflate(R.layout.fragment_elements_grid, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.elements_list);

        // Column counts: in portrait, albums get 2 columns and the rest 1; otherwise albums get 3,
        // artists 2 and the rest 1.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (type == 3)
                mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            else
                mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        } else {

            if (type == 3)
                mStaggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            else if (type == 2)
                mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            else
                mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        }

        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        mAdapter = new ElementsAdapter(mData, getActivity(), type);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(onItemClickListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        open = false;
        Log.d("FRAGMENT", "ElementsFragment onResume()" + type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FRAGMENT", "ElementsFragment onDestroy()" + type);
    }

    ElementsAdapter.OnItemClickListener onItemClickListener = new ElementsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {

            try {

                // The first tap goes through; later taps are refused until onResume resets the
                // flag.
                if (!open) {

                    String title = mData.getJSONObject(position).getString("Title");

                    // The tapped item's picture becomes the shared element under the name
                    // "tHolder"; the options are left on the activity, which uses them when it
                    // opens the next screen.
                    Pair<View, String> holderPair = Pair.create(((ImageView) v.findViewById(R.id.element_pic)), "tHolder");
                    ((MainActivity) getActivity()).activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holderPair);
                    ((MainActivity) getActivity()).cur_title = title;
                    ((MainActivity) getActivity()).cur_type = type;

                    ((MainActivity) getActivity()).lastResponse.add("track");

                    // Type 0 (playlists) sends no request here but still sets the activity fields,
                    // pushes "track" and marks the fragment open.
                    switch (type) {
                        case 1:
                        {
                            ((MainActivity) getActivity()).mAPIHelper.getGenre(title);
                            break;
                        }
                        case 2:
                        {
                            ((MainActivity) getActivity()).mAPIHelper.getArtist(title);
                            ((MainActivity) getActivity()).cur_artist = title;
                            break;
                        }
                        case 3:
                        {
                            ((MainActivity) getActivity()).mAPIHelper.getAlbum(title);
                            ((MainActivity) getActivity()).cur_album = title;
                            ((MainActivity) getActivity()).cur_artist = mData.getJSONObject(position).getString("Artist");
                            break;
                        }
                    }

                    open = true;

                }
                else {
                    ((AmatiActivity) getActivity()).showToast(getString(R.string.please_wait));
                }

            } catch (Exception e) {
                // An exception, such as a missing "Title" or a null mData, is printed only; if it
                // happens before open is set, the next tap can try again.
                e.printStackTrace();
            }

        }
    };
}
