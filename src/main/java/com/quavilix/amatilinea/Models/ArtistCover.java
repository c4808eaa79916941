/*
 * Realm model that caches small and big cover image strings for an artist, one record per artist
 * name.
 */
package com.quavilix.amatilinea.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ArtistCover extends RealmObject
{
    /**
     * The artist name itself is the primary key, so setArtist changes which record this is.
     */
    @PrimaryKey
    private String artist;
    private String small;
    private String big;

    /**
     * Empty constructor for Realm; all fields start null.
     */
    public ArtistCover()
    {

    }

    public ArtistCover(String artist, String small, String big)
    {
        this.artist = artist;
        this.small = small;
        this.big = big;
    }

    //Get

    public String getBig()
    {
        return big;
    }

    public String getSmall()
    {
        return small;
    }

    //Set

    public void setBig(String big)
    {
        this.big = big;
    }

    public String getArtist()
    {
        return artist;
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
