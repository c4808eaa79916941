package com.quavilix.amatilinea.StartScreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavilix.amatilinea.Models.Device;
import com.quavilix.amatilinea.Utils.APIHelper;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Recent tab. Lists the devices that searches stored in Realm and requests the status of the one
 * tapped, as the search tab does.
 */
public class RecentFragment extends Fragment implements AdapterView.OnItemClickListener {

    private DevicesListAdapter recentAdapter;
    private Realm realm;

    public static RecentFragment newInstance() {
        return new RecentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored devices are read through this Realm, so it stays open while the list shows.
        realm = Realm.getInstance(getActivity());
        recentAdapter = new DevicesListAdapter(getActivity(), new ArrayList<Device>());
        ListView devicesList = new ListView(getActivity());
        devicesList.setAdapter(recentAdapter);
        devicesList.setOnItemClickListener(this);
        loadDevices();
        return devicesList;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager builds this tab beside the search tab, so devices found since then are read
        // again when it is shown.
        if (isVisibleToUser && recentAdapter != null) {
            loadDevices();
        }
    }

    private void loadDevices() {
        recentAdapter.clearItems();
        for (Device device : realm.where(Device.class).findAll()) {
            recentAdapter.addItem(device);
        }
    }

    @Override
    public void onDestroyView() {
        realm.close();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((StartActivity)getActivity()).mUrl = recentAdapter.getDeviceIP(position);
        APIHelper mAPIHelper = new APIHelper(getActivity(), ((StartActivity)getActivity()).mUrl);
        mAPIHelper.getStatus();
    }
}
