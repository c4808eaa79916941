/*
 * Shows a JSON array as a list whose row layout, row text and menu action all depend on mType: 0
 * reads the title from index 1 of an inner array, 1 reads the "Title" key of an object, and 2
 * reads index 0 of an inner array. Rows of non-zero types carry a menu icon; choosing from its
 * popup sets the entry's URL as MainActivity.directory, sets its type to 2, queues
 * "openlistplaylists" in lastResponse and asks mAPIHelper for playlists. Row taps go to an
 * optional OnItemClickListener along with the adapter position.
 */
package com.quavilix.amatilinea.RadioScreen;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilix.amatilinea.AmatiActivity;
import com.quavilix.amatilinea.MainScreen.MainActivity;
import com.quavilix.amatilinea.R;

import org.json.JSONArray;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {
    /**
     * Rows come from this array, and the shape of each entry depends on mType (see
     * onBindViewHolder); a null array yields zero rows.
     */
    public JSONArray mData;
    /**
     * Fixed per adapter in the constructor and read during holder creation, binding and the popup
     * action.
     */
    private Integer mType;
    private Context mContext;
    /**
     * Optional; row taps are dropped while it is null.
     */
    OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public RadioAdapter(Context context, JSONArray data, Integer type) {
        this.mData = data;
        this.mType = type;
        this.mContext = context;
    }


    @Override
    public RadioAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 0 rows use the layout without a menu icon; every other type uses the layout that
        // the ViewHolder searches for playlist_menu.
        switch (mType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_view_without_image, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_view_with_menu, parent, false);
                break;
        }
        return new ViewHolder(v);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView mTextView;
        public ImageView mMenu;
        public LinearLayout placeHolder;
        /**
         * Index set in onBindViewHolder and read by the popup; row taps use getAdapterPosition
         * instead.
         */
        public Integer position;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.element_name);
            placeHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            placeHolder.setOnClickListener(this);
            // The menu view is only looked up for non-zero types, so mMenu stays null in type 0
            // holders.
            if (mType != 0) {
                mMenu = (ImageView) v.findViewById(R.id.playlist_menu);
                mMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { showPopup(v); }
                });
            }
        }

        public void showPopup(View v) {
            PopupMenu popup = new PopupMenu(mContext, v);
            MenuInflater inflater = popup.getMenuInflater();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Acts the same for whichever menu item is picked: it sets the entry's URL as
                    // the directory, and the lastResponse tag is queued before the playlists
                    // request.
                    try {
                        switch (mType) {
                            case 1:
                                // Type 1 entries are objects with a Url key.
                                Log.d("debug", "data: " + mData.getJSONObject(position));
                                ((MainActivity) mContext).directory = mData.getJSONObject(position).getString("Url");
                                ((MainActivity) mContext).type = 2;
                                ((AmatiActivity) mContext).lastResponse.add("openlistplaylists");
                                ((AmatiActivity) mContext).mAPIHelper.getPlaylists();
                                break;
                            case 2:
                                // Type 2 entries are arrays that hold the URL at index 1.
                                Log.d("debug", "file: " + mData.getJSONArray(position).getString(1));
                                ((MainActivity) mContext).directory = mData.getJSONArray(position).getString(1);
                                ((MainActivity) mContext).type = 2;
                                ((AmatiActivity) mContext).lastResponse.add("openlistplaylists");
                                ((AmatiActivity) mContext).mAPIHelper.getPlaylists();
                                break;
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            });
            // The menu items are inflated before show, so the popup opens with them.
            inflater.inflate(R.menu.menu_song_add, popup.getMenu());
            popup.show();
        }

        @Override
        public void onClick(View v) {
            if(mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.position = position;
            // An unknown type keeps the empty title.
            String title = "";
            switch (mType) {
                // For example, a type 2 entry [name, url] shows name, while a type 0 entry shows
                // its index 1 instead.
                case 0: title = mData.getJSONArray(position).getString(1); break;
                case 1: title = mData.getJSONObject(position).getString("Title"); break;
                case 2: title = mData.getJSONArray(position).getString(0); break;
            }
            holder.mTextView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (mData == null){ return 0; }
        return mData.length();
    }
}
