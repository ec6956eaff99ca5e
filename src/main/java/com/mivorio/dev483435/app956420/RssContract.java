/*
 * Both URIs share AUTHORITY and differ only in the first path segment, which RssProvider uses as
 * the table name, so a new table needs a constant here and a name the provider accepts.
 */
package com.mivorio.dev483435.app956420;

import android.net.Uri;

/**
 * The feed store's URIs, served by RssProvider. A URI with an id appended selects that row.
 * Channels: _id, title, link (unique), last_update. Items: _id, channel_id, title, summary,
 * description, content, link, media_link, media_duration (seconds), pubdate, _data, thumb,
 * last_update.
 */
public final class RssContract {
    public static final String AUTHORITY = "com.mivorio.dev483435.app956420.rss";

    private RssContract() { }

    public static final class ChannelsContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    public static final class ItemsContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
    }
}
