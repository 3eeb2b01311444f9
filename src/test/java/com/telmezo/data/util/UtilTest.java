/*
 * Checks the FormatUtil, FileUtil and ArrayUtil helpers against fixed inputs, with Robolectric
 * supplying the Context for localized strings. Relative dates are built from a single now value so
 * that the expected words hold whenever the test runs. File tests use temp files and a missing
 * path, and expect false or null rather than exceptions.
 */
package com.telmezo.data.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static final long DAY = 86400000L;
    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsDurationsDatesAndTimesAgo() {
        // Taken once so every relative date shares the same base.
        long now = System.currentTimeMillis();

        // 3725000 ms is 62 min 5 s; minutes are not wrapped into hours.
        assertEquals("62:05", FormatUtil.formatMinutesMillis(3725000));
        // A negative duration gives 00:00.
        assertEquals("00:00", FormatUtil.formatMinutesMillis(-1));
        // 123456000 ms is 1 day and 37056 s, that is 10:17:36 on 2 January 1970 UTC, with no
        // milliseconds or zone suffix.
        assertEquals("1970-01-02 10:17:36", FormatUtil.formatISODateTimeUTC(new Date(123456000)));
        assertEquals(123456000, FormatUtil.parseISODateTimeUTC("1970-01-02 10:17:36").getTime());
        // 01:00 read in UTC on the epoch day is 3600000 ms.
        assertEquals(3600000, FormatUtil.parseDate("01:00", "HH:mm", TimeZone.getTimeZone("UTC")).getTime());
        // Lengths round up: 59001 ms gives 60 sec, 61000 ms gives 2 min, and 3600001 ms gives 2 h.
        assertEquals("60 sec", FormatUtil.formatRoundedHumanLength(_context, 59001));
        assertEquals("2 min", FormatUtil.formatRoundedHumanLength(_context, 61000));
        assertEquals("2 h", FormatUtil.formatRoundedHumanLength(_context, 3600001));
        // Must match the platform's time format for the Context's locale.
        assertEquals(FormatUtil.formatHumanTime(_context, new Date(now)), android.text.format.DateFormat.getTimeFormat(_context).format(new Date(now)));
        assertFalse(FormatUtil.isHumanPreciseDate(new Date(now - DAY)));
        assertTrue(FormatUtil.isHumanPreciseDate(new Date(now + 2 * DAY)));
        assertEquals("Today", FormatUtil.formatHumanLongDate(_context, new Date(now)));
        assertEquals("Yesterday", FormatUtil.formatHumanLongDate(_context, new Date(now - DAY)));
        assertEquals("Tomorrow", FormatUtil.formatHumanLongDate(_context, new Date(now + DAY)));
        // Dates away from today give the long form of the date.
        assertEquals("2 January 1970", FormatUtil.formatHumanLongDate(_context, new Date(123456000)));
        assertEquals("just now", FormatUtil.formatTimeAgo(_context, now));
        // Counts are truncated: 90 s gives 1 minute and 170 minutes gives 2 hours.
        assertEquals("1 minute ago", FormatUtil.formatTimeAgo(_context, now - 90000));
        assertEquals("2 hours ago", FormatUtil.formatTimeAgo(_context, now - 170 * 60000L));
        // 3.5 days gives 3 days, 40 days gives 1 month and 800 days gives 2 years.
        assertEquals("3 days ago", FormatUtil.formatTimeAgo(_context, now - 3 * DAY - DAY / 2));
        assertEquals("1 month ago", FormatUtil.formatTimeAgo(_context, now - 40 * DAY));
        assertEquals("2 years ago", FormatUtil.formatTimeAgo(_context, now - 800 * DAY));
        // Day 100 to day 3751 is 3651 days, one short of the 3652 days in ten years from 1970, so
        // 9.
        assertEquals(9, FormatUtil.getYearsBetweenDates(new Date(100 * DAY), new Date(99 * DAY + 3652 * DAY)));
    }

    @Test
    public void unparsableOrMissingDatesGiveNull() {
        assertNull(FormatUtil.parseISODateTimeUTC("yesterday"));
        assertNull(FormatUtil.parseISODateTimeUTC(null));
        // A negative length gives null, unlike formatMinutesMillis, which gives 00:00.
        assertNull(FormatUtil.formatRoundedHumanLength(_context, -1));
        assertNull(FormatUtil.formatHumanLongDate(_context, null));
    }

    @Test
    public void tailsAppendsAndCompressesFiles() throws Exception {
        File log = File.createTempFile("log", ".txt");
        File more = File.createTempFile("more", ".txt");
        File zip = File.createTempFile("log", ".zip");
        Files.writeString(log.toPath(), "a\nb\n");
        Files.writeString(more.toPath(), "c\nd\ne\n");

        // Appends more onto log, making five lines: a to e.
        assertTrue(FileUtil.appendFile(log, more));
        // The last 3 of the 5 lines.
        assertEquals("c\nd\ne\n", FileUtil.tailFile(log, 3));
        // Asking for more lines than exist returns the whole file.
        assertEquals("a\nb\nc\nd\ne\n", FileUtil.tailFile(log, 9));
        // The zip entry must hold the appended file under the given name.
        assertTrue(FileUtil.compressFile(zip, log, "log.txt"));
        try (ZipFile archive = new ZipFile(zip)) {
            assertEquals("a\nb\nc\nd\ne\n", new String(archive.getInputStream(archive.getEntry("log.txt")).readAllBytes()));
        }
    }

    @Test
    public void aMissingFileFailsEachFileJob() {
        // A relative path expected not to exist.
        File missing = new File("missing.txt");

        assertNull(FileUtil.tailFile(missing, 1));
        // The targets sit under target/, so only the missing source makes these fail.
        assertFalse(FileUtil.appendFile(new File("target/append.txt"), missing));
        assertFalse(FileUtil.compressFile(new File("target/missing.zip"), missing, "missing.txt"));
    }

    @Test
    public void mergesSkippingNullArraysAndSearches() {
        // Null arrays are skipped and order is kept.
        assertArrayEquals(new String[] { "a", "b", "c" }, ArrayUtil.merge(null, new String[] { "a" }, null, new String[] { "b", "c" }));
        assertTrue(ArrayUtil.contains(new Object[] { null, 2 }, 2));
        // Null doesn't match a non-null element, and a null array gives false rather than
        // throwing.
        assertFalse(ArrayUtil.contains(new Object[] { 1 }, null));
        assertFalse(ArrayUtil.contains(null, 1));
    }

}
