/*
 * Starts activities for the sections; ChannelHelper.openSection launches through it, so section
 * launches share one path.
 */
package com.mivorio.dev483435.app956420;

import android.app.Activity;
import android.content.Intent;

public final class IntentHelper {
    private IntentHelper() { }

    /**
     * Starts the intent's activity; throws ActivityNotFoundException when nothing handles it.
     */
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
