/*
 * Lists elements from a JSONArray, with mType choosing the mode. Mode 0 shows playlists below an
 * extra "Current Playlist" row. Modes 2 and 3 also load an image for each row through
 * LastFmAPIHelper, by artist or by artist and album. Other modes just show each object's "Title".
 * When a row's layout has a playlist_menu button, its popup deletes that playlist on the server,
 * drops it from mData, refreshes the list and hands the new array to the playlists tab. Row taps
 * go to the registered OnItemClickListener.
 */
package com.quavilix.amatilinea.MainScreen;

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
import com.quavilix.amatilinea.R;
import com.quavilix.amatilinea.Utils.LastFmAPIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementsAdapter extends RecyclerView.Adapter<ElementsAdapter.ViewHolder> {
    private JSONArray mData;
    OnItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Mode code fixed at construction; the row count, view types, layouts, title source, image
     * loading and the delete index offset all depend on it.
     */
    private Integer mType;
    private int typeCurrentPlaylist = 0;
    /**
     * Only mode 0 can produce typeCurrentPlaylist; every other row uses typeNormalPlaylist.
     */
    private int typeNormalPlaylist = 1;

    LastFmAPIHelper lastFmAPIHelper;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /*
    constructor for adapter class, which takes the dataset, context and type and passes them to our members
    */
    public ElementsAdapter(JSONArray myDataset, Context c, Integer type) {
        // myDataset may be null when the response lacks its array; the list then shows no rows.
        Log.d("ElementsAdapter", "data: " + myDataset);
        mData = myDataset;
        mContext = c;
        mType = type;

        lastFmAPIHelper = new LastFmAPIHelper(mContext);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        // if its playlists, there would also be current playlist, that's why add 1 to len
        return mData != null ? (mType == 0 ? mData.length() + 1 : mData.length()) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mType == 0 && position == 0) {
            return typeCurrentPlaylist;
        } else {
            return typeNormalPlaylist;
        }
    }

    @Override
    public ElementsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // In mode 0 the synthetic first row gets the image-free layout and playlist rows get the
        // layout with the menu. Mode 1 uses the image-free layout for every row, and other modes
        // use element_view.
        switch (mType) {
            case 0:
                //playlists
                if (viewType == typeCurrentPlaylist) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_view_without_image, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_view_with_menu, parent, false);
                }
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_view_without_image, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_view, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        try {
            holder.position = position;
            String title;
            // Row 0 is synthetic in mode 0, so data indexes shift by one: row 2 reads mData[1] and
            // its "playlist" value.
            if (mType == 0) {
                // its playlists
                if (position == 0) {
                    // current playlist
                    title = "Current Playlist";
                } else {
                   // normal playlist
                    title = mData.getJSONObject(holder.position - 1).getString("playlist");
                }
            } else {
                // other element types
                title = mData.getJSONObject(holder.position).getString("Title");
            }
            holder.mTextView.setText(title);
            switch (mType) {
                case 2:
                    // Artist mode uses the row title as the artist name. Album mode, just below,
                    // adds the "Artist" field and uses the title as the album name.
                    lastFmAPIHelper.setBigUrlForArtist(holder.mImageView, title);
                    break;
                case 3:
                    lastFmAPIHelper.setBigUrlForAlbum(holder.mImageView, mData.getJSONObject(holder.position).getString("Artist"), title);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public ImageView mImageView;
        /**
         * Bound row index set in onBindViewHolder; the delete action reads it to find which array
         * entry to drop.
         */
        public Integer position;

        public LinearLayout placeHolder;
        public LinearLayout placeNameHolder;
        public ImageView menuBtn;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.element_name);
            mImageView = (ImageView) v.findViewById(R.id.element_pic);

            placeNameHolder = (LinearLayout) itemView.findViewById(R.id.placeNameHolder);

            placeHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            placeHolder.setOnClickListener(this);

            try {

                // Layouts without playlist_menu leave menuBtn null, and such rows get no menu.
                menuBtn = (ImageView) v.findViewById(R.id.playlist_menu);

                if (menuBtn != null) {
                    menuBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(mContext, v);
                            MenuInflater inflater = popup.getMenuInflater();
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The item id is not checked, so any item in this menu
                                    // triggers the delete.
                                    try {
                                        // remove playlist
                                        ((AmatiActivity) mContext).lastResponse.add("deleteplaylist");
                                        ((AmatiActivity) mContext).mAPIHelper.removePlaylist(mTextView.getText().toString());
                                        // and remove it from our datasets
                                        int pos = position;
                                        if (mType == 0) {
                                            // if we have current playlist
                                            pos--;
                                        }
                                        // The adapter is pointed at a new array rather than edited
                                        // in place, so the later notifyDataSetChanged redraws from
                                        // the shortened list.
                                        mData = remove(pos, mData);
                                        // and update our adapter
                                        notifyDataSetChanged();
                                        //the playlists tab keeps the same list as this adapter
                                        ((MainActivity) mContext).mainFragment.fragmentAdapter.playlistsFragment.mData = mData;
                                        // show toast
                                        ((MainActivity) mContext).showToast(mContext.getString(R.string.playlist_removed));
                                        // true only once the request, the local removal and the
                                        // toast have all run; any exception falls through to
                                        // false.
                                        return true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            inflater.inflate(R.menu.menu_playlist_remove, popup.getMenu());
                            popup.show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a new array without the entry at idx, so later entries shift down by one. idx
         * counts positions in the asList result, and an idx outside it throws
         * IndexOutOfBoundsException.
         */
        public JSONArray remove(int idx, final JSONArray from) {
            final List<JSONObject> objs = asList(from);
            objs.remove(idx);
            final JSONArray ja = new JSONArray();
            for (final JSONObject obj : objs) {
                ja.put(obj);
            }
            return ja;
        }
        /**
         * Entries that are not JSON objects are skipped, so the list can be shorter than the
         * array.
         */
        public List<JSONObject> asList(final JSONArray ja) {
            final int len = ja.length();
            final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
            for (int i = 0; i < len; i++) {
                final JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    result.add(obj);
                }
            }
            return result;
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current adapter position, not the stored position field.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

}
