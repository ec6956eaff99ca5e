package com.mivorio.dev483435.app956420;

import android.support.v4.app.Fragment;

/**
 * One feed item's page. Completed by the RSS issue.
 */
public class RSSContentFragment extends Fragment {
    public static RSSContentFragment newInstance(String title, String link, String content, String date, boolean openLinkInApp) {
        throw new UnsupportedOperationException();
    }
}
