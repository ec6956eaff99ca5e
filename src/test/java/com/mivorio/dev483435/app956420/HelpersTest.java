/*
 * Unit-checks small helpers: DateParser for feed and ISO date forms and relative formatting,
 * FormatUtils for durations and byte progress, AudioItem's kind tests by URI, and Playlist's index
 * and sameness rules.
 */
package com.mivorio.dev483435.app956420;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void parsesFeedAndStoredDates() {
        // Each of these forms names the same instant. For example, a +02:00 offset with the clock
        // two hours ahead equals the GMT time, so every parse must give equal Dates.
        Date rss = DateParser.parse("Tue, 03 Jun 2003 09:39:21 GMT");
        Date atom = DateParser.parse("2003-06-03T11:39:21+02:00");
        assertEquals(rss, atom);
        assertEquals(rss, DateParser.parse("2003-06-03T09:39:21Z"));
        assertEquals(DateParser.parse("Tue, 03 Jun 2003 09:39:21 +0000"), rss);
        // Unparsable text and null both give null rather than throwing.
        assertNull(DateParser.parse("yesterday"));
        assertNull(DateParser.parse(null));
        // The current-date string must parse back to within two seconds of now.
        Date now = DateParser.parse(DateParser.getCurrentDateString());
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 2000);
    }

    @Test
    public void formatsDatesRelativeToToday() {
        // The Date constructor takes years since 1900 and a zero-based month, so 4 is the fifth
        // month.
        Date today = new Date(2024 - 1900, 4, 10, 18, 0);
        // The same day shows only the time, the previous day shows month and day, and another year
        // adds the year.
        assertEquals("9:05 AM", DateParser.formatDate(new Date(2024 - 1900, 4, 10, 9, 5), today));
        assertEquals("May 9", DateParser.formatDate(new Date(2024 - 1900, 4, 9, 23, 59), today));
        assertEquals("Dec 31, 2023", DateParser.formatDate(new Date(2023 - 1900, 11, 31, 9, 0), today));
    }

    @Test
    public void formatsTimesAndBytes() {
        // 999 ms truncates to 0 seconds; 3665000 ms is 3665 s, or 1 h 1 min 5 s.
        assertEquals("0:00", FormatUtils.formatMillis(999));
        assertEquals("2:05", FormatUtils.formatSeconds(125));
        assertEquals("1:01:05", FormatUtils.formatMillis(3665000));
        Context context = RuntimeEnvironment.getApplication();
        // Decimal units: 1000 bytes prints as 1.0 kB.
        assertEquals("Downloading 1.0 kB of 2.0 kB", FormatUtils.formatByteProgress(context, 1000, 2000, context.getString(R.string.downloading_x_of_y_bytesize)));
        // 3071 bytes gives 2, as dividing by 1024 and dropping the remainder would.
        assertEquals(2, FormatUtils.toProgressUnits(2048 + 1023));
    }

    @Test
    public void tellsAudioItemKinds() {
        AudioItem remote = item("https://example.com/a.mp3");
        assertTrue(remote.isRemote() && !remote.isLocal() && !remote.isLiveStream());
        // The scheme check ignores case, and an .m3u8 path still counts as a live stream when a
        // query follows it.
        assertTrue(item("HTTP://example.com/live.m3u8?x=1").isLiveStream());
        assertTrue(item("file:///sdcard/a.mp3").isLocal() && item("/sdcard/a.mp3").isLocal());
        assertTrue(item("android.resource://x/raw/a").isResource());
        assertTrue(remote.isSameItem(item("https://example.com/a.mp3")));
        assertFalse(remote.isSameItem(item("https://example.com/b.mp3")));
    }

    @Test
    public void keepsPlaylistIndexesAndSameness() {
        Playlist list = playlist("p", "a", "b");
        // A fresh playlist has index -1 and no current item.
        assertEquals(-1, list.getCurrentIndex());
        assertNull(list.getCurrentItem());
        list.setCurrentIndex(1);
        assertEquals("b", list.getCurrentItem().uri);
        // An index past the end (2 of 2 items) resets the index to -1.
        list.setCurrentIndex(2);
        assertEquals(-1, list.getCurrentIndex());
        assertNull(list.getItem(-1));
        // Sameness needs the same id and the same URIs in the same order.
        assertTrue(list.isSamePlaylist(playlist("p", "a", "b")));
        assertFalse(list.isSamePlaylist(playlist("p", "a")));
        assertFalse(list.isSamePlaylist(playlist("p", "b", "a")));
        assertFalse(list.isSamePlaylist(playlist("q", "a", "b")));
    }

    private static AudioItem item(String uri) {
        return new AudioItem(uri, "t", null, null, null, null, 0);
    }

    private static Playlist playlist(String id, String... uris) {
        Playlist list = new Playlist(id, "x");
        for (String uri : uris) {
            list.add(item(uri));
        }
        return list;
    }
}
