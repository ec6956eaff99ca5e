package com.mivorio.dev483435.app956420;

/**
 * Holds the podcast's playlist between its list and episode screens. Completed by the podcast
 * issue.
 */
public final class Podcast_1605781947_39bc68503a_PlaylistManager {
    private Podcast_1605781947_39bc68503a_PlaylistManager() { }

    public static Playlist getPlaylist() { throw new UnsupportedOperationException(); }
}
