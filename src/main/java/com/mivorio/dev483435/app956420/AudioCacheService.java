/*
 * Runs a single worker thread that takes URIs off a shared queue, streams each one over HTTP into
 * the app's external podcast folder, and reports status changes and progress as local broadcasts.
 * A finished file does not count as cached until AudioCacheUpdater answers. updaterReceiver then
 * writes the path into the AudioCacheMap, sets the status to DOWNLOADED and may start playback in
 * AudioService. The queue lock guards queue, current and worker, and statuses and autoplay are
 * synchronized maps used from both threads. saveState and the two load methods keep the queue and
 * the cache map in private files whose names the client supplies.
 */
package com.mivorio.dev483435.app956420;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Downloads episodes to app storage on a worker thread, one at a time from its queue, and keeps each
 * URI's status and resume position. A finished download is recorded in the cache map file by
 * AudioCacheUpdater; the item counts as cached once its SAVED broadcast arrives.
 */
public class AudioCacheService extends Service {
    private static final String PREFIX = "com.mivorio.dev483435.app956420.";
    public static final String ACTION_START = PREFIX + "AudioCache.action.START";
    public static final String ACTION_DOWNLOAD = PREFIX + "AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = PREFIX + "AudioCache.action.DELETE";
    public static final String BROADCAST = PREFIX + "AudioCache.broadcast.";
    public static final String DOWNLOADER_BROADCAST = PREFIX + "FileDownloader.broadcast.";
    public static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
    private static final String CHANNEL_ID = "audio_cache";

    /**
     * The last status set for each URI. getStatus falls back to the cache map for a URI with no
     * entry here.
     */
    private final Map<String, CacheItem.Status> statuses = Collections.synchronizedMap(new HashMap<String, CacheItem.Status>());
    /** URIs to play once cached, with the PendingIntent for the download notification (may be null). */
    private final Map<String, PendingIntent> autoplay = Collections.synchronizedMap(new HashMap<String, PendingIntent>());
    /**
     * Waiting URIs with the next one at the head. Its own monitor also guards writes to worker,
     * current and currentFlag.
     */
    private final LinkedList<String> queue = new LinkedList<>();
    /**
     * Non-null while a worker thread runs. runQueue clears it under the queue lock just before the
     * thread exits, so download never takes a finished thread for a live one.
     */
    private Thread worker;
    /**
     * The URI being fetched, or null between items. It is volatile so that saveState and
     * cancelDownload can read it from other threads.
     */
    private volatile String current;
    /**
     * The cancel flag of the current fetch. A new flag is made for each item, so a cancel never
     * carries over to the next one.
     */
    private volatile CancelFlag currentFlag;

    /**
     * loadCache replaces the whole map, and positions set before that call go with the old map.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap();
    private String cacheFileName;
    private String queueFileName;
    private LocalBroadcastManager broadcaster;
    private Handler handler;

    /** Takes AudioCacheUpdater's outcome for a finished download. */
    private final BroadcastReceiver updaterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra(AudioCacheUpdater.EXTRA_KEY);
            if (key == null) {
                return;
            }
            // The value is read before containsKey because a null PendingIntent can be stored.
            // containsKey tells whether autoplay was requested, and get only supplies the
            // notification's content intent.
            PendingIntent contentIntent = autoplay.get(key);
            boolean play = autoplay.containsKey(key);
            autoplay.remove(key);
            if (AudioCacheUpdater.ACTION_SAVED.equals(intent.getAction())) {
                // Only a result for the cache file loaded now updates the map. A result for
                // another file still sets the status and sends the broadcast and the notification.
                if (intent.getStringExtra(AudioCacheUpdater.EXTRA_CACHE_FILENAME).equals(cacheFileName)) {
                    cacheMap.setPath(key, intent.getStringExtra(AudioCacheUpdater.EXTRA_PATH));
                    cacheMap.setDownloaded(key, true);
                    cacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
                }
                setStatus(key, CacheItem.Status.DOWNLOADED);
                send(BROADCAST + "DOWNLOADED", EXTRA_FROM_URI, key);
                showDownloadedNotification(key, contentIntent);
                if (play) {
                    // This action string equals AudioService's PLAY action, so AudioService looks
                    // the URI up in its playlist and plays it, from the cached copy once its cache
                    // binding is connected.
                    Intent playIntent = new Intent(PREFIX + "audio.action.PLAY", null, AudioCacheService.this, AudioService.class);
                    playIntent.putExtra(EXTRA_FROM_URI, key);
                    startService(playIntent);
                }
            } else {
                // Given the filter, anything other than SAVED and CANCELLED is ACTION_ERROR and
                // ends as ERROR.
                boolean cancelled = AudioCacheUpdater.ACTION_CANCELLED.equals(intent.getAction());
                setStatus(key, cancelled ? CacheItem.Status.CANCELLED : CacheItem.Status.ERROR);
                send(BROADCAST + (cancelled ? "CANCELLED" : "ERROR"), EXTRA_FROM_URI, key);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        handler = new Handler(Looper.getMainLooper());
        // Listens for all three outcomes of AudioCacheUpdater on the local broadcast manager.
        IntentFilter filter = new IntentFilter(AudioCacheUpdater.ACTION_SAVED);
        filter.addAction(AudioCacheUpdater.ACTION_CANCELLED);
        filter.addAction(AudioCacheUpdater.ACTION_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.registerReceiver(updaterReceiver, filter);

        // Notification channels exist only from Android O. The download-complete notifications are
        // posted on this low-importance channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            if (ACTION_DOWNLOAD.equals(intent.getAction())) {
                // A download started by intent is never high priority. A missing AUTOPLAY_INTENT
                // gives a null content intent.
                download(uri, false, intent.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false),
                        (PendingIntent) intent.getParcelableExtra(PREFIX + "extra.AUTOPLAY_INTENT"));
            } else if (ACTION_DELETE.equals(intent.getAction())) {
                delete(uri);
            }
        }
        // START only keeps the service running, so queued downloads go on after clients unbind.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder hands clients this service object, which AudioService reads through
        // serviceReference.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onDestroy() {
        // State is saved before the queue is cleared, so the current item and the waiting ones are
        // still written to the queue file.
        saveState(this, this);
        synchronized (queue) {
            queue.clear();
            if (current != null) {
                // Cancelling only sets the flag. The worker thread notices it at its next block
                // and deletes the partial file.
                cancelDownload(current);
            }
        }
        broadcaster.unregisterReceiver(updaterReceiver);
        super.onDestroy();
    }

    /** Saves the service's queue file and cache file; does nothing without a service. */
    public static void saveState(Context context, AudioCacheService service) {
        if (service == null) {
            return;
        }
        try {
            // A null name means loadQueue was never called, and then no queue file is written.
            if (service.queueFileName != null) {
                List<String> uris = new ArrayList<>();
                synchronized (service.queue) {
                    // The current item goes first, so loadQueue re-queues it ahead of the waiting
                    // items, which keep their old order.
                    if (service.current != null) {
                        uris.add(service.current);
                    }
                    uris.addAll(service.queue);
                }
                // The file holds a count and then one UTF string per URI, the layout loadQueue
                // reads back.
                DataOutputStream out = new DataOutputStream(service.openFileOutput(service.queueFileName, Context.MODE_PRIVATE));
                try {
                    out.writeInt(uris.size());
                    for (String uri : uris) {
                        out.writeUTF(uri);
                    }
                } finally {
                    out.close();
                }
            }
            if (service.cacheFileName != null) {
                service.cacheMap.save(service, service.cacheFileName, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Queues the downloads saved in the queue file, once per file name. */
    public void loadQueue(String fileName) {
        // Only the first call for a file name reads the file. Repeated calls just repeat the
        // LOADED broadcast.
        if (!fileName.equals(queueFileName)) {
            queueFileName = fileName;
            try {
                DataInputStream in = new DataInputStream(openFileInput(fileName));
                try {
                    for (int n = in.readInt(); n > 0; n--) {
                        // Each saved URI is appended with autoplay off, and a cached URI gets
                        // ALREADY_IN_CACHE instead of a queue place. If the file is truncated, the
                        // URIs read before the end stay queued.
                        download(in.readUTF(), false);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no queue saved yet
            }
        }
        send(BROADCAST + "LOADED", PREFIX + "extra.FILENAME", fileName);
    }

    /** Loads the cache map file, once per file name, so positions set since are kept. */
    public void loadCache(String fileName) {
        // Loads into a fresh map and swaps it in. A missing file or a partial read still becomes
        // the current map with whatever entries were read, the name is recorded, and the file is
        // not read again.
        if (!fileName.equals(cacheFileName)) {
            AudioCacheMap map = new AudioCacheMap();
            try {
                map.load(this, fileName, null);
            } catch (IOException e) {
                // no cache file yet: the map starts empty
            }
            cacheMap = map;
            cacheFileName = fileName;
        }
        send(BROADCAST + "LOADED", PREFIX + "extra.FILENAME", fileName);
    }

    /** The cached file's path when the cache map has it downloaded and the file exists, else null. */
    public String getCachedPath(String uri) {
        String path = cacheMap.getDownloadedPath(uri);
        // A record whose file has gone from storage counts as not cached, so download() fetches it
        // again.
        return (path != null && new File(path).exists()) ? path : null;
    }

    public boolean isCached(String uri) {
        return getCachedPath(uri) != null;
    }

    /** The status last set; without one DOWNLOADED for a cached URI, else NONE. */
    public CacheItem.Status getStatus(String uri) {
        CacheItem.Status status = statuses.get(uri);
        // For example, delete removes a URI's status, and once it is no longer cached that URI
        // reports NONE.
        return (status != null) ? status : (isCached(uri) ? CacheItem.Status.DOWNLOADED : CacheItem.Status.NONE);
    }

    public void setStatus(String uri, CacheItem.Status status) {
        statuses.put(uri, status);
        // Every change is broadcast, from whichever thread made it, with the status's enum name.
        send(BROADCAST + "STATUS_CHANGE", PREFIX + "extra.FILE", uri, PREFIX + "extra.STATUS", status.name());
    }

    public void setStatus(String uri, int position, CacheItem.Status status) {
        // The position goes into the cache map, where the next saveState stores it.
        setPosition(uri, position);
        setStatus(uri, status);
    }

    public int getPosition(String uri) {
        return cacheMap.getPosition(uri);
    }

    public void setPosition(String uri, int position) {
        cacheMap.setPosition(uri, position);
    }

    public boolean download(String uri, boolean autoplay) {
        return download(uri, false, autoplay, null);
    }

    /**
     * Queues a download, at the front when highPriority. Returns false when there is no URI; a
     * cached URI gets ALREADY_IN_CACHE instead.
     */
    public boolean download(String uri, boolean highPriority, boolean autoplay, PendingIntent autoplayIntent) {
        if (uri == null || uri.length() == 0) {
            return false;
        }
        // A cached URI is neither queued nor given an autoplay entry, and the caller still gets
        // true.
        if (isCached(uri)) {
            send(BROADCAST + "ALREADY_IN_CACHE", EXTRA_FROM_URI, uri);
            return true;
        }
        if (autoplay) {
            // Recorded even when the URI is already queued or running, so a later request can add
            // autoplay to a pending download.
            this.autoplay.put(uri, autoplayIntent);
        }
        synchronized (queue) {
            // A URI that is already current or queued is not added again. It keeps its place even
            // when highPriority is set and gets no new QUEUED status.
            if (!uri.equals(current) && !queue.contains(uri)) {
                if (highPriority) {
                    queue.addFirst(uri);
                } else {
                    queue.addLast(uri);
                }
                setStatus(uri, CacheItem.Status.QUEUED);
            }
            // Checked under the same lock runQueue holds while it clears worker, so an item added
            // just as the worker is exiting starts a new thread.
            if (worker == null) {
                worker = new Thread(this::runQueue, "AudioCacheService");
                worker.start();
            }
        }
        return true;
    }

    /** Drops a queued URI, or stops its running download at its next block. */
    public void cancelDownload(String uri) {
        synchronized (queue) {
            // A waiting URI is dropped at once and reported here. A running one is reported by
            // fetch once it stops.
            if (queue.remove(uri)) {
                autoplay.remove(uri);
                setStatus(uri, CacheItem.Status.CANCELLED);
                send(BROADCAST + "CANCELLED", EXTRA_FROM_URI, uri);
            } else if (uri != null && uri.equals(current)) {
                currentFlag.cancel();
            }
        }
    }

    /** Deletes the cached copy and marks it not downloaded in the cache file; the position stays. */
    public void delete(String uri) {
        String path = getCachedPath(uri);
        if (path != null) {
            new File(path).delete();
            cacheMap.setDownloaded(uri, false);
            cacheMap.setState(uri, CacheItem.CacheState.NONE);
            statuses.remove(uri);
            saveState(this, this);
            send(BROADCAST + "DELETED", EXTRA_FROM_URI, uri);
        }
    }

    private void runQueue() {
        while (true) {
            String uri;
            CancelFlag flag = new CancelFlag();
            synchronized (queue) {
                // Cleared first so that, once the queue is empty, no URI stays current after the
                // thread ends.
                current = null;
                if (queue.isEmpty()) {
                    worker = null;
                    return;
                }
                uri = queue.removeFirst();
                current = uri;
                currentFlag = flag;
            }
            fetch(uri, flag);
        }
    }

    /** Runs on the worker thread: downloads one URI into external app storage. */
    private void fetch(final String uri, CancelFlag flag) {
        // This status and the DOWNLOADING broadcast are sent from the worker thread.
        setStatus(uri, CacheItem.Status.DOWNLOADING);
        send(BROADCAST + "DOWNLOADING", EXTRA_FROM_URI, uri);
        String name = Uri.parse(uri).getLastPathSegment();
        // The hex hash of the whole URI keeps files apart when their last segments are equal.
        // Characters other than letters, digits, underscore, dot and hyphen become underscores, so
        // a last segment of "ep 1.mp3" gives the hash followed by "_ep_1.mp3".
        name = Integer.toHexString(uri.hashCode()) + (name != null ? "_" + name.replaceAll("[^\\w.-]", "_") : "");
        // This is null when external storage is unavailable. It is checked inside the try so that
        // it ends as an ERROR like any I/O failure.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        final File file = new File(dir, name);
        HttpURLConnection connection = null;
        try {
            if (dir == null) {
                throw new IOException(getString(R.string.error_external_storage_not_available));
            }
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any final response other than 200 fails the download, with the code as the error
            // message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the length is unknown, which becomes 0 here. With a
            // total of 0 the end-of-download progress test never matches.
            long total = Math.max(connection.getContentLength(), 0);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long sent = 0;
                int n;
                while (!flag.isCancelled() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress goes out for the first block, every 64 KB and at the end.
                    if (sent == 0 || done - sent >= 65536 || done == total) {
                        sent = done;
                        send(DOWNLOADER_BROADCAST + "PROGRESS", EXTRA_FROM_URI, uri,
                                PREFIX + "extra.PROGRESS_BYTES", done, PREFIX + "extra.TOTAL_BYTES", total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancel seen after the loop falls through to the cancel path below the try.
            if (!flag.isCancelled()) {
                // AudioCacheUpdater records the file; its SAVED broadcast makes the item cached.
                handler.post(() -> {
                    Intent update = new Intent(AudioCacheUpdater.ACTION_SET_DOWNLOADED, null, this, AudioCacheUpdater.class);
                    update.putExtra(AudioCacheUpdater.EXTRA_KEY, uri);
                    update.putExtra(AudioCacheUpdater.EXTRA_PATH, file.getAbsolutePath());
                    // The cache file name goes with the request so that updaterReceiver can tell
                    // whether the answer belongs to the map loaded now.
                    update.putExtra(AudioCacheUpdater.EXTRA_CACHE_FILENAME, cacheFileName);
                    ContextCompat.startForegroundService(this, update);
                });
                return;
            }
        } catch (IOException e) {
            // A failure that comes after a cancel is treated as the cancel, not as an error.
            if (!flag.isCancelled()) {
                file.delete();
                autoplay.remove(uri);
                setStatus(uri, CacheItem.Status.ERROR);
                send(DOWNLOADER_BROADCAST + "ERROR", EXTRA_FROM_URI, uri, PREFIX + "extra.ERROR_MESSAGE", e.getMessage());
                return;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after a cancel, either from the loop or through a failure, and the partial
        // file is removed.
        file.delete();
        autoplay.remove(uri);
        setStatus(uri, CacheItem.Status.CANCELLED);
        // A running download's cancel goes out under the downloader prefix, unlike the cancel of a
        // queued URI in cancelDownload.
        send(DOWNLOADER_BROADCAST + "CANCELLED", EXTRA_FROM_URI, uri);
    }

    private void showDownloadedNotification(String uri, PendingIntent contentIntent) {
        // The notification id is the URI's hash code, so a second download of the same URI
        // replaces the first one's notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.audio_cache_download_complete))
                .setContentText(Uri.parse(uri).getLastPathSegment())
                .setSmallIcon(R.drawable.ic_save_white_24dp)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(uri.hashCode(), builder.build());
    }

    /** Sends a local broadcast with the given extra name and value pairs (String or Long values). */
    private void send(String action, Object... extras) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Arguments come as name and value pairs. A Long value is stored as a long extra and any
        // other value is cast to String, so only String or Long values may be passed.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Long) {
                intent.putExtra((String) extras[i], (long) (Long) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        broadcaster.sendBroadcast(intent);
    }
}
