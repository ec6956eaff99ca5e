/*
 * Drives the playback services under Robolectric by calling onStartCommand directly with action
 * intents, then checks the player, playlist and audio-focus state and the local broadcasts the
 * service sends. A receiver registered before each test collects every state, position and track
 * broadcast into sent, and last searches that list newest-first. start builds a service, gives
 * each URI fake media so the shadow player can prepare it, and installs a playlist. Every setup
 * step and command then idles the main looper, so posted work and broadcasts finish before the
 * asserts run. Notification buttons are tested by firing their pending intents and capturing the
 * service start their receiver makes.
 */
package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefixes for extras, broadcast actions, audio-service actions and soundboard actions; the
     * tests append the short names such as TRACK_INDEX or PLAY.
     */
    private static final String X = "com.mivorio.dev483435.app956420.extra.";
    private static final String B = "com.mivorio.dev483435.app956420.broadcast.";
    private static final String A = "com.mivorio.dev483435.app956420.audio.action.";
    private static final String S = "com.mivorio.dev483435.app956420.soundboard.action.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the receiver registered in listen; JUnit makes a new instance for each test,
     * so the list starts empty every time.
     */
    private final List<Intent> sent = new ArrayList<>();
    private AudioCacheService cache;

    @Before
    public void listen() {
        // Only these three broadcast actions are captured, so last can find nothing else.
        IntentFilter filter = new IntentFilter(B + "STATE_CHANGED");
        filter.addAction(B + "POSITION_CHANGED");
        filter.addAction(B + "TRACK_CHANGED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
    }

    /**
     * Builds and creates the service without starting it. Each URI gets a 60000 ms MediaInfo so
     * the shadow player can prepare and play it; without this entry, preparing the data source
     * would fail.
     */
    private <T extends AudioService> T start(Class<T> type, String... uris) {
        T service = Robolectric.buildService(type).create().get();
        Playlist playlist = new Playlist("p", "screen");
        for (String uri : uris) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
            playlist.add(new AudioItem(uri, "Title", null, null, null, null, 60));
        }
        service.setPlaylist(playlist);
        // Lets anything that setPlaylist posted to the main looper run before the caller sends its
        // first command.
        idle(0);
        return service;
    }

    private void command(AudioService service, Intent intent) {
        // Flags 0 and start id 1 stand in for the system's delivery; the idle afterwards runs
        // asynchronous preparation and delivers the resulting broadcasts.
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    private void idle(long millis) {
        // The main looper is paused, so idleFor advances its clock by millis and runs every task
        // due in that span; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the newest captured broadcast with action B + action, or null; callers dereference
     * the result at once, so a missing broadcast fails the test with a NullPointerException.
     */
    private Intent last(String action) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals(B + action)) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** Fires the notification button and returns the service start its receiver makes. */
    private Intent press(AudioService service, int button) throws Exception {
        // Requires the service to have posted a foreground notification. The started-services
        // queue is cleared first so the returned intent is the one the button's receiver started,
        // and button indexes into notification.actions.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        shadowOf(app).clearStartedServices();
        notification.actions[button].actionIntent.send();
        idle(0);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void playPauseSkipAndStopChangeStateAndBroadcast() throws Exception {
        AudioService service = start(AudioService.class, "/music/a.mp3", "/music/b.mp3");
        // PLAY with index 0 and player type 2; the STATE_CHANGED broadcast is expected to echo
        // type 2 back.
        command(service, new Intent(A + "PLAY").putExtra(X + "TRACK_INDEX", 0).putExtra(X + "PLAYER_TYPE", 2));
        assertEquals(AudioService.PlayerState.Playing, service.getPlaylist().state);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(AudioService.FocusState.Focused, service.focusState);
        assertEquals(0, last("TRACK_CHANGED").getIntExtra(X + "TRACK_INDEX", -1));
        Intent state = last("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(X + "STATE"));
        assertEquals(2, state.getIntExtra(X + "PLAYER_TYPE", 0));
        assertEquals("/music/a.mp3", ((AudioItem) state.getParcelableExtra(X + "CURRENT_ITEM")).uri);
        // Advancing the clock by one second makes the position broadcast report 1000 for the
        // current file.
        idle(1000);
        assertEquals("/music/a.mp3", last("POSITION_CHANGED").getStringExtra(X + "FILE"));
        assertEquals(1000, last("POSITION_CHANGED").getIntExtra(X + "SEEK_POSITION", 0));

        // The notification's pause button reaches the service through AudioIntentReceiver.
        Intent pause = press(service, 0);
        assertEquals(A + "PAUSE", pause.getAction());
        assertEquals(AudioService.class.getName(), pause.getComponent().getClassName());
        // Delivers the captured PAUSE intent to the service, as the system would after the
        // receiver starts it.
        command(service, pause);
        assertEquals("Paused", last("STATE_CHANGED").getStringExtra(X + "STATE"));
        // A focus gain resumes only what a focus loss paused.
        service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
        // Resumes playback so that the next focus loss, rather than the user, causes the pause
        // that a focus gain then undoes.
        command(service, new Intent(A + "PLAY"));
        service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // SKIP moves to index 1, points the player at the second file and keeps playing.
        command(service, new Intent(A + "SKIP"));
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(X + "TRACK_INDEX", -1));
        assertEquals(1, service.trackIndex);
        assertEquals(DataSource.toDataSource("/music/b.mp3"), shadowOf(service.player).getDataSource());
        assertEquals("Playing", last("STATE_CHANGED").getStringExtra(X + "STATE"));

        // STOP is expected to release focus, mark the playlist Stopped and stop the service
        // itself.
        command(service, new Intent(A + "STOP"));
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(X + "STATE"));
        assertEquals(AudioService.PlayerState.Stopped, service.getPlaylist().state);
        assertEquals(AudioService.FocusState.NoFocus, service.focusState);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cachedRemoteItemPlaysFromItsFileWhenTheCacheAsks() throws Exception {
        // The cache updater records a downloaded copy; the cache service reads it back.
        File file = new File(app.getFilesDir(), "ep.mp3");
        // createNewFile must return true, so the cached copy exists on disk when the cache is read
        // back.
        assertTrue(file.createNewFile());
        // The key is the remote URI, the path is the local copy, and the cache filename names the
        // store that the updater writes and loadCache reads.
        Intent saved = new Intent(AudioCacheUpdater.ACTION_SET_DOWNLOADED).putExtra(AudioCacheUpdater.EXTRA_KEY, "http://feeds.example.com/ep.mp3")
                .putExtra(AudioCacheUpdater.EXTRA_PATH, file.getPath()).putExtra(AudioCacheUpdater.EXTRA_CACHE_FILENAME, "cache.dat");
        // onHandleIntent runs synchronously on the test thread, so the record is written before
        // the cache service loads it.
        Robolectric.buildService(AudioCacheUpdater.class).create().get().onHandleIntent(saved);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.loadCache("cache.dat");
        // Any bind to AudioCacheService now returns this instance's binder, so the playing service
        // sees the cache loaded here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        // Media info goes on the local path because that path, not the remote URI, becomes the
        // player's data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioService service = start(AudioService.class, "/music/a.mp3", "http://feeds.example.com/ep.mp3");

        // FROM_URI selects the track by URI instead of index; the remote item sits at index 1.
        command(service, new Intent(A + "PLAY").putExtra(X + "FROM_URI", "http://feeds.example.com/ep.mp3"));
        assertEquals(1, service.trackIndex);
        assertTrue(service.isPlaying());
        assertTrue(service.isPlayingCachedFile());
        assertFalse(service.isStreaming());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.player).getDataSource());
    }

    @Test
    public void soundboardRestartsOnRepeatedPlayAndItsNotificationReachesItsReceiver() throws Exception {
        SoundboardService service = start(SoundboardService.class, "/sounds/a.mp3");
        command(service, new Intent(S + "PLAY").putExtra(X + "TRACK_INDEX", 0));
        // After 500 ms of playback the position has reached at least 500.
        idle(500);
        int reached = service.getCurrentPosition();
        assertTrue(reached >= 500);
        // A second PLAY for the same index restarts the sound, so the position falls more than 400
        // below the value reached.
        command(service, new Intent(S + "PLAY").putExtra(X + "TRACK_INDEX", 0));
        assertTrue(service.getCurrentPosition() < reached - 400);
        assertTrue(service.isPlaying());

        // On the soundboard notification, button 1 is expected to be the stop action.
        Intent stop = press(service, 1);
        assertEquals(S + "STOP", stop.getAction());
        assertEquals(SoundboardService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void soundboardUrlBroadcastReachesItsServiceThroughTheManifestAndOpensTheLink() {
        // Robolectric registers manifest receivers by action alone, so the package manager, which
        // reads the manifest's filters with their data, resolves the receiver as the system would.
        Intent broadcast = new Intent(S + "URL", Uri.parse("http://example.com/page")).setPackage(app.getPackageName());
        // Matching the intent's data against the manifest filters should find exactly one
        // receiver.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        // Naming the resolved class makes the broadcast explicit, so Robolectric delivers it to
        // that receiver even though it registers receivers by action alone.
        app.sendBroadcast(broadcast.setClassName(app, receivers.get(0).activityInfo.name));
        idle(0);
        Intent url = shadowOf(app).getNextStartedService();
        assertEquals(SoundboardService.class.getName(), url.getComponent().getClassName());
        // A soundboard with an empty playlist handles the forwarded URL intent by starting an
        // ACTION_VIEW activity for the same URI.
        command(start(SoundboardService.class), url);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/page", opened.getDataString());
    }

    @Test
    public void soundboardStaysUnfocusedOnFailedRequestAndPausesWhenNoisy() {
        // Makes the next focus request fail; the service is expected to play anyway while staying
        // NoFocus.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        SoundboardService service = start(SoundboardService.class, "/sounds/a.mp3");
        command(service, new Intent(S + "PLAY").putExtra(X + "TRACK_INDEX", 0));
        assertEquals(AudioService.FocusState.NoFocus, service.focusState);
        assertTrue(service.isPlaying());

        // The app-wide becoming-noisy broadcast reaches the service's receiver, which pauses
        // playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertTrue(service.isPaused());
    }
}
