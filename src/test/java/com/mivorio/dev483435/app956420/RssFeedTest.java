/*
 * Exercises the RSS feature under Robolectric: the list screen with its download service, the item
 * pager, the feed parser, and a download that fails. Before each test a local HTTP server from
 * Loopback is started, and its handler answers requests from the fields feed and hits. Tests
 * change those fields between steps to control what the next download returns and to count how
 * many were made. A screen only asks for the service, so runStartedService must run after each
 * start or refresh before anything is stored.
 */
package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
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

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {
    private HttpServer server;
    /**
     * Written by the test and read by the server's handler on another thread, hence volatile.
     * Reassigning it changes only what the next request receives.
     */
    private volatile String feed;
    /**
     * Counts every request on any path, so 2 after a refresh means one download at start-up and
     * one from the menu.
     */
    private volatile int hits;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Two items: the first carries content:encoded, pubDate, an enclosure and an itunes:duration,
     * and the second has only an entity-escaped HTML description, so both the full and the bare
     * paths are exercised.
     */
    private static String rss(String firstTitle) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
                + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>News</title>"
                + "<item><title>" + firstTitle + "</title><link>http://example.com/1</link><description>One</description>"
                + "<content:encoded><![CDATA[<p>Body</p>]]></content:encoded><pubDate>Mon, 02 Jan 2023 10:00:00 +0000</pubDate>"
                + "<enclosure url=\"http://example.com/1.mp3\" type=\"audio/mpeg\"/><itunes:duration>1:02:03</itunes:duration></item>"
                + "<item><title>Second</title><link>http://example.com/2</link><description>&lt;b&gt;Two&lt;/b&gt;</description></item>"
                + "</channel></rss>";
    }

    @Before
    public void serveFeed() throws Exception {
        // Only /news.xml gets the current feed bytes, and any other path is passed null.
        server = Loopback.serveThroughProxy(exchange -> {
            hits++;
            boolean found = exchange.getRequestURI().getPath().equals("/news.xml");
            Loopback.respond(exchange, found ? feed.getBytes(StandardCharsets.UTF_8) : null);
        });
        // Set after the server starts, and before any request, since no screen exists yet.
        feed = rss("First");
    }

    @After
    public void stopServer() {
        Loopback.stop(server);
    }

    /** Runs the service on the intent the screen started, as the system would. */
    private void runStartedService() {
        // Robolectric only records started services, so the recorded intent is popped and
        // onHandleIntent is called directly, which makes the download finish on the test thread.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RssService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
    }

    private static String rowTitle(RecyclerView list, int row) {
        // Zero specs are UNSPECIFIED, and the fixed layout box makes the rows exist as children.
        // Child index equals adapter position only while the list is at its top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.getChildAt(row).findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void listFillsRefreshesAndOpensPagerOnTappedItem() throws Exception {
        // setup() runs create, start and resume, and the screen asks for its first download during
        // that.
        ActivityController<Rss_1605781939_1e4861e892> controller = Robolectric.buildActivity(Rss_1605781939_1e4861e892.class).setup();
        Rss_1605781939_1e4861e892 activity = controller.get();
        runStartedService();
        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter fills after the service stores the items, so this polls rather than
        // asserting at once.
        Loopback.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("First", rowTitle(list, 0));
        // The divider before the second row is drawn in the gap reserved above that row.
        list.draw(new Canvas(Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888)));
        // The decoration keeps its drawable private, so it is read by reflection after the draw
        // has set its bounds.
        Field divider = SelectiveDividerItemDecoration.class.getDeclaredField("divider");
        divider.setAccessible(true);
        assertEquals(list.getChildAt(1).getTop(), ((Drawable) divider.get(list.getItemDecorationAt(0))).getBounds().bottom);

        // Pausing and resuming must not start another download.
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());
        feed = rss("First, edited");
        // The refresh item must start the service again, with the edited title now being served.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        runStartedService();
        assertEquals(2, hits);
        Loopback.waitFor(() -> rowTitle(list, 0).equals("First, edited"));
        // Still two rows, so the edited item replaced its row instead of being added as a third.
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(1).performClick();
        // This intent is reused below to open the pager on the tapped item.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
        list.getChildAt(1).findViewById(R.id.share).performClick();
        // Share goes through a chooser, and the real intent sits in its EXTRA_INTENT, with text
        // built as "title: link".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Second: http://example.com/2", shared.getStringExtra(Intent.EXTRA_TEXT));

        RSSClassicContentActivity pager = Robolectric.buildActivity(RSSClassicContentActivity.class, detail).setup().get();
        WebViewPager viewPager = pager.findViewById(R.id.pager);
        // The pager must hold both items and open at index 1, the row that was tapped.
        Loopback.waitFor(() -> viewPager.getAdapter().getCount() == 2 && viewPager.getCurrentItem() == 1);
        boolean shown = false;
        // The pager keeps neighbouring pages alive, so the page is found by its title rather than
        // its position.
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            View view = page.getView();
            if (((TextView) view.findViewById(R.id.title_text)).getText().toString().equals("Second")) {
                WebView web = view.findViewById(R.id.web_view);
                // The description is loaded with its entities decoded: &lt;b&gt;Two&lt;/b&gt;
                // becomes <b>Two</b>.
                shown = shadowOf(web).getLastLoadDataWithBaseURL().data.equals("<b>Two</b>");
            }
        }
        assertTrue(shown);
        shadowOf(pager).clickMenuItem(R.id.share);
        // The text is read straight off the started intent here, with no chooser unwrapped.
        assertEquals("Second: http://example.com/2", shadowOf(pager).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pagerMenuIsBuiltForAChannelWithoutItems() throws Exception {
        // No item in this test is stored under channel 99, so the pager's cursor is empty.
        Intent detail = new Intent(app, RSSClassicContentActivity.class).putExtra("CHANNELID", 99L);
        RSSClassicContentActivity pager = Robolectric.buildActivity(RSSClassicContentActivity.class, detail).setup().get();
        Loopback.waitFor(() -> pager.pagerAdapter.getCursor() != null);
        // The menu is rebuilt only once the cursor has arrived, and the main looper is idled so
        // that the rebuild runs before the items are checked.
        pager.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pager).getOptionsMenu().findItem(R.id.refresh));
        assertNotNull(shadowOf(pager).getOptionsMenu().findItem(R.id.share));
    }

    @Test
    public void parsesRssWithMediaAndAtom() throws Exception {
        // RSS is parsed with the flag set to true, and Atom below with it set to false.
        List<ContentValues> rss = RssService.parse(new ByteArrayInputStream(rss("First").getBytes(StandardCharsets.UTF_8)), true);
        assertEquals(2, rss.size());
        ContentValues first = rss.get(0);
        assertEquals("First|http://example.com/1|One|<p>Body</p>|Mon, 02 Jan 2023 10:00:00 +0000|http://example.com/1.mp3",
                String.join("|", first.getAsString("title"), first.getAsString("link"), first.getAsString("description"),
                        first.getAsString("content"), first.getAsString("pubdate"), first.getAsString("media_link")));
        // Duration 1:02:03 gives 1×3600 + 2×60 + 3 = 3723 seconds.
        assertEquals(Long.valueOf(3723), first.getAsLong("media_duration"));

        String atom = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>"
                + "<entry><title>Post</title><link rel=\"enclosure\" href=\"http://example.com/a.mp3\"/>"
                + "<link href=\"http://example.com/post\"/><updated>2023-01-03T00:00:00Z</updated>"
                + "<published>2023-01-02T10:00:00Z</published><summary>Short</summary>"
                + "<content type=\"html\">&lt;p&gt;Long&lt;/p&gt;</content></entry></feed>";
        // The entry has two links, yet the plain href becomes link and media_link stays null.
        // pubdate comes from published, not updated, and the decoded content is kept.
        ContentValues entry = RssService.parse(new ByteArrayInputStream(atom.getBytes(StandardCharsets.UTF_8)), false).get(0);
        assertEquals("Post|http://example.com/post|Short|<p>Long</p>|2023-01-02T10:00:00Z|null",
                String.join("|", entry.getAsString("title"), entry.getAsString("link"), entry.getAsString("summary"),
                        entry.getAsString("content"), entry.getAsString("pubdate"), String.valueOf(entry.getAsString("media_link"))));
    }

    @Test
    public void failedDownloadStillBroadcastsFeedProcessed() {
        // Its path is not /news.xml, so this URL never receives a feed and the download fails.
        String url = "http://feeds.example.com/missing.xml";
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", 1L);
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // Even on failure the last broadcast is FEED_PROCESSED, carrying the URL. STARTING
        // defaults to true here, so an absent extra would fail the check.
        assertEquals(RssService.FEED_PROCESSED, last.getAction());
        assertEquals(url, last.getStringExtra("URL"));
        assertFalse(last.getBooleanExtra("STARTING", true));
        // Nothing may be stored from a failed download.
        Cursor items = app.getContentResolver().query(RssContract.ItemsContract.CONTENT_URI, null, null, null, null);
        assertEquals(0, items.getCount());
        items.close();
    }
}
