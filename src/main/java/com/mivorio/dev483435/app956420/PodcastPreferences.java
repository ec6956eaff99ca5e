package com.mivorio.dev483435.app956420;

import android.content.Context;

/**
 * Where the podcast's play mode is chosen. Completed by the podcast issue.
 */
public class PodcastPreferences extends MivorioActivity {
    public static PlayMode getPlayMode(Context context) { throw new UnsupportedOperationException(); }

    @Override
    protected void setContentLayout() { throw new UnsupportedOperationException(); }
}
