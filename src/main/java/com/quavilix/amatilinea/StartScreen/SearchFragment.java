/*
 * Finds devices on the local network and lists them for the user to pick. Each resume shows the
 * spinner, starts discovery through the NsdHelper stored on the host StartActivity, and posts
 * stopSearch for three seconds later, which stops discovery and shows the empty view if nothing
 * arrived. addNewDevice stores each found device in Realm and appends it to the list on the UI
 * thread. Tapping a device stores its IP on the activity and asks that device for its status. The
 * host must be a StartActivity, since every step casts getActivity to it.
 */
package com.quavilix.amatilinea.StartScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavilix.amatilinea.Models.Device;
import com.quavilix.amatilinea.R;
import com.quavilix.amatilinea.Utils.APIHelper;
import com.quavilix.amatilinea.Utils.NsdHelper;

import io.realm.Realm;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener{

    private SwipeRefreshLayout mRefreshLayout;

    private DevicesListAdapter searchAdapter;
    private ListView devicesList;
    private Button toSite;
    public LinearLayout noDevices;
    private ArrayList<Device> devices;
    private Handler stopSearchHandler;
    private Realm realm;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("debug", "SearchFragment create");
        // After the base call, a new NsdHelper bound to this fragment replaces any earlier one on
        // the host activity.
        super.onCreate(savedInstanceState);
        ((StartActivity)getActivity()).mNsdHelper = new NsdHelper(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        Log.d("debug", "SearchFragment destroy");
        if (searchAdapter != null){
            searchAdapter = null;
        }
        // The pending stop is cancelled because stopSearch calls getActivity and would fail once
        // the fragment is gone.
        if (stopSearchHandler != null){
            stopSearchHandler.removeCallbacks(stopSearch);
            stopSearchHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        // The list is emptied on every pause; onResume starts a fresh search with its own stop.
        clearDevices();
        // Removing the pending stop keeps it from running while paused and from being queued twice
        // once onResume posts it again.
        if (stopSearchHandler != null) {
            stopSearchHandler.removeCallbacks(stopSearch);
        }
    }

    @Override
    public void onResume(){

        super.onResume();

        // The spinner stays on until stopSearch turns it off.
        mRefreshLayout.setRefreshing(true);
        if (((StartActivity)getActivity()).mNsdHelper != null) {
            ((StartActivity)getActivity()).mNsdHelper.initializeNsd();
            ((StartActivity)getActivity()).mNsdHelper.discoverServices();
        }
        if (stopSearchHandler == null) {
            stopSearchHandler = new Handler();
        }
        // Discovery runs for 3000 ms before stopSearch ends it.
        stopSearchHandler.postDelayed(stopSearch, 3000);
    }

    // Ends the discovery and shows the empty view if nothing was found, hides it otherwise
    private Runnable stopSearch = new Runnable() {
        @Override
        public void run() {
            // The empty view reflects only the devices added within the three-second window.
            noDevices.setVisibility(searchAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            ((StartActivity)getActivity()).mNsdHelper.stopDiscovery();
            mRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The swipe itself shows the spinner; stopSearch hides it again when the new search ends.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        noDevices = (LinearLayout) view.findViewById(R.id.no_devices);
        toSite = (Button) view.findViewById(R.id.what_is_amati_btn);
        toSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open the website link
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
                startActivity(browserIntent);
            }
        });
        devicesList = (ListView) view.findViewById(R.id.search_devices_list);
        // This list is shared with the adapter, which adds to and clears it in place.
        devices = new ArrayList<>();
        searchAdapter = new DevicesListAdapter(getActivity(), devices);
        devicesList.setAdapter(searchAdapter);
        devicesList.setOnItemClickListener(this);

        return view;
    }

    // Swipe refresh to start new discovery
    private void refreshContent() {
        // Unlike onResume, this does not call initializeNsd and relies on the helper having been
        // set up already.
        clearDevices();
        ((StartActivity)getActivity()).mNsdHelper.discoverServices();
        if (stopSearchHandler == null) {
            stopSearchHandler = new Handler();
        }
        stopSearchHandler.postDelayed(stopSearch, 3000);
    }

    /*
     * Stores a newly found device and adds it to the devices list
     */
    public void addNewDevice(Device newDevice) {
        // Copied into a final local so the UI-thread Runnable below can capture it.
        final Device device = newDevice;
        try {
            // Realm is opened per device and closed in finally, even if the write throws.
            // copyToRealmOrUpdate replaces a stored device with the same primary key instead of
            // adding a second row.
            realm = Realm.getInstance(getActivity());
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(device);
            realm.commitTransaction();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        // The list is updated on the UI thread. The null check covers an adapter already released
        // in onDestroy.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchAdapter != null) {
                    searchAdapter.addItem(device);
                }
            }
        });

    }

    public void clearDevices() {
        // Posted to the UI thread like addNewDevice; getActivity must still return the host here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchAdapter.clearItems();
            }
        });
    }

    /**
     * Processing clicking devices' name, connecting user to device
     * @param parent parent
     * @param view view
     * @param position device position
     * @param id id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((StartActivity)getActivity()).mUrl = searchAdapter.getDeviceIP(position);
        // The helper targets the tapped device's address and requests its status.
        APIHelper mAPIHelper = new APIHelper(getActivity(), ((StartActivity)getActivity()).mUrl);
        mAPIHelper.getStatus();
    }
}
