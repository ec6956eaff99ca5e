/*
 * Saved by name in PodcastPreferences, so renaming a constant breaks restoring a stored choice.
 */
package com.mivorio.dev483435.app956420;

/**
 * How a remote episode is played: streamed from its URI, or downloaded to the cache first.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
