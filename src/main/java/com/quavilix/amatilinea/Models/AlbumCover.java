/*
 * Realm model that caches small and big cover image strings for one album, keyed by artist and
 * album together.
 */
package com.quavilix.amatilinea.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AlbumCover extends RealmObject
{
    private String artist;
    private String album;
    private String small;
    private String big;
    /**
     * Only the four-argument constructor builds the key. setArtist and setAlbum do not rebuild it,
     * so changing them leaves the old key in place.
     */
    @PrimaryKey
    private String key;

    /**
     * No-argument constructor for Realm, which leaves every field null, the key included.
     */
    public AlbumCover()
    {

    }

    public AlbumCover(String artist, String album, String small, String big)
    {
        this.artist = artist;
        this.album = album;
        this.small = small;
        this.big = big;
        // Joins the two names with a slash, e.g. "A" and "B" give "A/B"; a null part becomes the
        // text "null".
        key = artist + "/" + album;
    }

    //Get

    public String getBig()
    {
        return big;
    }

    public String getAlbum()
    {
        return album;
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

    public void setAlbum(String album)
    {
        this.album = album;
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
