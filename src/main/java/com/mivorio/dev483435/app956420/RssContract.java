package com.mivorio.dev483435.app956420;

import android.net.Uri;

/**
 * The feed store's URIs, served by RssProvider. Completed by the RSS issue.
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
