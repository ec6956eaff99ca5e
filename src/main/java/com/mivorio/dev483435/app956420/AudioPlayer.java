/*
 * Adds to MediaPlayer a live-stream mark that AudioService sets for each item and checks before
 * any seek.
 */
package com.mivorio.dev483435.app956420;

import android.media.MediaPlayer;

/**
 * The media player behind AudioService: a MediaPlayer that tells whether its source can seek.
 */
public class AudioPlayer extends MediaPlayer {
    public enum PlaybackFeature { SEEK_TO }

    /** Set by AudioService for a live stream, which has no end to seek within. */
    boolean liveStream;

    public boolean supports(PlaybackFeature feature) {
        // Seeking is refused only for a live stream, and any other feature is always supported.
        return feature != PlaybackFeature.SEEK_TO || !liveStream;
    }
}
