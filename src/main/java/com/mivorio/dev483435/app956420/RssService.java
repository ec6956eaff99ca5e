/*
 * Each intent runs on the IntentService worker thread, one at a time. The feed is fetched over
 * HttpURLConnection, parsed into ContentValues, upserted into the items table, and the refresh
 * date is recorded. All rows written by one refresh share one last_update string. That string is
 * both the cut-off for removing stale items and the value stored for the channel in shared
 * preferences.
 */
package com.mivorio.dev483435.app956420;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the feed at extra URL, parses it (RSS 2.0 or Atom) and writes its items to channel
 * CHANNEL_ID; an item already stored (same link, or same title when it has no link) is updated.
 * Broadcasts FEED_STARTING first and FEED_PROCESSED with STARTING false at the end, also after a
 * failure. With MEDIA_SUPPORT the enclosure goes into media_link and its itunes:duration into
 * media_duration; with REMOVE_ITEMS_NOT_IN_FEED the channel's items missing from the feed are deleted.
 */
public class RssService extends IntentService {
    static final String FEED_STARTING = "com.mivorio.dev483435.app956420.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev483435.app956420.intent.action.FEED_PROCESSED";
    /**
     * Used for both the connect and each read; when it expires, an IOException ends this refresh
     * and the next queued intent runs.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // Kept as a string for the selection arguments; a missing extra gives -1.
        String channelId = Long.toString(intent.getLongExtra("CHANNEL_ID", -1));
        // Sent before the try, so FEED_PROCESSED follows it after success or after a caught
        // IOException or XmlPullParserException.
        broadcast(FEED_STARTING, url, true);
        try {
            List<ContentValues> items;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                items = parse(in, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            } finally {
                // Closed in finally, so the connection is released even when parsing throws.
                connection.disconnect();
            }
            String date = DateParser.getCurrentDateString();
            ContentResolver resolver = getContentResolver();
            // Written last to first, so the feed's first item gets the highest _id and lists first.
            for (int i = items.size() - 1; i >= 0; i--) {
                ContentValues item = items.get(i);
                item.put("channel_id", channelId);
                item.put("last_update", date);
                // An item without a link is matched by title instead; parse guarantees both are
                // non-null, using an empty string when one is missing.
                String key = item.getAsString("link").isEmpty() ? "title" : "link";
                // Updates first and inserts only when no row of this channel matched, so a
                // refreshed item does not gain a second row; existing rows keep their old _id and
                // position.
                if (resolver.update(RssContract.ItemsContract.CONTENT_URI, item, "channel_id = ? AND " + key + " = ?",
                        new String[]{channelId, item.getAsString(key)}) == 0) {
                    resolver.insert(RssContract.ItemsContract.CONTENT_URI, item);
                }
            }
            if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                // This refresh wrote date into every item it touched, so the comparison keeps
                // those and removes the channel's other items whose stored date sorts lower.
                resolver.delete(RssContract.ItemsContract.CONTENT_URI, "channel_id = ? AND last_update < ?",
                        new String[]{channelId, date});
            }
            // The date RSSContentActivity reads to show only the items of the last refresh.
            getSharedPreferences("com.mivorio.dev483435.app956420.RssRefreshDates", MODE_PRIVATE).edit()
                    .putString(channelId, date).apply();
        } catch (IOException | XmlPullParserException e) {
            // Only network and parse failures are caught; both happen before any write, so nothing
            // is stored and the saved refresh date keeps its previous value.
            Log.w("RssService", "Unable to refresh " + url, e);
        }
        broadcast(FEED_PROCESSED, url, false);
    }

    private void broadcast(String action, String url, boolean starting) {
        Intent intent = new Intent(action);
        // Receivers' filters must include CATEGORY_DEFAULT, because a broadcast matches only
        // filters that list every category it carries.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("URL", url);
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }

    /**
     * The items (RSS item or Atom entry) of a feed in document order, as rows for the items table;
     * title and link are never null.
     */
    static List<ContentValues> parse(InputStream in, boolean mediaSupport) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Elements are matched by their prefixed names (content:encoded, itunes:duration).
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<ContentValues> items = new ArrayList<>();
        // Null outside an item, so channel-level title, link and description are skipped.
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            boolean itemTag = "item".equals(name) || "entry".equals(name);
            if (event == XmlPullParser.START_TAG && itemTag) {
                item = new ContentValues();
                item.put("title", "");
                item.put("link", "");
            } else if (event == XmlPullParser.END_TAG && itemTag && item != null) {
                items.add(item);
                item = null;
            } else if (event == XmlPullParser.START_TAG && item != null) {
                readElement(parser, name, item, mediaSupport);
            }
        }
        return items;
    }

    private static void readElement(XmlPullParser parser, String name, ContentValues item, boolean mediaSupport)
            throws XmlPullParserException, IOException {
        switch (name) {
            case "title":
                item.put("title", parser.nextText().trim());
                break;
            case "link":
                // RSS: the link as text. Atom: href, rel alternate (the default) or enclosure.
                String href = parser.getAttributeValue(null, "href");
                String rel = parser.getAttributeValue(null, "rel");
                if (href == null) {
                    item.put("link", parser.nextText().trim());
                } else if (rel == null || rel.equals("alternate")) {
                    item.put("link", href);
                } else if (rel.equals("enclosure") && mediaSupport) {
                    item.put("media_link", href);
                }
                break;
            case "description":
            case "summary":
                // The RSS description and the Atom summary each keep their own column, untrimmed.
                item.put(name, parser.nextText());
                break;
            case "content":
            case "content:encoded":
                item.put("content", parser.nextText());
                break;
            case "pubDate":
            case "published":
            case "dc:date":
                item.put("pubdate", parser.nextText().trim());
                break;
            case "updated":
                // updated is only a fallback: in an Atom entry with published after updated, the
                // published date overwrites it, and with published first, updated is ignored.
                if (!item.containsKey("pubdate")) {
                    item.put("pubdate", parser.nextText().trim());
                }
                break;
            case "enclosure":
                if (mediaSupport) {
                    // A missing url attribute stores null.
                    item.put("media_link", parser.getAttributeValue(null, "url"));
                }
                break;
            case "itunes:duration":
                if (mediaSupport) {
                    putSeconds(item, parser.nextText());
                }
                break;
            default:
                break;
        }
    }

    /** Stores a duration given as seconds, m:ss or h:mm:ss; one that is not a number is left out. */
    private static void putSeconds(ContentValues item, String duration) {
        long seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                // Each part shifts the total by 60: 1:02:03 gives ((1*60)+2)*60+3 = 3723, 12:30
                // gives 750, and 75 gives 75. An empty string or text fails parseLong and stores
                // nothing.
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
            item.put("media_duration", seconds);
        } catch (NumberFormatException e) {
            // no duration
        }
    }
}
