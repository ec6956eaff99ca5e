package com.mivorio.dev483435.app956420;

import android.app.IntentService;
import android.content.Intent;

/**
 * Downloads and parses a feed into the store. Completed by the RSS issue.
 */
public class RssService extends IntentService {
    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException(); }
}
