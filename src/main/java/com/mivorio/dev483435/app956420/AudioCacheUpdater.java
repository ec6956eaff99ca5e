/*
 * Runs as a queued background service that marks one audio entry as downloaded in a named cache
 * file and reports the result through in-process broadcasts. Each start request first passes
 * through onStartCommand on the main thread. On Android O and later that puts the service in the
 * foreground with a quiet notification, and for a cancel action it flags the running task and
 * stops the service; the request is then queued for onHandleIntent on the worker thread. The
 * worker loads the cache map, sets path, downloaded flag and state for the key, saves the map, and
 * sends a saved, cancelled or error broadcast carrying the request's extras. The volatile
 * cacheTask field is the only link between the two threads, holding the flag of the load or save
 * now running.
 */
package com.mivorio.dev483435.app956420;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    /**
     * Start action; its request must carry non-empty EXTRA_CACHE_FILENAME, EXTRA_KEY and
     * EXTRA_PATH, or the worker answers with ACTION_ERROR.
     */
    public static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev483435.app956420.AudioCacheUpdater.action.SET_DOWNLOADED";
    public static final String EXTRA_PATH = "com.mivorio.dev483435.app956420.extra.PATH";
    public static final String EXTRA_KEY = "com.mivorio.dev483435.app956420.extra.KEY";
    public static final String EXTRA_CACHE_FILENAME = "com.mivorio.dev483435.app956420.extra.AUDIO_CACHE_FILENAME";

    /**
     * Result actions go out through LocalBroadcastManager, so only receivers in this process get
     * them, and each one copies the extras of the request it answers.
     */
    public final static String ACTION_SAVED = "com.mivorio.dev483435.app956420.AudioCacheUpdater.broadcast.SAVED";

    public static final String ACTION_CANCEL = "com.mivorio.dev483435.app956420.AudioCacheUpdater.action.CANCEL";

    public final static String ACTION_CANCELLED = "com.mivorio.dev483435.app956420.AudioCacheUpdater.broadcast.CANCELLED";
    public final static String ACTION_ERROR = "com.mivorio.dev483435.app956420.AudioCacheUpdater.broadcast.ERROR";

    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;
    /**
     * Records whether startForeground was called, so the worker and onDestroy know whether a
     * notification must be removed.
     */
    private boolean isForeground;

    /**
     * Written by the worker thread and read by onStartCommand on the main thread, hence volatile;
     * null while no load or save is running.
     */
    private volatile CacheTask cacheTask;
    private LocalBroadcastManager broadcaster;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; this one is low importance, hidden on
        // the lock screen, and has no badge, lights or vibration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.audio_manager_notification_channel);
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            chan.setShowBadge(false);
            chan.enableLights(false);
            chan.enableVibration(false);
            manager.createNotificationChannel(chan);
        }
    }


    @Override
    public void onDestroy() {
        // Flags any load or save still running when the service is torn down.
        if(cacheTask!=null) {
            cacheTask.cancel();
            cacheTask=null;
        }
        if(isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            // Every non-null request, cancel included, puts the service in the foreground on
            // Android O and later before any work is queued.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification newNotification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();

                isForeground = true;
                startForeground(notificationId, newNotification);
            }

            final String action = intent.getAction();
            if( action!=null) {
                // Cancel is handled here on the main thread because the worker thread may be busy
                // with the current request; the intent is still queued below and does nothing
                // there.
                if (ACTION_CANCEL.equals(action)) {
                    if(cacheTask!=null)
                        cacheTask.cancel();
                    stopForeground(true);
                    isForeground = false;
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each early exit uses break handling, so control always reaches the foreground cleanup at
        // the end of the method.
        handling:
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_DOWNLOADED.equals(action)) {
                final String cacheFileName = intent.getStringExtra(EXTRA_CACHE_FILENAME);
                if(cacheFileName!=null && cacheFileName.length()>0) {
                    final String key = intent.getStringExtra(EXTRA_KEY);
                    if(key!=null && key.length()>0) {
                        final String mediaPath = intent.getStringExtra(EXTRA_PATH);
                        if(mediaPath!=null && mediaPath.length()>0) {
                            AudioCacheMap cacheMap = new AudioCacheMap();
                            // The flag is published before load, so a cancel arriving during the
                            // load reaches this task.
                            CancelFlag localTask = new CancelFlag(); cacheTask = localTask;
                            // FileNotFoundException is caught before the general IOException, so a
                            // missing cache file leaves the map empty and the entry goes into a
                            // new file, while any other read failure ends in an error broadcast.
                            try {

                                cacheMap.load(this, cacheFileName, localTask);
                                if( !localTask.isCancelled() ) {

                                    cacheTask=null;
                                } else {
                                    sendCancelledBroadcast(intent);
                                    cacheTask=null;
                                    break handling;
                                }
                            } catch (FileNotFoundException fl) {
                                // no existing cache file; carry on and write a new one
                            } catch (IOException io) {
                                io.printStackTrace();
                                sendErrorBroadcast(intent);
                                cacheTask=null;
                                break handling;
                            }
                            // The key is updated only after a full load, so other entries read
                            // from the file are kept when it is saved again.
                            cacheMap.setPath(key, mediaPath );
                            cacheMap.setDownloaded(key, true );
                            cacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
                            if(cacheFileName!=null && cacheFileName.length()>0) {
                                // A new flag for the save phase, published before save so a cancel
                                // during the write is seen.
                                cacheTask = localTask = new CancelFlag();
                                try {
                                    cacheMap.save(this, cacheFileName, localTask);
                                    // A save that returns with the flag set counts as cancelled,
                                    // not saved.
                                    if (localTask.isCancelled()) {
                                        sendCancelledBroadcast(intent);
                                        break handling;
                                    } else {
                                        cacheTask = null;
                                        Intent savedIntent = new Intent();
                                        savedIntent.setAction(ACTION_SAVED);
                                        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        if (intent != null) {
                                            savedIntent.putExtras(intent.getExtras());
                                        }
                                        broadcaster.sendBroadcast(savedIntent);
                                        break handling;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached when save throws IOException, so a failed write also ends
                            // with ACTION_ERROR.
                            sendErrorBroadcast(intent);
                        } else {
                            sendErrorBroadcast(intent);
                        }
                    } else {
                        sendErrorBroadcast(intent);
                    }
                } else {
                    sendErrorBroadcast(intent);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
        // Removes the foreground notification after each handled request, whatever its outcome.
        if(isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    /**
     * Both helpers copy the request's extras, so a receiver can match the reply by key, path or
     * file name.
     */
    private void sendCancelledBroadcast( Intent intent ) {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction(ACTION_CANCELLED);
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            cancelledIntent.putExtras(intent.getExtras());
        }
        broadcaster.sendBroadcast( cancelledIntent );
    }

    private void sendErrorBroadcast( Intent intent ) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            errorIntent.putExtras(intent.getExtras());
        }
        broadcaster.sendBroadcast( errorIntent );
    }

}
