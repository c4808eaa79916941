/*
 * Binds a JSON array of song objects to RecyclerView rows and runs each row's popup menu.
 * onBindViewHolder reads each object's Title (or its file when Title is missing), Artist, Album
 * and Time, and asks LastFmAPIHelper for a thumbnail. Entries with a Name are shown as radio
 * streams with no length and no picture. A row tap goes to the registered OnItemClickListener. The
 * menu either removes the track, when the type is "playlist", or asks for the playlist list so the
 * activity can offer a target. Each request first adds a tag to the activity's lastResponse and
 * then calls mAPIHelper, so the reply handler can tell what came back.
 */
package com.quavilix.amatilinea.SongsListScreen;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilix.amatilinea.AmatiActivity;
import com.quavilix.amatilinea.R;
import com.quavilix.amatilinea.Utils.LastFmAPIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ViewHolder> {
    /**
     * Song entries. A removal replaces this array with a shorter one, so getItemCount and binding
     * follow the new list.
     */
    private JSONArray mData;
    /**
     * Must be an AmatiActivity, and a SongsListActivity for the add menu, because the menu
     * handlers cast it to reach lastResponse, mAPIHelper and track.
     */
    private Context mContext;
    /**
     * "playlist" selects the remove menu; any other value selects the add menu.
     */
    private String mType;
    /**
     * Compared with the current_playlist string to choose between removing by position and
     * removing a named playlist's track by file.
     */
    private String mTitle;
    private LastFmAPIHelper lastFmAPIHelper;
    /**
     * Song-count label owned by the activity, rewritten after each removal.
     */
    private TextView numOfSongs;
    
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public ImageView mImageView;
        public ImageView mMenu;
        public TextView mLength;
        public RelativeLayout placeHolder;
        /**
         * Position of the row last bound to this holder, set in onBindViewHolder and used by the
         * menu handlers to index mData.
         */
        private Integer position;
        
        public ViewHolder(View v) {
            super(v);
            placeHolder = (RelativeLayout) itemView.findViewById(R.id.song);
            mTextView = (TextView) v.findViewById(R.id.song_name);
            mImageView = (ImageView) v.findViewById(R.id.song_pic);
            mMenu = (ImageView) v.findViewById(R.id.song_menu);
            mLength = (TextView) v.findViewById(R.id.time);
            // A tap on the whole row goes to onClick, while the menu icon has its own listener so
            // that tapping it opens the popup.
            placeHolder.setOnClickListener(this);
            
            mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v);
                }
            });
        }
        
        /**
         * The listener is attached before the menu is inflated, and each menu has one handler that
         * does not check which item was chosen.
         */
        public void showPopup(View v) {
            PopupMenu popup = new PopupMenu(mContext, v);
            MenuInflater inflater = popup.getMenuInflater();
            
            // Если это плейлист
            if (mType.equals("playlist")) {
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            ((AmatiActivity)mContext).lastResponse.add("playlistdelete");
                            if (mTitle.equals(mContext.getString(R.string.current_playlist))) {
                                // Если удаляем из текущего плейлиста
                                ((AmatiActivity)mContext).mAPIHelper.removeFromCurrentPlaylist(position);
                                
                            } else {
                                // Если удаляем из сохраненного плейлиста
                                ((AmatiActivity)mContext).mAPIHelper.removeTrackFromPlaylist(mTitle, mData.getJSONObject(position).getString("file"));
                                
                            }
                            // The local list is shortened at once, without waiting for the reply.
                            // For example, removing index 2 from 5 songs leaves 4, and the label
                            // reads "4 songs".
                            mData = remove(position, mData);
                            notifyDataSetChanged();
                            if (mData.length() == 1) numOfSongs.setText("1 song");
                            else numOfSongs.setText(mData.length() + " songs");
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reports the click as not handled when a JSON lookup or a call throws.
                        return false;
                    }
                });
                inflater.inflate(R.menu.menu_song_remove, popup.getMenu());
            } else {
                // Если это обычная песня
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen file is stored on the activity so showPlaylistChooser can add
                        // it once the playlist list arrives.
                        try {
                            ((SongsListActivity)mContext).track = mData.getJSONObject(position).getString("file");
                            ((AmatiActivity)mContext).lastResponse.add("listplaylists");
                            ((AmatiActivity)mContext).mAPIHelper.getPlaylists();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                inflater.inflate(R.menu.menu_song_add, popup.getMenu());
            }
            
            
            popup.show();
        }
        
        /**
         * Builds a new array without the entry at idx. asList drops non-object entries, so idx
         * counts only objects, and an idx past the end throws IndexOutOfBoundsException.
         */
        public JSONArray remove(final int idx, final JSONArray from) {
            final List<JSONObject> objs = asList(from);
            objs.remove(idx);
            
            final JSONArray ja = new JSONArray();
            for (final JSONObject obj : objs) {
                ja.put(obj);
            }
            
            return ja;
        }
        
        /**
         * optJSONObject gives null for entries that are not objects, and those are skipped. For
         * example, [obj, 5, obj] yields two objects.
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
            // Taps before a listener is set are ignored. getAdapterPosition gives the holder's
            // current position, which can be NO_POSITION (-1) while the layout changes.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView,getAdapterPosition());
            }
        }
    }
    
    public SongsAdapter(JSONArray myDataset, Context c, String type, String title, TextView num) {
        mData = myDataset;
        mContext = c;
        mType = type;
        mTitle = title;
        numOfSongs = num;
        lastFmAPIHelper = new LastFmAPIHelper(mContext);
    }
    
    @Override
    public int getItemCount() {
        // A null dataset shows no rows instead of throwing.
        return (mData != null ? mData.length() : 0);
    }
    
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_view, parent, false);
        
        return new ViewHolder(view);
    }
    
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.position = position;
            Log.d("debug", "SONG: " + mData.getJSONObject(position));
            
            // With a null fallback, a missing key yields null, and that absence picks the branches
            // below.
            String title = mData.getJSONObject(position).optString("Title", null);
            String radio = mData.getJSONObject(position).optString("Name", null);
            
            if (title == null) {
                title = mData.getJSONObject(position).optString("file", null);
            }
            // Radio entries without an Artist fall back to their Name.
            String artist = mData.getJSONObject(position).optString("Artist", radio);
            String album = mData.getJSONObject(position).optString("Album");
            
            holder.mTextView.setText(title);
            
            if (radio == null) {
                // Time is in seconds: 3725 renders as 01:02:05 and 185 as 03:05. A missing Time
                // throws here after the title is already set.
                Integer curTime = mData.getJSONObject(position).getInt("Time");
                if (curTime >= 3600) {
                    holder.mLength.setText(String.format("%02d:%02d:%02d", curTime / 3600, curTime % 3600 / 60, curTime % 60));
                } else {
                    holder.mLength.setText(String.format("%02d:%02d", curTime / 60, curTime % 60));
                }
                
                lastFmAPIHelper.setSmallUrlForTrack(holder.mImageView, artist, album);
            } else {
                holder.mLength.setText("");
                // Recycled holders may still show an earlier row's picture and length, so radio
                // rows clear both.
                holder.mImageView.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Set by the fragment after the adapter is attached, and read on each row tap.
     */
    OnItemClickListener mItemClickListener;
    
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
    
}
