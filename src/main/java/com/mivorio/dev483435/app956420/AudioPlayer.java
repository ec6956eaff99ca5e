package com.mivorio.dev483435.app956420;

/**
 * The media player behind AudioService. Completed by the audio player issue.
 */
public class AudioPlayer {
    public enum PlaybackFeature { SEEK_TO }

    public boolean supports(PlaybackFeature feature) { throw new UnsupportedOperationException(); }

    public void seekTo(int position) { throw new UnsupportedOperationException(); }
}
