/*
 * A single static field shared by the whole process: each setPlaylist replaces the previous list,
 * whether it comes from a finished load or from createPendingIntent.
 */
package com.mivorio.dev483435.app956420;

/**
 * Holds the podcast's playlist between its list and episode screens.
 */
public final class Podcast_1605781947_39bc68503a_PlaylistManager {
    private static Playlist playlist;

    private Podcast_1605781947_39bc68503a_PlaylistManager() { }

    /** Null until the episode list has loaded. */
    public static Playlist getPlaylist() {
        return playlist;
    }

    public static void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }
}
