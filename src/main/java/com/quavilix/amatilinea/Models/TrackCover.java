package com.quavilix.amatilinea.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm object cached per artist and track, holding a small and a big image reference.
 */
public class TrackCover extends RealmObject
{
    private String artist;
    private String track;
    private String small;
    private String big;
    @PrimaryKey
    private String key;

    /**
     * Realm needs a public no-argument constructor. Objects built this way have a null key until
     * setKey is called.
     */
    public TrackCover()
    {

    }

    public TrackCover(String artist, String track, String small, String big)
    {
        this.artist = artist;
        this.track = track;
        this.small = small;
        this.big = big;
        // Primary key, e.g. artist "A" and track "B" give "A/B". The setters for artist and track
        // do not update it.
        key = artist + "/" + track;
    }

    //Get

    public String getBig()
    {
        return big;
    }

    public String getTrack()
    {
        return track;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getSmall()
    {
        return small;
    }

    public String getKey()
    {
        return key;
    }

    //Set

    public void setBig(String big)
    {
        this.big = big;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setTrack(String track)
    {
        this.track = track;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public void setSmall(String small)
    {
        this.small = small;
    }
}
