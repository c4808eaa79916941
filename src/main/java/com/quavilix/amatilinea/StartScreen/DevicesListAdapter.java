/*
 * Backs a ListView of found devices, showing each device's name. The adapter keeps the caller's
 * ArrayList itself, so addItem and clearItems change that same list in place and then notify the
 * view to redraw. Callers look up a tapped device's IP by its position.
 */
package com.quavilix.amatilinea.StartScreen;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilix.amatilinea.Models.Device;
import com.quavilix.amatilinea.R;

import java.util.ArrayList;

public class DevicesListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Device> mDataset;

    public DevicesListAdapter(Context context, ArrayList<Device> data) {
        mContext = context;
        mDataset = data;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Device getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across clearItems or reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing row is inflated, then its name is
        // overwritten for the new position.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.device_element, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.device_name);
        name.setText(mDataset.get(position).getName());

        return convertView;
    }

    public void addItem(Device item) {
        Log.d("debug", "add item");
        mDataset.add(item);
        // Adapter changes must be announced on the UI thread; SearchFragment calls this through
        // runOnUiThread.
        notifyDataSetChanged();
    }

    public String getDeviceIP(int position) {
        // Throws IndexOutOfBoundsException if the list was cleared after the tap position was
        // taken.
        return mDataset.get(position).getIp();
    }

    public void clearItems() {
        Log.d("debug", "delete items");
        mDataset.clear();
        notifyDataSetChanged();
    }
}
