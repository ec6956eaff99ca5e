/*
 * Groups the listener interfaces a feed list calls: taps and shares on an item, given the cursor
 * at its row, and feed refreshes.
 */
package com.mivorio.dev483435.app956420;

import android.database.Cursor;

/**
 * Callbacks from a feed list to the screen that shows it.
 */
public final class FeedItemCallbacks {
    private FeedItemCallbacks() { }

    public interface ItemActionListener {
        void onItemClick(Cursor c, int position);

        void onShareItem(Cursor c, int position);
    }

    public interface RefreshListener {
        void refreshFeed(boolean manualRequest);
    }
}
