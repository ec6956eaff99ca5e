package com.mivorio.dev483435.app956420;

import android.content.Context;

/**
 * One URI's entry in the download cache. Completed by the download cache issue.
 */
public class CacheItem {
    public enum Status {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, STREAMING, PLAYING, PAUSED, STOPPED, CANCELLED, ERROR;

        public String getLabel(Context context) { throw new UnsupportedOperationException(); }
    }

    public enum CacheState { NONE, DOWNLOADED }
}
