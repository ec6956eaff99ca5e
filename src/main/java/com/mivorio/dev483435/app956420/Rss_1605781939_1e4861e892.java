/*
 * Supplies RSSActivityBase with this section's title, feed URL, click action, detail screen and Up
 * target, and leaves the refresh hooks empty.
 */
package com.mivorio.dev483435.app956420;

import android.content.Intent;
import android.view.Menu;

/**
 * The news section: its feed's items open in the detail pager, and Up leads to the launcher.
 */
public class Rss_1605781939_1e4861e892 extends RSSActivityBase {
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.Rss_1605781939_1e4861e892_activity_title);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected boolean hasParentScreen() {
        return true;
    }

    @Override
    protected String getFeedUrl() {
        return getString(R.string.Rss_1605781939_1e4861e892_feed_url);
    }

    @Override
    protected int getClickAction() {
        return ClickAction.OPEN_IN_APP;
    }

    @Override
    protected boolean isMediaSupported() {
        return false;
    }

    @Override
    protected void onFeedStarting() {
    }

    @Override
    protected void onFeedFinished() {
    }

    @Override
    protected Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected Intent getUpIntent() {
        // CLEAR_TOP finishes every activity above an existing MainActivity in the task, so Up does
        // not pile a new launcher screen onto the back stack.
        return new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Adds the refresh item, whose action view is the spinner shown while the feed loads. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before super runs, so the refresh item is already in the menu then.
        getMenuInflater().inflate(R.menu.rss_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
