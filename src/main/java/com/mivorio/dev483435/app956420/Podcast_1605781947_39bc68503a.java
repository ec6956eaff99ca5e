package com.mivorio.dev483435.app956420;

import android.app.PendingIntent;
import android.content.Context;

/**
 * The podcast section's episode list. Completed by the podcast issue.
 */
public class Podcast_1605781947_39bc68503a extends MivorioRecyclerActivity {
    public static PendingIntent createPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        throw new UnsupportedOperationException();
    }
}
