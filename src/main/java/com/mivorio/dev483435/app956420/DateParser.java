/*
 * Converts between date text and Date. parse tries a fixed list of patterns in order and returns
 * the first match, getCurrentDateString writes the stored UTC form, and formatDate picks a shorter
 * label the closer a date is to today. Parsing and stored output go through newFormat, which fixes
 * the US locale and UTC.
 */
package com.mivorio.dev483435.app956420;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates that feeds carry (RSS 2.0's RFC 822 and Atom's RFC 3339) and the timestamps this
 * app stores, and formats item dates for display.
 */
public final class DateParser {
    /** The stored timestamp format: UTC, so stored strings also sort in time order. */
    private static final String STORED_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Order matters because parse accepts a match that stops before the end of the text, so longer
     * patterns come before their prefixes; a date-only pattern placed earlier would swallow full
     * timestamps and drop the time.
     */
    private static final String[] FORMATS = {
            STORED_FORMAT,
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm Z",
            "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
    };

    private DateParser() { }

    public static String getCurrentDateString() {
        return newFormat(STORED_FORMAT).format(new Date());
    }

    /**
     * Returns null for null, empty or unrecognised text.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String format : FORMATS) {
            try {
                SimpleDateFormat parser = newFormat(format);
                // Strict parsing rejects out-of-range fields such as a 13th month instead of
                // rolling them over into the next year.
                parser.setLenient(false);
                return parser.parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * The time of day for a date on today's calendar day, the month and day for one in today's
     * year, and the full date otherwise.
     */
    public static String formatDate(Date date, Date today) {
        // Both calendars use the device's default time zone, so "today" follows local days, not
        // UTC ones.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar now = Calendar.getInstance();
        now.setTime(today);
        String pattern;
        if (day.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "MMM d, yyyy";
        } else if (day.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MMM d";
        } else {
            pattern = "h:mm a";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Patterns without a zone, like the date-only one, are read as UTC; a new instance per
        // call avoids sharing SimpleDateFormat, which is not thread-safe.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
