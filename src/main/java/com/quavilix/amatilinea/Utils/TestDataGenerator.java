/*
 * Returns fixed JSON strings shaped like the player's replies: a status with a song playing, a
 * library of one genre, artist and album, one playlist, and a two-song list.
 */
package com.quavilix.amatilinea.Utils;

/**
 * Canned replies in the player's shapes, used instead of a player only when BuildConfig.TYPE is 0.
 */
public class TestDataGenerator {

    /**
     * Shared by the album, artist, genre and playlist replies, so every listing shows these same
     * two songs whatever was asked for.
     */
    private static final String SONGS = "[{\"file\":\"music/a.mp3\",\"Title\":\"Song A\",\"Artist\":\"Artist\",\"Album\":\"Album\",\"Time\":185},"
            + "{\"file\":\"music/b.mp3\",\"Title\":\"Song B\",\"Artist\":\"Artist\",\"Album\":\"Album\",\"Time\":240}]";

    public static String generateStatus() {
        // The numbers agree with the other replies: two songs, playlistlength 2, and songdata
        // describing the first entry of SONGS.
        return "{\"volume\":50,\"repeat\":0,\"random\":0,\"single\":0,\"mute\":0,\"state\":\"play\","
                + "\"stats\":{\"artists\":1,\"songs\":2,\"albums\":1},\"playlist\":1,\"playlistlength\":2,"
                + "\"songid\":1,\"nextsongid\":2,\"time\":\"15:185\",\"songdata\":{\"Title\":\"Song A\","
                + "\"Artist\":\"Artist\",\"Album\":\"Album\",\"Genre\":\"Rock\",\"file\":\"music/a.mp3\"}}";
    }

    public static String generateDb() {
        return "{\"genres\":[{\"Title\":\"Rock\"}],\"artists\":[{\"Title\":\"Artist\"}],"
                + "\"albums\":[{\"Title\":\"Album\",\"Artist\":\"Artist\"}]}";
    }

    public static String generatePlaylists() {
        return "[{\"playlist\":\"Favourites\"}]";
    }

    public static String generateAlbum() {
        return SONGS;
    }

    public static String generateArtist() {
        return SONGS;
    }

    public static String generateGenre() {
        return SONGS;
    }

    public static String generatePlaylist() {
        return SONGS;
    }
}
