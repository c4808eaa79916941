/*
 * Finds cover image URLs for albums and artists, first in a local Realm cache and otherwise
 * through an HTTP JSON request to the base URL in R.string.lastfm, and shows the image in an
 * ImageView with Picasso. A public setter calls getUrlForAlbum or getUrlForArtist; a cached URL is
 * loaded at once, while a miss clears the view and starts an AsyncRequest. The Holder goes out
 * carrying the request URL and comes back carrying the response body, which onResponse parses to
 * load the image and store both sizes with copyToRealmOrUpdate. Every setter does nothing when
 * BuildConfig.TYPE is 0.
 */
package com.quavilix.amatilinea.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.quavilix.amatilinea.BuildConfig;
import com.quavilix.amatilinea.Models.AlbumCover;
import com.quavilix.amatilinea.Models.ArtistCover;
import com.quavilix.amatilinea.Models.TrackCover;
import com.quavilix.amatilinea.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastFmAPIHelper {
    /**
     * Used for resources, Picasso and Realm.getInstance.
     */
    private Context mContext;
    private OkHttpClient mClient = new OkHttpClient();
    private String mURL;
    /**
     * Read from R.string.lastfm_api_key and sent URL-encoded as api_key on each request.
     */
    private String mAPIkey;
    /**
     * Shared field that each getFromDb call and onResponse reassign to the instance they open and
     * then close in finally.
     */
    private Realm realm;

    public LastFmAPIHelper(Context ctx) {
        this.mContext = ctx;
        mURL = mContext.getResources().getString(R.string.lastfm);
        mAPIkey = mContext.getResources().getString(R.string.lastfm_api_key);
    }

    private void onResponse(Holder result){
        if(result!=null) {
            // Type code set where the request is built, 0 for album and 1 for artist; it picks
            // both the JSON path parsed and the cover model saved.
            Integer type = result.getType();
            // The finally block below closes only a Realm that this call opened.
            realm = null;
            try {
                // By now the Holder's url slot holds the response body, not the request URL, as
                // filled in by doInBackground.
                JSONObject response = new JSONObject(result.getUrl());
                Log.d("debug", "response from LastFm: "+response);
                JSONArray images = null;
                // Keys are lowercased before saving so they match the lowercased queries in
                // getFromDb.
                String artist = result.getmArtist().toLowerCase();
                switch (type) {
                    case 0:
                        String album = result.getmAlbum().toLowerCase();
                        images = response.getJSONObject("album").getJSONArray("image");
                        // Takes image entry 1 as the small URL and entry 4 as the big one; fewer
                        // than five entries throws JSONException into the catch before anything is
                        // shown or saved.
                        String small = images.getJSONObject(1).getString("#text");
                        String big = images.getJSONObject(4).getString("#text");
                        AlbumCover cover = new AlbumCover(artist, album, small, big);
                        // Only the requested size is shown, but both are stored so a later lookup
                        // of either size hits the cache.
                        if (result.getBig()) {
                            Picasso.with(mContext).load(big).into(result.getView());
                        } else {
                            Picasso.with(mContext).load(small).into(result.getView());
                        }
                        // Opened after Picasso has been started; the finally block closes it.
                        realm = Realm.getInstance(mContext);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(cover);
                        realm.commitTransaction();
                        break;
                    case 1:
                        // Same indices as the album case, read from the "artist" object, and the
                        // key has no album.
                        images = response.getJSONObject("artist").getJSONArray("image");
                        small = images.getJSONObject(1).getString("#text");
                        big = images.getJSONObject(4).getString("#text");
                        ArtistCover artistCover = new ArtistCover(artist, small, big);
                        if (result.getBig()) {
                            Picasso.with(mContext).load(big).into(result.getView());
                        } else {
                            Picasso.with(mContext).load(small).into(result.getView());
                        }
                        realm = Realm.getInstance(mContext);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(artistCover);
                        realm.commitTransaction();
                        break;
                    case 2:
                        JSONObject resultTracks = response.getJSONObject("results");
                        JSONObject tracksList = resultTracks.getJSONObject("trackmatches");
                        JSONObject trackInfo = tracksList.getJSONArray("track").getJSONObject(0);
                        String track = result.getmTrack().toLowerCase();
                        images = trackInfo.getJSONArray("image");
                        small = images.getJSONObject(1).getString("#text");
                        big = images.getJSONObject(3).getString("#text");
                        Log.d("debug", "track: "+trackInfo);
                        TrackCover trackCover = new TrackCover(artist, track, small, big);
                        if (result.getBig()) {
                            Picasso.with(mContext).load(big).into(result.getView());
                        } else {
                            Picasso.with(mContext).load(small).into(result.getView());
                        }
                        realm = Realm.getInstance(mContext);
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(trackCover);
                        realm.commitTransaction();
                        break;
                }
            } catch (Exception e) {
                // Any failure above, including a missing "album" or "artist" object, lands here;
                // the body is parsed again for a numeric "error" field, and if there is none
                // getInt throws and the inner catch only prints it.
                e.printStackTrace();
                try {
                    JSONObject response = new JSONObject(result.getUrl());
                    int error = response.getInt("error");
                    // Error code 6 is cached as a cover with empty small and big URLs, so
                    // getFromDb later returns "" and the setters clear the view without asking
                    // again; other codes store nothing, so the next lookup retries.
                    if (error == 6) {
                        realm = Realm.getInstance(mContext);
                        realm.beginTransaction();
                        String small = "";
                        String big = "";
                        switch (type) {
                            case 0:
                                AlbumCover cover = new AlbumCover(result.getmArtist().toLowerCase(), result.getmAlbum().toLowerCase(), small, big);
                                realm.copyToRealmOrUpdate(cover);
                                break;
                            case 1:
                                ArtistCover artistCover = new ArtistCover(result.getmArtist().toLowerCase(), small, big);
                                realm.copyToRealmOrUpdate(artistCover);
                                break;
                            case 2:
                                TrackCover trackCover = new TrackCover(result.getmArtist().toLowerCase(), result.getmTrack().toLowerCase(), small, big);
                                realm.copyToRealmOrUpdate(trackCover);
                                break;

                        }
                        realm.commitTransaction();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                if (realm != null)
                    realm.close();
            }
        }
    }

    /**
     * Looks up an album cover by lowercased artist and album. Returns null when no row matches or
     * the query throws, "" for a cached error-6 entry, and otherwise the big or small URL per
     * isBig.
     */
    private String getFromDb(String artist, String album, Boolean isBig) {
        try {
            realm = Realm.getInstance(mContext);
            AlbumCover cover = realm.where(AlbumCover.class)
                    .equalTo("artist", artist.toLowerCase())
                    .equalTo("album", album.toLowerCase())
                    .findFirst();
            if (cover == null)
                return null;
            if (isBig) {
                return cover.getBig();
            }
            else {
                return cover.getSmall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null)
                realm.close();
        }
        return null;
    }

    /**
     * Artist lookup with the same return rules, except it has no catch, so a Realm failure
     * propagates through getUrlForArtist and out of setBigUrlForArtist.
     */
    private String getFromDb(String artist, Boolean isBig) {
        try {
            realm = Realm.getInstance(mContext);
            ArtistCover cover = realm.where(ArtistCover.class)
                    .equalTo("artist", artist.toLowerCase())
                    .findFirst();
            if (cover == null)
                return null;
            if (isBig) {
                return cover.getBig();
            } else {
                return cover.getSmall();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }


    /**
     * Returns the cached URL, or null after starting a fetch that loads the image into view itself
     * on completion. Example request:
     * base?format=json&method=album.getinfo&api_key=...&artist=Some+Artist&album=First+Album,
     * since URLEncoder turns spaces into "+".
     */
    private String getUrlForAlbum(String artist, String album, Boolean isBigImage, ImageView view) {
        String image = getFromDb(artist, album, isBigImage);
        // An empty string counts as found here, so a cached error entry never triggers a request.
        if (image == null) { //not found in db
            try {
                String request = String.format("%s?format=json&method=%s&api_key=%s&artist=%s&album=%s", mURL,
                        URLEncoder.encode("album.getinfo", "UTF-8"),
                        URLEncoder.encode(mAPIkey, "UTF-8"),
                        URLEncoder.encode(artist, "UTF-8"),
                        URLEncoder.encode(album, "UTF-8")
                );
                // The url slot carries the request URL; type 0 makes onResponse parse the "album"
                // object, and album fills the word slot.
                new AsyncRequest().execute(new Holder(request, view, true, 0, artist, album));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    private String getUrlForArtist(String artist, Boolean isBigImage, ImageView view) {
        // Same cache rule as getUrlForAlbum: null means a miss, while "" is a cached error entry
        // and is returned as is.
        String image = getFromDb(artist, isBigImage);
        if (image != null) {
            Log.d("debug", "get "+artist+" from db");
            Log.d("debug", "result: "+image);

        } else { //not found in db
            Log.d("debug",artist+" isn't exists in db");
            try {
                String request = String.format("%s?format=json&method=%s&api_key=%s&artist=%s", mURL,
                        URLEncoder.encode("artist.getinfo", "UTF-8"),
                        URLEncoder.encode(mAPIkey, "UTF-8"),
                        URLEncoder.encode(artist, "UTF-8")
                );
                // Type 1 with the artist-only Holder, so onResponse reads the "artist" object.
                new AsyncRequest().execute(new Holder(request, view, true, 1, artist));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    private String getUrlForTrack(String artist, String name, Boolean isBigImage, ImageView view) {
        // Track covers are looked up by album
        return getUrlForAlbum(artist, name, isBigImage, view);
    }

    /**
     * A null from the cache clears the view now and the pending fetch fills it later; an empty
     * string, stored for error 6, also clears it; any other value is loaded with Picasso.
     */
    public void setBigUrlForAlbum(ImageView view, String artist, String album) {
        if(BuildConfig.TYPE != 0) {
            String url = getUrlForAlbum(artist, album, true, view);
            // The lookup and any fetch run before this check, so a null view still triggers a
            // request.
            if (view != null) {
                if (url != null) {
                    if (url.equals(""))
                        view.setImageDrawable(null);
                    else
                        Picasso.with(mContext).load(url).into(view);
                } else {
                    view.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Same null, empty and URL handling as setBigUrlForAlbum, using the artist cache and the
     * artist.getinfo request.
     */
    public void setBigUrlForArtist(ImageView view, String artist) {
        if(BuildConfig.TYPE != 0) {
            String url = getUrlForArtist(artist, true, view);
            if (view != null) {
                if (url != null) {
                    if (url.equals(""))
                        view.setImageDrawable(null);
                    else
                        Picasso.with(mContext).load(url).into(view);
                } else {
                    view.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * The track name is passed on as the album name, for both the cache key and the album.getinfo
     * request, so a cover appears only when name matches an album title.
     */
    public void setBigUrlForTrack(ImageView view, String artist, String name) {
        if(BuildConfig.TYPE != 0) {
            String image = getUrlForTrack(artist, name, true, view);
            if (view != null) {
                if (image != null) {
                    if (image.equals(""))
                        view.setImageDrawable(null);
                    else
                        Picasso.with(mContext).load(image).into(view);
                } else {
                    view.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Same as setBigUrlForTrack, but a cache hit yields the small URL.
     */
    public void setSmallUrlForTrack(ImageView view, String artist, String name) {
        if(BuildConfig.TYPE != 0) {
            String image = getUrlForTrack(artist, name, false, view);
            if (view != null) {
                if (image != null) {
                    if (image.equals(""))
                        view.setImageDrawable(null);
                    else
                        Picasso.with(mContext).load(image).into(view);
                } else {
                    view.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * One GET per instance; only params[0] is read.
     */
    class AsyncRequest extends AsyncTask<Holder, Void, Holder> {

        @Override
        protected Holder doInBackground(Holder... params) {
            // Stays null on any failure, which onResponse treats as nothing to do, leaving the
            // view as the setter cleared it.
            Holder holder = null;
            try {
                Log.d("debug", "request for: "+params[0].getmArtist());
                Request request = new Request.Builder()
                        .url(params[0].getUrl())
                        .build();
                Response response = mClient.newCall(request).execute();
                // Copies every field of the request Holder but puts the response body in the url
                // slot; an HTTP error status still passes its body on, which is how error replies
                // reach the error-code check.
                holder = new Holder(response.body().string(),
                        params[0].getView(),
                        params[0].getBig(),
                        params[0].getType(),
                        params[0].getmArtist(),
                        params[0].getmAlbum(),
                        params[0].getmTrack());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return holder;
        }

        @Override
        protected void onPostExecute(Holder result) {
            super.onPostExecute(result);
            // Runs on the UI thread, where the Picasso loads and Realm writes in onResponse
            // happen.
            onResponse(result);
        }
    }

    /**
     * Carries one lookup both ways: url holds the request URL before the fetch and the response
     * body after it.
     */
    private class Holder {
        private ImageView view;
        private String url, mArtist, mAlbum, mTrack;
        private Boolean big;
        private Integer type;

        /**
         * Full copy constructor, used by doInBackground to rebuild the Holder around the response
         * body.
         */
        public Holder(String response, ImageView view, Boolean big, Integer type, String artist, String album, String track) {
            this.url = response;
            this.view = view;
            this.big = big;
            this.type = type;
            this.mAlbum = album;
            this.mTrack = track;
            this.mArtist = artist;
        }

        /**
         * Stores word as the album when type is 0; with a type matching neither branch the word is
         * dropped.
         */
        public Holder(String response, ImageView view, Boolean big, Integer type, String artist, String word) {
            this.url = response;
            this.view = view;
            this.big = big;
            this.type = type;
            if (type == 0) {
                this.mAlbum = word;
            } else if (type == 2) {
                this.mTrack = word;
            }
            this.mArtist = artist;
        }

        /**
         * For artist lookups, where only the artist name is needed.
         */
        public Holder(String response, ImageView view, Boolean big, Integer type, String artist) {
            this.url = response;
            this.view = view;
            this.big = big;
            this.type = type;
            this.mArtist = artist;
        }

        public ImageView getView() {
            return view;
        }

        public String getUrl() {
            return url;
        }

        public Boolean getBig() {
            return big;
        }

        public Integer getType() {
            return type;
        }

        public String getmArtist() {
            return mArtist;
        }

        public String getmAlbum() {
            return mAlbum;
        }

        public String getmTrack() {
            return mTrack;
        }
    }
}
