/*
 * Sends playback, library, playlist, radio and volume commands to an audio device over HTTP and
 * hands each reply to AmatiStartActivity.onResponse. Most public methods first check
 * BuildConfig.TYPE: when it is 0 they skip the network and pass "OK" or a TestDataGenerator result
 * straight to the activity. Otherwise they pack their arguments into a JSON array or object and
 * call sendRequest, which builds a request.cgi URL and starts an AsyncRequest. AsyncRequest runs
 * the GET on a background thread with the shared OkHttpClient and delivers the body, or null on
 * failure, back on the UI thread. Replies carry nothing that ties them to the call that caused
 * them.
 */
package com.quavilix.amatilinea.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavilix.amatilinea.AmatiApp;
import com.quavilix.amatilinea.AmatiStartActivity;
import com.quavilix.amatilinea.BuildConfig;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIHelper {
    /**
     * Cast to AmatiStartActivity on every reply path, so passing any other Context makes each
     * reply throw ClassCastException.
     */
    private Context mContext;
    /**
     * One client per helper, reused by every AsyncRequest this helper starts.
     */
    private OkHttpClient mClient = new OkHttpClient();
    private String mURL;

    public APIHelper(Context ctx, String URL) {
        this.mURL = URL;
        this.mContext = ctx;
    }

    /**
     * Takes the host from the application's AmatiApp status, so ctx.getApplicationContext() must
     * be an AmatiApp; the string is read once here, and later changes to the status are not seen
     * by this helper.
     */
    public APIHelper(Context ctx) {
        this.mURL = ((AmatiApp) ctx.getApplicationContext()).status.getUrl();
        this.mContext = ctx;
    }

    private void sendRequest(String cmd, String param) {
        try {
            String request = String.format("http://%s/cgi-bin/audio/request.cgi?request=cmd&cmd=%s&param=%s", mURL, cmd, URLEncoder.encode(param, "UTF-8"));
            Log.d("request", "request " + request);
            Log.d("ADD_TO_PLAYLIST", "request: "+request);
            // A fresh AsyncRequest is needed per call because an AsyncTask instance can be
            // executed only once.
            new AsyncRequest().execute(request);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run; if it
            // did, nothing would be sent and the activity would get no reply.
            e.printStackTrace();
        }
    }

    /**
     * Wraps a string argument in an object sent as the "action" command. Example: getAlbum("First
     * Album") sends {"action":"track","type":"album","arg":"First Album"}. A null name leaves
     * "arg" out of the object, and a JSON failure is printed with nothing sent.
     */
    private void sendAction(String action, String type, String name) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            data.put("type", type);
            data.put("arg", name);
            sendRequest("action", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the String version, but arg is written as a JSON number, e.g. playTrackId(3) sends
     * {"action":"play","type":"current","arg":3}.
     */
    private void sendAction(String action, String type, Integer name) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            data.put("type", type);
            data.put("arg", name);
            sendRequest("action", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playPause() {
        // TYPE 0 short-circuits the device: the activity receives "OK" inside this call, not later
        // from onPostExecute.
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            sendRequest("play-pause", "null");
        }
    }

    public void getStatus() {
        // In TYPE 0 the reply is whatever TestDataGenerator.generateStatus() returns, delivered
        // before this method returns.
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse(TestDataGenerator.generateStatus());
        } else {
            sendRequest("status", "null");
        }
    }

    public void getDb() {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse(TestDataGenerator.generateDb());
        } else {
            sendRequest("db", "null");
        }
    }

    public void getAlbum(String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse(TestDataGenerator.generateAlbum());
        } else {
            // Sends {"action":"track","type":"album","arg":name}; the artist, playlist and genre
            // lookups differ only in the type value.
            sendAction("track", "album", name);
        }
    }

    public void getArtist(String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse(TestDataGenerator.generateArtist());
        } else {
            sendAction("track", "artist", name);
        }
    }

    public void getPlaylist(String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse(TestDataGenerator.generatePlaylist());
        } else {
            sendAction("track", "playlist", name);
        }
    }

    public void getPlaylists() {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse(TestDataGenerator.generatePlaylists());
        } else {
            sendRequest("listplaylists", "null");
        }
    }

    public void getGenre(String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse(TestDataGenerator.generateGenre());
        } else {
            sendAction("track", "genre", name);
        }
    }

    public void removePlaylist(String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            // Removal goes through the action command, while clearPlaylist below sends its own
            // playlistclear command with a one-element array.
            sendAction("remove", "playlist", name);
        }
    }

    public void clearPlaylist(String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                JSONArray data = new JSONArray();
                // Produces a one-element array such as ["Party"].
                data.put(0, name);
                sendRequest("playlistclear", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createPlaylist(String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                JSONArray data = new JSONArray();
                data.put(0, name);
                // Creation reuses the playlistadd command of addTrackToPlaylist, with an empty
                // string where the file would go, e.g. ["Party",""].
                data.put(1, "");
                sendRequest("playlistadd", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller's type becomes the action's type, so {"action":"add","type":type,"arg":name} is
     * sent; unlike addTrackToPlaylist, no playlist name is given.
     */
    public void addToPlaylist(String type, String name) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            Log.d("ADD_TO_PLAYLIST", "ADD: add, "+type+", "+name);
            sendAction("add", type, name);
        }
    }

    public void addTrackToPlaylist(String playlist, String file) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                Log.d("ADD_TO_PLAYLIST", "ADD: playlistadd, "+playlist+", "+file);
                JSONArray data = new JSONArray();
                data.put(0, playlist);
                data.put(1, file);
                sendRequest("playlistadd", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeFromCurrentPlaylist(Integer pos) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                JSONArray data = new JSONArray();
                // pos goes in as a JSON number, e.g. [5], with the delete command.
                data.put(0, pos);
                sendRequest("delete", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeTrackFromPlaylist(String playlist, String file) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                JSONArray data = new JSONArray();
                data.put(0, playlist);
                data.put(1, file);
                sendRequest("playlistdelete", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearCurrentPlaylist() {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                JSONArray data = new JSONArray();
                // Reuses play-single, the command playTrack and playRadio use, with "*" in the
                // file slot and the same true flag.
                data.put(0, "*");
                data.put(1, true);
                sendRequest("play-single", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No TYPE check here, so this request goes out even when TYPE is 0; the same holds for
     * playRadio, setVolume, addRadioStation, getRadio, getRadioDirectory and getFileSystem.
     */
    public void playTrack(String file) {
        try {
            JSONArray data = new JSONArray();
            data.put(0,file);
            data.put(1,true);
            sendRequest("play-single", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCurrentPlaylist() {
        // In TYPE 0 the activity receives "OK" here, not generated data as the other lookups give.
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            sendRequest("playlistinfo", "null");
        }
    }

    public void playRadio(String url) {
        try {
            Log.d("debug", "RADIO: " + url);
            JSONArray data = new JSONArray();
            data.put(0, url);
            data.put(1, true);
            // Same [value,true] shape as playTrack, with url in the file slot of play-single.
            sendRequest("play-single", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVolume(Integer volume) {
        try {
            JSONArray data = new JSONArray();
            data.put(0, volume);
            sendRequest("set_vol", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRadioStation(String name, String url) {
        try {
            JSONArray data = new JSONArray();
            data.put(0, name);
            data.put(1, url);
            // radio-add takes [name, url] in that order.
            sendRequest("radio-add", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playTrackId(Integer value) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            // Uses the Integer overload of sendAction so arg is sent as a number.
            sendAction("play", "current", value);
        }
    }

    public void volUp() {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            sendRequest("vol-up", "null");
        }
    }

    public void volDown() {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            sendRequest("vol-down", "null");
        }
    }

    public void toNextSong() {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            sendRequest("next", "null");
        }
    }

    public void toPrevSong() {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            sendRequest("previous", "null");
        }
    }

    public void setRepeatSong(Boolean isChecked) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                JSONArray data = new JSONArray();
                // Equivalent to putting isChecked itself; a null isChecked fails unboxing here,
                // the NullPointerException is caught below, and no request is sent.
                if (isChecked) {
                    data.put(0, true);
                } else {
                    data.put(0, false);
                }
                // The same one-element array goes out twice, as set_repeat and then set_single, so
                // the activity gets two separate replies.
                sendRequest("set_repeat", data.toString());
                sendRequest("set_single", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setShuffle(Boolean isChecked) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                // As in setRepeatSong, a null isChecked is caught and sends nothing; otherwise
                // set_random gets [true] or [false].
                if (isChecked) {
                    JSONArray data = new JSONArray();
                    data.put(0, true);
                    sendRequest("set_random", data.toString());
                } else {
                    JSONArray data = new JSONArray();
                    data.put(0, false);
                    sendRequest("set_random", data.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayingTime(Integer current_song, Integer timeElapsed) {
        if (BuildConfig.TYPE == 0) {
            ((AmatiStartActivity) mContext).onResponse("OK");
        } else {
            try {
                JSONArray data = new JSONArray();
                // Sends seekid with [current_song, timeElapsed], e.g. [12,95], both as JSON
                // numbers.
                data.put(0, current_song);
                data.put(1, timeElapsed);
                sendRequest("seekid", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getRadio() {
        // Bypasses the CGI and fetches a static file under /audio/radio/; its body comes back
        // through onResponse like any other reply.
        String request = String.format("http://%s/audio/radio/categories.js.gz?null", mURL);
        new AsyncRequest().execute(request);
    }

    public void getRadioDirectory(String data) {
        if (data.equals("user")) {
            sendRequest("radio", "null");
        } else {
            String request = String.format("http://%s/audio/radio/%s.js.gz?null", mURL, data);
            new AsyncRequest().execute(request);
        }
    }

    public void getFileSystem(String arg) {
        try {
            JSONArray data = new JSONArray();
            // Sent as a one-element array, e.g. ["music"], with lsinfo.
            data.put(0,arg);
            sendRequest("lsinfo", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs one GET per instance; as an inner class it reads the enclosing helper's mClient and
     * mContext.
     */
    class AsyncRequest extends AsyncTask< String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null when building, executing or reading fails, and that null is what the
            // activity receives.
            String res = null;
            try {
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                // Blocking call, allowed here because doInBackground runs off the UI thread.
                Response response = mClient.newCall(request).execute();
                // Non-2xx statuses are only logged; their body is still returned like a success.
                Log.d("response", "response code: " + response.code());
                // Reads the whole body into one string.
                res = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so network replies reach onResponse there.
            super.onPostExecute(result);
            ((AmatiStartActivity) mContext).onResponse(result);
        }
    }
}
