package com.mivorio.dev483435.app956420;

import android.content.Intent;

/**
 * The news section. Completed by the RSS issue.
 */
public class Rss_1605781939_1e4861e892 extends RSSActivityBase {
    @Override
    protected String getActionBarTitle() { throw new UnsupportedOperationException(); }

    @Override
    protected String getSubtitle() { throw new UnsupportedOperationException(); }

    @Override
    protected String getFeedUrl() { throw new UnsupportedOperationException(); }

    @Override
    protected int getClickAction() { throw new UnsupportedOperationException(); }

    @Override
    protected boolean isMediaSupported() { throw new UnsupportedOperationException(); }

    @Override
    protected void onFeedStarting() { throw new UnsupportedOperationException(); }

    @Override
    protected void onFeedFinished() { throw new UnsupportedOperationException(); }

    @Override
    protected Class<?> getDetailActivityClass() { throw new UnsupportedOperationException(); }

    @Override
    protected Intent getUpIntent() { throw new UnsupportedOperationException(); }
}
