package com.mivorio.dev483435.app956420;

import android.content.Context;

import java.io.IOException;

/**
 * The cache map file: each key's path, downloaded flag and state. Completed by the download cache
 * issue.
 */
public class AudioCacheMap {
    public void load(Context context, String fileName, CancelFlag cancelFlag) throws IOException { throw new UnsupportedOperationException(); }

    public void save(Context context, String fileName, CancelFlag cancelFlag) throws IOException { throw new UnsupportedOperationException(); }

    public void setPath(String key, String path) { throw new UnsupportedOperationException(); }

    public void setDownloaded(String key, boolean downloaded) { throw new UnsupportedOperationException(); }

    public void setState(String key, CacheItem.CacheState state) { throw new UnsupportedOperationException(); }
}
