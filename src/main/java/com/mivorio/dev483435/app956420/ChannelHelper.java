/*
 * Maps between screens and section indexes using two parallel string arrays, class names and
 * titles, that share an index. getTitleId finds a screen's index and getTitle turns an index into
 * a label. openSection and handleOptionsItem turn an index back into a launch through
 * IntentHelper.
 */
package com.mivorio.dev483435.app956420;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

/**
 * Looks up the app's sections (R.array.activity_000_classes and their titles) and opens them.
 */
public final class ChannelHelper {
    private ChannelHelper() { }

    /** The section index of the given screen, or -1 when it is not a section. */
    public static int getTitleId(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        String name = context.getClass().getName();
        for (int i = 0; i < classes.length; i++) {
            // Entries are relative to getPackageName, so a screen matches only when its class name
            // equals that prefix plus the entry; a non-activity context gets -1.
            if (name.equals(context.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The section's title, or the app's name for an index that names no section. */
    public static String getTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // For example, index -1 from getTitleId falls back to the app name.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    /** Opens the section at the index. */
    public static void openSection(Activity activity, int index) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        Intent intent = new Intent();
        intent.setClassName(activity, activity.getPackageName() + "." + classes[index]);
        IntentHelper.launch(activity, intent);
    }

    /** Handles the dashboard menu's section items, whose order is the section index. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getGroupId() == R.id.menu_sections) {
            // The item's order attribute is used directly as the array index, so it must stay in
            // step with activity_000_classes.
            openSection(activity, item.getOrder());
            return true;
        }
        return false;
    }
}
