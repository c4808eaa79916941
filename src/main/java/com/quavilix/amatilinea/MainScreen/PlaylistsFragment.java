/*
 * Shows the user's playlists as a one-column list and starts requests through the hosting
 * MainActivity. newInstance stores a raw JSON string in the arguments, onCreate parses its
 * "playlists" array into mData, and onCreateView gives that array to an ElementsAdapter and wires
 * the add button and item clicks. Neither handler returns data directly: each writes fields on the
 * activity, such as titles, flags and a tag in lastResponse, and then calls its mAPIHelper, so the
 * host must be a MainActivity. The open flag blocks repeat item clicks until onResume clears it.
 */
package com.quavilix.amatilinea.MainScreen;

import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quavilix.amatilinea.AmatiActivity;
import com.quavilix.amatilinea.R;
import com.melnykov.fab.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistsFragment extends Fragment
{
    private static final String ARG_DATA = "data";
    /**
     * Parsed "playlists" array; stays null when no arguments were given or the JSON could not be
     * read.
     */
    public JSONArray mData;

    /**
     * True once an item click has sent a request; onResume resets it so clicks work again after
     * returning to this screen.
     */
    private Boolean open = false;
    private FloatingActionButton actionButton;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    public ElementsAdapter mAdapter;

    /**
     * Keeps the response string in the arguments bundle, so onCreate can read it again when
     * Android recreates the fragment.
     */
    public static PlaylistsFragment newInstance(String data)
    {
        Log.d("FRAGMENT", "PlaylistsFragment newInstance(). data: " + data);
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    public PlaylistsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            String response = getArguments().getString(ARG_DATA);
            // Any parse failure, including a null string or a missing "playlists" key, is only
            // logged and leaves mData null.
            try
            {
                mData = (new JSONObject(response)).getJSONArray("playlists");
            } catch (Exception e)
            {
                Log.e("response", "Wrong response!");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.elements_list);
        actionButton = (FloatingActionButton) view.findViewById(R.id.fab);

        // Ties the button to the list's scrolling, so both views must already be found at this
        // point.
        actionButton.attachToRecyclerView(mRecyclerView);

        // One span in the vertical direction makes the staggered grid act as a plain list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        mAdapter = new ElementsAdapter(mData, getActivity(), 0);

        mRecyclerView.setAdapter(mAdapter);

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for a name. On confirm it stores the "playlistcreate" tag and the new name
                // on the activity before calling createPlaylist, so the activity holds both once
                // the request is issued.
                new MaterialDialog.Builder(getActivity())
                        .theme(Theme.LIGHT)
                        .title(R.string.title_choose_name)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.input_hint, R.string.input_pref, new MaterialDialog.InputCallback()
                        {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence charSequence)
                            {
                                ((MainActivity) getActivity()).lastResponse.add("playlistcreate");

                                ((MainActivity) getActivity()).newPlaylist = charSequence.toString();

                                ((MainActivity) getActivity()).mAPIHelper.createPlaylist(charSequence.toString());
                            }
                        }).positiveText(R.string.positive_btn).positiveColorRes(R.color.mPrimary)
                        .show();
            }
        });

        //Listeners
        mAdapter.setOnItemClickListener(onItemClickListener);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        open = false;
        Log.d("FRAGMENT", "PlaylistsFragment onResume()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("FRAGMENT", "PlaylistsFragment onDestroy()");
    }

    //Listeners
    ElementsAdapter.OnItemClickListener onItemClickListener = new ElementsAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View v, int position)
        {
            try
            {
                // While a request is pending, further clicks only show a please-wait toast.
                if (!open)
                {
                    String cur_title;
                    // Position 0 is the current-playlist row, and later rows map to mData shifted
                    // by one, e.g. position 3 reads mData[2].
                    if (position > 0)
                    {
                        cur_title = mData.getJSONObject(position - 1).getString("playlist");
                        ((MainActivity) getActivity()).cur_playlist = false;
                    } else
                    {
                        ((MainActivity) getActivity()).cur_playlist = true;
                        cur_title = "Current Playlist";
                    }

                    // Pairs the clicked row's picture with the transition name "tHolder" for a
                    // shared-element animation that is stored on the activity.
                    Pair<View, String> holderPair = Pair.create((ImageView) v.findViewById(R.id.element_pic), "tHolder");

                    ((MainActivity) getActivity()).activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holderPair);

                    ((MainActivity) getActivity()).cur_title = cur_title;
                    ((MainActivity) getActivity()).cur_type = 0;

                    ((MainActivity) getActivity()).lastResponse.add("track");
                    // The "track" tag is pushed before either request. Position 0 asks for the
                    // current queue, and any other row asks by the title read above.
                    if (position == 0)
                    {
                        ((MainActivity) getActivity()).mAPIHelper.getCurrentPlaylist();
                    } else
                    {
                        ((MainActivity) getActivity()).mAPIHelper.getPlaylist(cur_title);
                    }
                    // Set only after the request is sent. If anything above throws, open stays
                    // false and the row can be clicked again.
                    open = true;
                } else
                {
                    ((AmatiActivity) getActivity()).showToast(getString(R.string.please_wait));
                }
            } catch(Exception e)
            {
                // Catches JSON errors for a bad position and a host that is not a MainActivity;
                // the click is then dropped.
                e.printStackTrace();
            }
        }
    };
}
