/*
 * Builds the intents that leave the app: a chooser for sharing a text about the app, and a view
 * intent that hands a URL to whatever handles it.
 */
package com.mivorio.dev483435.app956420;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserHelper {
    private BrowserHelper() { }

    /**
     * A chooser for sending a plain-text recommendation of this app.
     */
    public static Intent createShareIntent(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The share text resource takes two arguments, the app's name and its package name, in
        // that order.
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, appName, activity.getPackageName()));
        return Intent.createChooser(shareIntent, activity.getString(R.string.share_using));
    }

    /**
     * Opens the URL in a browser; throws ActivityNotFoundException when there is none.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task, or
            // Android refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
