package com.quavilix.amatilinea.MainScreen;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilix.amatilinea.AmatiStartActivity;
import com.quavilix.amatilinea.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player screen. It shows a tabbed pager built from the database response, with the playlists list
 * merged in.
 */
public class MainFragment extends Fragment {

    private static final String ARG_DATA = "data1";

    private String mData;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public AdapterMainFragments fragmentAdapter;


    public Toolbar mToolbar;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param data      database response as JSON object.
     * @param playlists playlists response as JSON array.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String data, String playlists) {
        // If the database string fails to parse, the arguments hold no data and mData stays null.
        // If only the playlists string fails, the data is kept without a "playlists" key.
        MainFragment fragment = new MainFragment();
        Log.d("FRAGMENT", "MainFragment newInstance()");
        Bundle args = new Bundle();
        try {
            JSONObject temp = new JSONObject(data);
            // Any "playlists" key from the database response is replaced by the separately fetched
            // playlists array.
            temp.remove("playlists");
            args.putString(ARG_DATA, temp.toString());
            temp.put("playlists", new JSONArray(playlists));
            args.putString(ARG_DATA, temp.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("debug", "mainFragment onCreate()");
        if (getArguments() != null) {
            mData = getArguments().getString(ARG_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("debug", "mainFragment onCreateView()");
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(mToolbar);

        // The host activity must be castable to both MainActivity and AmatiStartActivity, since
        // both casts are made here.
        ActionBar ab = ((AmatiStartActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0);
            ab.setDisplayHomeAsUpEnabled(true);
            // The home button shows a menu icon. MainActivity opens the drawer when it is pressed.
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            ab.setHomeButtonEnabled(true);

        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        fragmentAdapter = new AdapterMainFragments(getChildFragmentManager(), getActivity(), mData);
        viewPager.setAdapter(fragmentAdapter);
        Log.d("debug", "tabLayout: " + tabLayout);

        if (ViewCompat.isLaidOut(tabLayout)) {
            Log.d("tab", "here 1");
            tabLayout.setupWithViewPager(viewPager);
        } else {
            Log.d("tab", "here 2");
            // Tabs can only be set up once the layout has been laid out
            tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    // The setup is posted to run after the current layout pass. The listener
                    // removes itself so setup happens only once.
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setupWithViewPager(viewPager);
                        }
                    });
                    tabLayout.removeOnLayoutChangeListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FRAGMENT", "MainFragment onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FRAGMENT", "MainFragment onDestroy()");
    }

}
