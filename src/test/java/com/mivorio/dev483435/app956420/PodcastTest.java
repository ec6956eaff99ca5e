/*
 * Drives the podcast list, the episode screen and the preferences against a feed served by
 * Loopback. The server answers the feed path with FEED, the first episode's audio with 1000 bytes
 * and anything else with 404. openEpisode pre-registers the AudioService and AudioCacheService
 * binders for the intents the screen binds with, so the activity talks to the instances the test
 * inspects. Robolectric records service starts without running them, so the tests pull starts from
 * that queue with nextStartedService and deliver them by hand. The server is stopped after each
 * test, which also restores the proxy properties.
 */
package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    private static final String X = "com.mivorio.dev483435.app956420.extra.";
    private static final String AUDIO = "com.mivorio.dev483435.app956420.audio.action.";
    /**
     * Two episodes with enclosures; only the first has a pubDate, so only it shows a date.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Cast</title>"
            + "<item><title>Episode one</title><link>http://example.com/e1</link><description>About one</description>"
            + "<pubDate>Mon, 02 Jan 2023 10:00:00 +0000</pubDate><enclosure url=\"http://example.com/e1.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Episode two</title><link>http://example.com/e2</link><description>About two</description>"
            + "<enclosure url=\"http://example.com/e2.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private AudioService player;

    @Before
    public void serveFeedThroughProxy() throws Exception {
        server = Loopback.serveThroughProxy(exchange -> {
            String path = exchange.getRequestURI().getPath();
            Loopback.respond(exchange, path.equals("/e1.mp3") ? new byte[1000]
                    : path.equals("/podcast.xml") ? FEED.getBytes(StandardCharsets.UTF_8) : null);
        });
    }

    @After
    public void stopServer() {
        Loopback.stop(server);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the episode screen with both services bound as the system would bind them. */
    private Podcast_1605781947_39bc68503a_Episode openEpisode(Intent intent) {
        // Kept in a field so tests can hand PLAY and PAUSE intents to the same bound player.
        player = Robolectric.buildService(AudioService.class).create().get();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(AUDIO + "START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), player.onBind(null));
        // The cache bind action is built from the X prefix by swapping its trailing "extra."
        // segment.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(X.replace("extra.", "AudioCache.action.START"), null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        Podcast_1605781947_39bc68503a_Episode episode = Robolectric.buildActivity(Podcast_1605781947_39bc68503a_Episode.class, intent).setup().get();
        // Runs the posted bind callbacks so the screen is connected before the test acts.
        idle();
        return episode;
    }

    private Podcast_1605781947_39bc68503a_Episode openFirstEpisode() {
        Playlist playlist = new Playlist("Podcast_1605781947_39bc68503a", Podcast_1605781947_39bc68503a_Episode.class.getName());
        playlist.add(new AudioItem("http://example.com/e1.mp3", "Episode one", null, null, "Mon, 02 Jan 2023 10:00:00 +0000", "About one", 125));
        playlist.add(new AudioItem("file:///sdcard/e2.mp3", "Episode two", null, null, null, null, 0));
        // The episode screen reads its playlist from this static manager. The first item is
        // remote, with a date, a description and 125; the second is a local file.
        Podcast_1605781947_39bc68503a_PlaylistManager.setPlaylist(playlist);
        return openEpisode(new Intent(app, Podcast_1605781947_39bc68503a_Episode.class).putExtra("TRACK_INDEX", 0));
    }

    private static String text(Podcast_1605781947_39bc68503a_Episode episode, int id) {
        return ((TextView) episode.findViewById(id)).getText().toString();
    }

    private Intent nextStartedService(String action) {
        // Consumes the queue up to the first start with the action and discards the starts before
        // it; throws if none has that action.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void tapOnAnEpisodeOpensItsScreen() throws Exception {
        ActivityController<Podcast_1605781947_39bc68503a> list = Robolectric.buildActivity(Podcast_1605781947_39bc68503a.class).setup();
        // Setting up the list starts the refresh service, and its intent must ask for media
        // support.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertTrue(refresh.getBooleanExtra("MEDIA_SUPPORT", false));
        // Runs RssService directly; its fetch goes through the proxy to the local server.
        Robolectric.buildService(RssService.class, refresh).create().get().onHandleIntent(refresh);
        RecyclerView rows = list.get().findViewById(R.id.list);
        // The adapter fills asynchronously, so this waits until both feed items are present.
        Loopback.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Zero specs are UNSPECIFIED; layout then places the rows so the first can be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        rows.getChildAt(0).performClick();

        Podcast_1605781947_39bc68503a_Episode episode = openEpisode(shadowOf(list.get()).getNextStartedActivity());
        assertEquals("Episode one", text(episode, R.id.title_text));
        // The track text counts from one: index 0 of 2 items shows "1 of 2".
        assertEquals("1 of 2", text(episode, R.id.track_text));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.date_text).getVisibility());
        assertEquals("About one", text(episode, R.id.description_text));
    }

    @Test
    public void playStreamsOrDownloadsFirstAsThePlayModeSays() throws Exception {
        Podcast_1605781947_39bc68503a_Episode episode = openFirstEpisode();
        episode.findViewById(R.id.play).performClick();
        // In the default play mode, play sends PLAY for index 0 at once.
        assertEquals(0, nextStartedService(AUDIO + "PLAY").getIntExtra(X + "TRACK_INDEX", -1));

        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.play_mode_download)).performClick();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(screen));
        // Downloading needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        episode = openFirstEpisode();
        episode.findViewById(R.id.play).performClick();
        // The download finishes on another thread and then asks AudioCacheUpdater to record it, so
        // this waits for that start.
        Loopback.waitFor(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(started -> AudioCacheUpdater.ACTION_SET_DOWNLOADED.equals(started.getAction())));
        Intent update = nextStartedService(AudioCacheUpdater.ACTION_SET_DOWNLOADED);
        // Running the update records the copy; the screen then plays by FROM_URI for the remote
        // URI.
        Robolectric.buildService(AudioCacheUpdater.class).create().get().onHandleIntent(update);
        idle();
        assertEquals("http://example.com/e1.mp3", nextStartedService(AUDIO + "PLAY").getStringExtra(X + "FROM_URI"));
        // The downloaded copy can be deleted from the menu.
        Menu menu = shadowOf(episode).getOptionsMenu();
        assertTrue(menu.findItem(R.id.delete).isVisible());
        assertFalse(menu.findItem(R.id.download).isVisible());
    }

    @Test
    public void playerStatesSwitchTheButtonsAndPausedBlinks() {
        // Lets the shadow player prepare the remote URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://example.com/e1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Podcast_1605781947_39bc68503a_Episode episode = openFirstEpisode();
        episode.findViewById(R.id.play).performClick();
        player.onStartCommand(nextStartedService(AUDIO + "PLAY"), 0, 1);
        idle();
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());

        episode.findViewById(R.id.pause).performClick();
        player.onStartCommand(nextStartedService(AUDIO + "PAUSE"), 0, 1);
        idle();
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        // time_current is expected INVISIBLE at this point of the blink while paused.
        assertEquals(View.INVISIBLE, episode.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void menuOffersDownloadOnlyForRemoteTracksAndShares() {
        Podcast_1605781947_39bc68503a_Episode episode = openFirstEpisode();
        Menu menu = shadowOf(episode).getOptionsMenu();
        assertTrue(menu.findItem(R.id.download).isVisible());
        shadowOf(episode).clickMenuItem(R.id.share);
        // The share text joins the title, the formatted pubDate and the item's URI.
        assertEquals("Listening to Episode one (Jan 2, 2023) http://example.com/e1.mp3",
                shadowOf(episode).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Switching to index 1 selects the local file; recomputing the menu then hides download,
        // since download is offered only for remote tracks.
        episode.onNewIntent(new Intent().putExtra("TRACK_INDEX", 1));
        episode.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.download).isVisible());
        assertEquals("2 of 2", text(episode, R.id.track_text));
    }
}
