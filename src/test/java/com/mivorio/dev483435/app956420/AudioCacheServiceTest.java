/*
 * Runs AudioCacheService and AudioCacheUpdater under Robolectric against a local HTTP server and
 * records every local broadcast they send. The first test follows one download through progress,
 * the updater, a saved position and deletion. The second covers cancelling a slow download, a 404,
 * and an updater request that lacks a key. Updater intents run through direct onHandleIntent
 * calls, and idling the main looper delivers the broadcasts.
 */
package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The cache file newService loads; the updater request in the second test names it too.
     */
    private static final String CACHE_FILE = "Podcast_1605781947_39bc68503a_cache.dat";
    /**
     * Prefixes of the downloader and cache broadcast actions and of the extra keys, joined with
     * suffixes below.
     */
    private static final String DL = "com.mivorio.dev483435.app956420.FileDownloader.broadcast.";
    private static final String AC = "com.mivorio.dev483435.app956420.AudioCache.broadcast.";
    private static final String X = "com.mivorio.dev483435.app956420.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> got = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The service works on external storage, so it is marked mounted for Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port; base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow.mp3");
            if (exchange.getRequestURI().getPath().equals("/missing.mp3")) {
                // Passing -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Other paths declare 100000 bytes, which the test expects as the total and as the
                // cached file's length.
                exchange.sendResponseHeaders(200, 100000);
                try (OutputStream out = exchange.getResponseBody()) {
                    // The slow file comes in 1000 byte blocks, 20 ms apart.
                    for (int i = 0; i < (slow ? 100 : 1); i++) {
                        out.write(new byte[slow ? 1000 : 100000]);
                        out.flush();
                        // The pauses spread the slow file over about 2 seconds, leaving time to
                        // cancel after the first progress broadcast.
                        Thread.sleep(slow ? 20 : 0);
                    }
                } catch (Exception e) {
                    // the client went away
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {DL + "PROGRESS", DL + "CANCELLED", DL + "ERROR", AC + "DOWNLOADED",
                AC + "DELETED", AudioCacheUpdater.ACTION_ERROR}) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private AudioCacheService newService() {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // A fresh service reads the queue and cache files, which is how later steps check what was
        // saved.
        service.loadQueue("audio_cache.dat");
        service.loadCache(CACHE_FILE);
        return service;
    }

    /**
     * The most recent recorded broadcast with this action, or null if none came.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : got) {
            if (intent.getAction().equals(action)) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void downloadIsCachedThroughUpdaterAndDeleted() throws Exception {
        AudioCacheService service = newService();
        String uri = base + "ep.mp3";
        assertTrue(service.download(uri, true));
        // Waits until the download has asked for a service start, which is the updater request
        // checked next.
        Loopback.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheUpdater.ACTION_SET_DOWNLOADED, update.getAction());
        // Until the updater runs, the finished file is not counted as cached.
        assertFalse(service.isCached(uri));
        Intent progress = last(DL + "PROGRESS");
        assertEquals(100000, progress.getLongExtra(X + "PROGRESS_BYTES", 0));
        assertEquals(100000, progress.getLongExtra(X + "TOTAL_BYTES", 0));
        // The first broadcast reported fewer bytes, so progress arrived before the download ended.
        assertTrue(got.get(0).getLongExtra(X + "PROGRESS_BYTES", 0) < 100000);

        // No cache file exists yet: the updater writes a new one.
        AudioCacheUpdater updater = Robolectric.buildService(AudioCacheUpdater.class).create().get();
        updater.onHandleIntent(update);
        // Runs the queued main-looper tasks, delivering the local broadcasts sent by the updater.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uri, last(AC + "DOWNLOADED").getStringExtra(X + "FROM_URI"));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getStatus(uri));
        // After the update, the next started service is AudioService, given the downloaded URI.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(uri, play.getStringExtra(X + "FROM_URI"));

        service.setPosition(uri, 1234);
        // Saving and then loading a new service shows that the position and the cached entry
        // persist across instances.
        AudioCacheService.saveState(app, service);
        AudioCacheService next = newService();
        assertTrue(next.isCached(uri));
        assertEquals(1234, next.getPosition(uri));
        File file = new File(next.getCachedPath(uri));
        // The cached file holds all 100000 bytes the server sent.
        assertEquals(100000, file.length());

        next.delete(uri);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uri, last(AC + "DELETED").getStringExtra(X + "FROM_URI"));
        // Deleting removes the file and, as the third load shows, the saved entry.
        assertFalse(file.exists());
        assertFalse(newService().isCached(uri));
    }

    @Test
    public void cancelAndFailureEndTheDownload() throws Exception {
        AudioCacheService service = newService();
        String slow = base + "slow.mp3";
        service.download(slow, false);
        // Cancelled after the first progress, while most of the slow file is still to come.
        Loopback.waitFor(() -> last(DL + "PROGRESS") != null);
        service.cancelDownload(slow);
        Loopback.waitFor(() -> last(DL + "CANCELLED") != null);
        assertEquals(CacheItem.Status.CANCELLED, service.getStatus(slow));
        // No partial file is left in the podcasts directory.
        assertEquals(0, service.getExternalFilesDir(Environment.DIRECTORY_PODCASTS).list().length);

        service.download(base + "missing.mp3", false);
        Loopback.waitFor(() -> last(DL + "ERROR") != null);
        // The error message carries the HTTP status.
        assertEquals("HTTP 404", last(DL + "ERROR").getStringExtra(X + "ERROR_MESSAGE"));
        assertEquals(CacheItem.Status.ERROR, service.getStatus(base + "missing.mp3"));
        // A failed download asks no service to start.
        assertNull(shadowOf(app).getNextStartedService());

        // An update request without a key is refused.
        Intent noKey = new Intent(AudioCacheUpdater.ACTION_SET_DOWNLOADED);
        noKey.putExtra(AudioCacheUpdater.EXTRA_CACHE_FILENAME, CACHE_FILE);
        noKey.putExtra(AudioCacheUpdater.EXTRA_PATH, "/x.mp3");
        Robolectric.buildService(AudioCacheUpdater.class).create().get().onHandleIntent(noKey);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is broadcast as ACTION_ERROR, carrying the request's path.
        assertEquals("/x.mp3", last(AudioCacheUpdater.ACTION_ERROR).getStringExtra(AudioCacheUpdater.EXTRA_PATH));
    }
}
