/*
 * Holds the latest player status read from a JSON response, plus a server URL and a radio name
 * used to fill in a missing artist. setStatus parses the response and overwrites fields. Most keys
 * fall back to the value already held, so a partial response keeps earlier data, while song and
 * artist are rebuilt on every call. The Context is used only to look up the no-song and
 * is-playing-now texts, which also serve as markers when filling in song and artist. The getters
 * and setters add no further logic.
 */
package com.quavilix.amatilinea.Models;

import android.content.Context;
import android.util.Log;

import com.quavilix.amatilinea.R;

import org.json.JSONObject;

public class Status
{
    private String url;
    private String state;
    /**
     * Numeric fields start at 0 so the fallbacks passed to optInt are never null when unboxed.
     */
    private Integer repeat = 0;
    private Integer random = 0;
    private Integer single = 0;
    private boolean mute = false;
    private Integer volume = 0;
    private String playlist;
    private Integer playlistLength = 0;
    private Integer nextSongId = 0;
    private Integer artists = 0;
    private Integer songs = 0;
    private Integer albums = 0;
    private Integer songId = 0;
    private String song;
    private String songFile;
    private String genre;
    private String album;
    private String time;
    private String artist;
    /**
     * Set from outside through setRadio; copied into artist when a titled song has no artist.
     */
    private String radio;

    private boolean radioError;

    private Context mContext;

    public Status(Context c)
    {
        mContext = c;
    }

    /**
     * If the response is not valid JSON, only url changes and every other field keeps its value.
     */
    public void setStatus(String response, String url)
    {
        Log.d("radio", "radio = " + radio);
        this.url = url;

        JSONObject status = null;
        JSONObject stats = null;
        JSONObject songData = null;

        try
        {
            status = new JSONObject(response);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if(status != null)
        {

        repeat = status.optInt("repeat", repeat);
        random = status.optInt("random", random);
        single = status.optInt("single", single);
        mute = status.optBoolean("mute", mute);
        volume = status.optInt("volume", volume);
        state = status.optString("state", state);

        // When "stats" is present, a missing count inside it resets to 0. When "stats" itself is
        // absent, all three counts keep their values.
        if((stats = status.optJSONObject("stats")) != null)
        {
            artists = stats.optInt("artists", 0);
            songs = stats.optInt("songs", 0);
            albums = stats.optInt("albums", 0);
        }

        playlist = status.optString("playlist", playlist);
        playlistLength = status.optInt("playlistlength", playlistLength);
        // Unlike most fields, songid falls back to -1 rather than to the old value.
        songId = status.optInt("songid", -1);

        if ((songData = status.optJSONObject("songdata")) != null)
        {
            Log.d("status", "songData != null");

            // A missing title or artist takes the localized text, so the checks below can tell a
            // missing value from a real one. A real title equal to the no-song text counts as
            // missing.
            song = songData.optString("Title", mContext.getString(R.string.no_song));

            songFile = songData.optString("file", null);
            genre = songData.optString("Genre", null);
            album = songData.optString("Album", null);
            artist = songData.optString("Artist", mContext.getString(R.string.is_playing_now));

            Log.d("debug", "song: " + song + ", artist: " + artist);

            // A titled entry with no artist takes the radio name, which is null if setRadio was
            // never called.
            if(!song.equals(mContext.getString(R.string.no_song)) && (artist == null || artist.equals(mContext.getString(R.string.is_playing_now)))) {
                artist = radio;
            }

            else if(song.equals(mContext.getString(R.string.no_song)) && songFile != null) {
                // With no title, the last path segment of the file is shown, e.g. "music/x/a.mp3"
                // gives "a.mp3". With no slash, the index is -1 and the whole path is kept.
                int ind = songFile.lastIndexOf("/");
                song = songFile.substring(ind + 1);
                artist = "";
            }

        } else
        {
            Log.d("status", "songData == null");

            // Without songdata, song and artist reset to the placeholder texts, while songFile,
            // genre and album keep their old values.
            song = mContext.getString(R.string.no_song);
            artist = mContext.getString(R.string.is_playing_now);
        }

        // nextsongid is read only when the playlist holds at least two entries; otherwise the
        // earlier nextSongId is kept.
        if (playlistLength > 1)
        {
            nextSongId = status.optInt("nextsongid", -1);
        }
        // An empty playlist forces time to "1:1", and a missing time key gives the same value.
        if (playlistLength > 0)
            time = status.optString("time", "1:1");
        else
            time = "1:1";
    }
    }

    /**
     * Parses again with the url from the last two-argument call or from setUrl.
     */
    public void setStatus(String response)
    {
        setStatus(response, url);
    }

    //Get

    public Integer getRepeat()
    {
        return repeat;
    }

    public Integer getRandom()
    {
        return random;
    }

    public boolean isMute()
    {
        return mute;
    }

    public Integer getVolume()
    {
        return volume;
    }

    public String getState()
    {
        return state;
    }

    public Integer getArtists()
    {
        return artists;
    }

    public Integer getSongs()
    {
        return songs;
    }

    public Integer getAlbums()
    {
        return albums;
    }

    public String getSong()
    {
        return song;
    }

    public String getGenre()
    {
        return genre;
    }

    public String getAlbum()
    {
        return album;
    }

    public String getTime()
    {
        return time;
    }

    public String getArtist()
    {
        return artist;
    }

    public Integer getSongId()
    {
        return songId;
    }

    public Integer getPlaylistLength()
    {
        return playlistLength;
    }

    public Integer getNextSongId()
    {
        return nextSongId;
    }

    public String getUrl()
    {
        return url;
    }

    public Integer getSingle()
    {
        return single;
    }

    public String getPlaylist()
    {
        return playlist;
    }

    //Set

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setRepeat(Integer repeat)
    {
        this.repeat = repeat;
    }

    public void setRandom(Integer random)
    {
        this.random = random;
    }

    public void setSingle(Integer single)
    {
        this.single = single;
    }

    public void setMute(boolean mute)
    {
        this.mute = mute;
    }

    public void setVolume(Integer volume)
    {
        this.volume = volume;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setArtists(Integer artists)
    {
        this.artists = artists;
    }

    public void setSongs(Integer songs)
    {
        this.songs = songs;
    }

    public void setAlbums(Integer albums)
    {
        this.albums = albums;
    }

    public void setSong(String song)
    {
        this.song = song;
    }

    public String getSongFile() { return songFile; }

    public void setSongFile(String songFile)
    {
        this.songFile = songFile;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public void setSongId(Integer songId)
    {
        this.songId = songId;
    }

    public void setPlaylist(String playlist)
    {
        this.playlist = playlist;
    }

    public void setPlaylistLength(Integer playlistLength)
    {
        this.playlistLength = playlistLength;
    }

    public void setNextSongId(Integer nextSongId)
    {
        this.nextSongId = nextSongId;
    }

    public boolean isRadioError()
    {
        return radioError;
    }

    public void setRadioError(boolean radioError)
    {
        this.radioError = radioError;
    }

    public String getRadio()
    {
        return radio;
    }

    public void setRadio(String radio)
    {
        this.radio = radio;
    }
}
