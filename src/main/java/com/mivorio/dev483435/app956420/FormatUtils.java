/*
 * Formats durations, byte progress and progress-bar units for display; durations use the US locale
 * so digits do not follow the device locale.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

public final class FormatUtils {
    private FormatUtils() { }

    /** 65000 gives "1:05"; an hour or more gives "1:01:05". */
    public static String formatMillis(int millis) {
        // Integer division drops the leftover milliseconds, so 1999 shows as 0:01.
        return formatSeconds(millis / 1000);
    }

    public static String formatSeconds(int seconds) {
        int hours = seconds / 3600;
        // For 3725 seconds: hours 1, minutes 62 % 60 = 2, secs 5, giving 1:02:05.
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** Fills the format's two placeholders with the sizes done and in total. */
    public static String formatByteProgress(Context context, long bytesDone, long bytesTotal, String format) {
        // formatShortFileSize picks the unit per value, so the two sizes can come out in different
        // units.
        return String.format(format, Formatter.formatShortFileSize(context, bytesDone),
                Formatter.formatShortFileSize(context, bytesTotal));
    }

    public static String formatByteProgress(Context context, long bytesDone, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, bytesDone));
    }

    /** Byte counts in whole KiB, so files of up to 2 TiB fit a ProgressBar's int range. */
    public static int toProgressUnits(long bytes) {
        // Truncates, so 1536 bytes gives 1.
        return (int) (bytes / 1024);
    }
}
