/*
 * Shows a browsed file-system listing as rows, one per JSON object in mData, and picks each row's
 * kind by which key the object holds. In getItemViewType, "directory" is checked first, then
 * "file", and everything else falls to typeAnother. Directory and track rows get a layout with a
 * menu button. The directory menu can replace the current playlist with that directory and play
 * it. Both menus can also leave the selection on the hosting MainActivity and request the playlist
 * list. Each API call here is preceded by adding a tag string to the activity's lastResponse, and
 * plain row taps are passed to the registered OnItemClickListener.
 */
package com.quavilix.amatilinea.FileSystemScreen;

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
import org.json.JSONObject;

public class FileSystemAdapter extends RecyclerView.Adapter<FileSystemAdapter.ViewHolder> {
    /**
     * View-type codes from getItemViewType, also passed to ViewHolder to decide whether a menu is
     * wired; typeAnother covers playlists and objects with neither "directory" nor "file".
     */
    private int typeDirectory = 0;
    private int typeAnother = 1;
    private int typeSong = 2;
    /**
     * Rows are read straight from this array on every bind, so a caller that swaps it must notify
     * the adapter for the list to change.
     */
    public JSONArray mData;

    OnItemClickListener mItemClickListener;
    /**
     * Used to build popup menus and cast to MainActivity or AmatiActivity by the menu actions, so
     * it must be such an activity for those actions to work.
     */
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mType;
        public TextView mTitle;
        /**
         * Set on every bind but not read in this class; click handling uses getAdapterPosition
         * instead.
         */
        public Integer position;

        public LinearLayout placeHolder;

        /**
         * type is the view type chosen by getItemViewType; only typeDirectory and typeSong rows
         * are inflated with the dir_menu button, so only they look it up.
         */
        public ViewHolder(View v, int type) {
            super(v);
            mType = (TextView) v.findViewById(R.id.element_type);
            mTitle = (TextView) v.findViewById(R.id.element_name);

            // Clicks are taken on the row's main holder rather than on the item view itself.
            placeHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            placeHolder.setOnClickListener(this);

            if (type == typeDirectory) {
                ImageView dirMenu = (ImageView) v.findViewById(R.id.dir_menu);
                dirMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A fresh popup is built on each tap, anchored to the tapped menu button.
                        PopupMenu popup = new PopupMenu(mContext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    // Order matters: the playlist is cleared before the directory
                                    // is added, then the new playlist and player status are
                                    // fetched. Each tag is pushed just before its request, so tags
                                    // and requests line up one to one.
                                    case R.id.action_play:
                                        Log.d("debug", "action play");
                                        // clear current playlist and play directory
                                        ((MainActivity) mContext).lastResponse.add("clear");
                                        ((MainActivity) mContext).mAPIHelper.clearCurrentPlaylist();
                                        ((MainActivity) mContext).lastResponse.add("add");
                                        ((MainActivity) mContext).mAPIHelper.addToPlaylist("filesystem", mTitle.getText().toString());

                                        ((MainActivity) mContext).lastResponse.add("playlistdirectory");
                                        ((MainActivity) mContext).mAPIHelper.getCurrentPlaylist();
                                        ((MainActivity) mContext).lastResponse.add("status");
                                        ((MainActivity) mContext).mAPIHelper.getStatus();
                                        break;
                                    // Nothing is added here: the directory name and type 1 are
                                    // left on the activity, and only the playlist list is
                                    // requested under the openlistplaylists tag.
                                    case R.id.action_add:
                                        Log.d("debug", "action add");
                                        // add directory to playlist
                                        try {
                                            ((MainActivity) mContext).directory = mTitle.getText().toString();
                                            ((MainActivity) mContext).type = 1;
                                            // show playlists to add
                                            ((AmatiActivity) mContext).lastResponse.add("openlistplaylists");
                                            ((AmatiActivity) mContext).mAPIHelper.getPlaylists();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                                // Every menu item is reported as handled, even an id that matches
                                // no case.
                                return true;
                            }
                        });
                        // The menu is filled after the listener is attached and just before the
                        // popup is shown.
                        inflater.inflate(R.menu.menu_play_directory, popup.getMenu());
                        popup.show();

                    }
                });
            }

            // Track rows reuse the same dir_menu button but offer only the add action.
            if (type == typeSong) {
                ImageView dirMenu = (ImageView) v.findViewById(R.id.dir_menu);
                dirMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(mContext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    // Same flow as the directory add, but type 0 marks a single
                                    // track; the stored name is the row's title, which is the
                                    // "file" value.
                                    case R.id.action_add:
                                        Log.d("debug", "action add");
                                        // add track to playlist
                                        try {
                                            ((MainActivity) mContext).directory = mTitle.getText().toString();
                                            ((MainActivity) mContext).type = 0;
                                            // show playlists to add
                                            ((AmatiActivity) mContext).lastResponse.add("openlistplaylists");
                                            ((AmatiActivity) mContext).mAPIHelper.getPlaylists();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                                return true;
                            }
                        });
                        inflater.inflate(R.menu.menu_song_add, popup.getMenu());
                        popup.show();

                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    /**
     * With no listener set, row taps are ignored.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /*
    constructor for adapter class, which takes the dataset and context and passes them to our members
    */
    public FileSystemAdapter(JSONArray myDataset, Context c) {
        mData = myDataset;
        mContext = c;
    }

    /**
     * Because "directory" is tested before "file", an object with both keys is a directory.
     * Example: {"file":"a.mp3"} gives typeSong and {"playlist":"x"} gives typeAnother.
     */
    @Override
    public int getItemViewType(int position) {
        // return type for every item, depending on what this item is
        JSONObject element = mData.optJSONObject(position);
        String title = element.optString("directory", null);
        if (title != null) {
            return typeDirectory;
        } else {
            title = element.optString("file", null);
            if (title != null) {
                return typeSong;
            } else {
                return typeAnother;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Directory and track rows share the layout that has the dir_menu button; playlists and
        // other rows use the plain layout.
        if (viewType == typeDirectory || viewType == typeSong) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_directory_with_play, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_directory, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.position = position;

        JSONObject element = mData.optJSONObject(position);

        // Labels follow the key order directory, playlist, file, so playlist rows get their own
        // "playlist" label even though they share typeAnother.
        String title = element.optString("directory", null);
        Log.d("debug", "element: "+element);
        if (title != null) {
            holder.mType.setText("directory");
            holder.mTitle.setText(title);
        } else {
            title = element.optString("playlist", null);
            if (title != null) {
                holder.mType.setText("playlist");
                holder.mTitle.setText(title);
            } else {
                title = element.optString("file", null);
                if (title != null) {
                    holder.mType.setText("track");
                    holder.mTitle.setText(title);
                } else {
                    // An object with none of the three keys still gets a row, labelled "unknown
                    // file" with an empty type.
                    holder.mType.setText("");
                    holder.mTitle.setText("unknown file");
                }
            }
        }

    }


    @Override
    public int getItemCount() {
        // A null array yields zero rows, so the fragment can pass on a response that failed to
        // parse.
        return mData != null ? mData.length() : 0;
    }
}
