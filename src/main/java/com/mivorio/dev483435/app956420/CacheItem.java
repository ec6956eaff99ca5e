/*
 * Defines the enums for a cached URI's shown status and its cache-map state.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;

/**
 * One URI's entry in the download cache: its status as shown to the user, and its state in the
 * cache map file.
 */
public class CacheItem {
    public enum Status {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, STREAMING, PLAYING, PAUSED, STOPPED, CANCELLED, ERROR;

        /** The label from R.array.audio_cache_status_labels, which lists them in this order. */
        public String getLabel(Context context) {
            // Indexing by ordinal means that adding or reordering constants needs the same change
            // in the string array, or the labels shift or the index runs past its end.
            return context.getResources().getStringArray(R.array.audio_cache_status_labels)[ordinal()];
        }
    }

    public enum CacheState { NONE, DOWNLOADED }
}
