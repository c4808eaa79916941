/*
 * Displays one level of radio browsing from a JSON response string passed through newInstance,
 * where the type picks how entries are read and what a tap does. onCreate parses the arguments,
 * and onCreateView sets up the toolbar, a single-column list and a RadioAdapter in the same mode.
 * A tap on a type 0 row opens a directory, while a tap on a type 1 or 2 row plays a station,
 * records its title in the app status and saves the title in activity preferences. Every request
 * first queues a tag in MainActivity.lastResponse and then calls mAPIHelper. Only type 0 shows the
 * floating button, which opens a dialog for adding a station.
 */
package com.quavilix.amatilinea.RadioScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quavilix.amatilinea.AmatiApp;
import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.R;
import com.melnykov.fab.FloatingActionButton;

import org.json.JSONArray;

public class RadioFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static String argData = "data";
    private static String argType = "type";

    public RadioAdapter mAdapter;
    private JSONArray mData;
    public Integer mType;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private FloatingActionButton actionButton;

    public RadioFragment() {}

    /**
     * The response stays a string in the arguments and is parsed in onCreate; type 0 lists
     * directories, and types 1 and 2 list stations as objects and as arrays respectively.
     */
    public static RadioFragment newInstance(String response, Integer type) {
        Log.d("FRAGMENT", "RadioFragment newInstance()" + response);
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putString(argData, response);
        args.putInt(argType, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String response = getArguments().getString(argData);
            try {
                // If parsing fails, mData stays null and the adapter shows an empty list.
                mData = new JSONArray(response);
            } catch (Exception e) {
                Log.e("response", "Wrong response!");
            }
            // mType must be set here, because onCreateView unboxes it in mType == 0, so a fragment
            // created without arguments fails there.
            mType = getArguments().getInt(argType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);

        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return it; the cast requires the host to be a MainActivity.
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
        // One span, vertical: a single-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        actionButton = (FloatingActionButton) view.findViewById(R.id.fab1);
        // Only type 0 offers adding a station; the other types hide the button with INVISIBLE, so
        // it still takes up layout space.
        if (mType == 0) {
            actionButton.attachToRecyclerView(mRecyclerView);
            initActionButton();
        } else {
            actionButton.setVisibility(View.INVISIBLE);
        }
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        // The activity is passed as the context because the adapter's popup casts it to
        // MainActivity and AmatiActivity.
        mAdapter = new RadioAdapter(getActivity(), mData, mType);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new RadioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (mType) {
                    case 0:
                        try {
                            // Index 0 is the directory name, and the tag queued before the request
                            // marks the "user" folder apart from the others.
                            String name = mData.getJSONArray(position).getString(0);
                            if (name.equals("user")) { // folder with user defined radio stations
                                ((MainActivity) getActivity()).lastResponse.add("radio_dir_user");
                            } else {
                                ((MainActivity) getActivity()).lastResponse.add("radio_dir");
                            }
                            ((MainActivity) getActivity()).mAPIHelper.getRadioDirectory(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        try {
                            // Type 1 entries are objects: Url is played, and Title goes to the app
                            // status and to preferences.
                            String file = mData.getJSONObject(position).getString("Url");
                            ((MainActivity) getActivity()).lastResponse.add("play-single");
                            ((MainActivity) getActivity()).mAPIHelper.playRadio(file);
                            ((AmatiApp) getActivity().getApplication()).status.setRadio(mData.getJSONObject(position).getString("Title"));
                            // Preferences are private to this activity and keyed by the radio_name
                            // string resource; apply writes in the background.
                            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString(getString(R.string.radio_name), mData.getJSONObject(position).getString("Title"));
                            editor.apply();
                        } catch (Exception e) {
                            // Steps that ran before an exception stay done, so playback may start
                            // without the title being saved.
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        try {
                            // Type 2 entries are arrays holding the URL to play at index 1 and the
                            // title to show and save at index 0.
                            String file = mData.getJSONArray(position).getString(1);
                            ((MainActivity) getActivity()).lastResponse.add("play-single");
                            ((MainActivity) getActivity()).mAPIHelper.playRadio(file);
                            ((AmatiApp) getActivity().getApplication()).status.setRadio(mData.getJSONArray(position).getString(0));
                            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString(getString(R.string.radio_name), mData.getJSONArray(position).getString(0));
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        return view;
    }

    private void initActionButton() {
        // The dialog layout and its two EditTexts are inflated once, here, and the same views back
        // every dialog the button opens.
        View inputLayout = View.inflate(getActivity(), R.layout.dialog_new_radiostation, null);
        final EditText
                fmTitle = (EditText) inputLayout.findViewById(R.id.fm_title),
                fmURL = (EditText) inputLayout.findViewById(R.id.fm_url);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read only when the positive button is pressed, so empty fields
                // send empty strings to addRadioStation.
                new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .title(R.string.title_fm)
                    .customView(inputLayout, false)
                    .positiveText(R.string.positive_btn)
                    .positiveColorRes(R.color.mPrimary)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // As with the other calls on this screen, the radio-add tag is queued
                            // before the request is sent.
                            super.onPositive(dialog);
                            ((MainActivity) getActivity()).lastResponse.add("radio-add");
                            ((MainActivity) getActivity()).mAPIHelper.addRadioStation(
                                    fmTitle.getText().toString(),
                                    fmURL.getText().toString());
                        }
                    })
                    .show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FRAGMENT", "RadioFragment onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FRAGMENT", "RadioFragment onDestroy()");
    }
}
