package com.mivorio.dev483435.app956420;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads episodes to app storage and keeps each URI's status and resume position. Completed by
 * the download cache issue.
 */
public class AudioCacheService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    public static void saveState(Context context, AudioCacheService service) { throw new UnsupportedOperationException(); }

    public void loadQueue(String fileName) { throw new UnsupportedOperationException(); }
    public void loadCache(String fileName) { throw new UnsupportedOperationException(); }
    public boolean isCached(String uri) { throw new UnsupportedOperationException(); }
    public String getCachedPath(String uri) { throw new UnsupportedOperationException(); }
    public CacheItem.Status getStatus(String uri) { throw new UnsupportedOperationException(); }
    public void setStatus(String uri, CacheItem.Status status) { throw new UnsupportedOperationException(); }
    public void setStatus(String uri, int position, CacheItem.Status status) { throw new UnsupportedOperationException(); }
    public int getPosition(String uri) { throw new UnsupportedOperationException(); }
    public void setPosition(String uri, int position) { throw new UnsupportedOperationException(); }
    public boolean download(String uri, boolean autoplay) { throw new UnsupportedOperationException(); }
    public boolean download(String uri, boolean highPriority, boolean autoplay, PendingIntent autoplayIntent) { throw new UnsupportedOperationException(); }
    public void cancelDownload(String uri) { throw new UnsupportedOperationException(); }
    public void delete(String uri) { throw new UnsupportedOperationException(); }
}
