package com.telmezo.data.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.telmezo.data.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.LoggerFactory;

/**
 * Formatting utility
 */
public abstract class FormatUtil {

    /**
     * Format the specified milliseconds to format MM:SS
     */
    public static String formatMinutesMillis(long millis) {
        // Return always a value, even for non-positive durations
        if (millis <= 0) return "00:00";

        // Convert milliseconds to seconds
        double secs = (int) Math.round(millis / 1000.0);

        // Get seconds
        int seconds = (int) (secs % 60L);
        // Minutes are not capped at 59. For example, 3725000 ms → 3725 s → "62:05", and 59500 ms
        // rounds to 60 s → "01:00".
        int minutes = (int) Math.floor(secs / 60.0);

        return
            (minutes < 10 ? "0" + minutes : minutes) + ":" +
            (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * Format ISO date time in the format "yyyy-MM-dd HH:mm:ss" and UTC times.
     */
    public static String formatISODateTimeUTC(Date date) {
        // A fixed English locale and UTC keep the output independent of device settings.
        return _formatDate(date, "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Parse ISO date time in the format "yyyy-MM-dd HH:mm:ss" and UTC times.
     */
    public static Date parseISODateTimeUTC(String string) {
        return parseDate(string, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"));
    }

    /**
     * Parse date with the given format.
     */
    public static Date parseDate(String string, String format, TimeZone timezone) {
        if (string == null) return null;

        // A new formatter is built on each call rather than taken from the cache. Null input gives
        // null, and unparsable text gives null with a warning.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);

        formatter.setTimeZone(timezone);

        try {
            return formatter.parse(string);
        } catch (ParseException ex) {
            LoggerFactory.getLogger(FormatUtil.class).warn("Unable to parse date " + string + " with format " + format + ": " + ex.getMessage());

            return null;
        }
    }

    /**
     * Format a duration (in ms) in human readable format.
     */
    public static String formatRoundedHumanLength(Context context, long length) {
        // Length can't be negative
        if (length < 0) return null;

        // Every unit rounds up. For example, 59001 ms gives 60 seconds, 61000 ms gives 2 minutes,
        // and 0 ms gives 0 seconds.
        if (length < 1000 * 60) {

            // Less that 1 minutes, format in seconds
            return context.getResources().getString(R.string.lengthformatter_seconds, (int) Math.ceil(length / 1000.0));

        } else if (length < 1000 * 60 * 60) {

            // Less than 1 hour, format in minutes
            return context.getResources().getString(R.string.lengthformatter_minutes, (int) Math.ceil(length / (1000.0 * 60)));

        } else {

            // Format in hours
            return context.getResources().getString(R.string.lengthformatter_hours, (int) Math.ceil(length / (1000.0 * 60 * 60)));

        }
    }

    /**
     * Format the time into a locale friendly time
     */
    public static String formatHumanTime(Context context, Date date) {
        if (date == null) return null;

        return DateFormat
                .getTimeFormat(context)
                .format(date);
    }

    /**
     * Return true if the given date is more time of yesterday/today/tomorrow
     */
    public static boolean isHumanPreciseDate(Date date) {
        // Days are counted as whole 86400000 ms blocks since the epoch, so day boundaries fall at
        // UTC midnight, not local midnight.
        if (date == null) return false;

        // Get dates in days
        long today = System.currentTimeMillis() / 86400000;
        long other = date.getTime() / 86400000;

        // Return true if other date is before yesterday or after tomorrow
        return (other < today - 1 || other > today + 1);
    }

    /**
     * Format the date into a locale friendly string.
     * The formatted date will be "Today", "Yesterday", "Tomorrow" or the formatted date.
     */
    public static String formatHumanLongDate(Context context, Date date) {
        if (date == null) return null;

        Resources resources = context.getResources();
        // Today, yesterday and tomorrow use UTC day blocks, while the year check below uses the
        // default Calendar time zone.
        long today = System.currentTimeMillis() / 86400000;
        long other = date.getTime() / 86400000;

        if (other == today) {
            return resources.getString(R.string.dateformatter_today);
        } else if (other == today - 1) {
            return resources.getString(R.string.dateformatter_yesterday);
        } else if (other == today + 1) {
            return resources.getString(R.string.dateformatter_tomorrow);
        } else {

            Calendar calendar = Calendar.getInstance();
            long currentYear = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            long year = calendar.get(Calendar.YEAR);

            Locale locale = resources.getConfiguration().locale;

            if (year == currentYear) {
                return _formatDate(date, resources.getString(R.string.dateformatter_human_short), locale, TimeZone.getDefault());
            } else {
                return _formatDate(date, resources.getString(R.string.dateformatter_human), locale, TimeZone.getDefault());
            }

        }
    }

    /**
     * Format the date (called X year/month/days ago) into a locale friendly string.
     */
    public static String formatTimeAgo(Context context, long time) {
        // The long division truncates, so 119999 ms gives 1 minute; a time in the future gives a
        // negative count and falls into "just now".
        int minutes = (int) Math.floor( (System.currentTimeMillis() - time) / 60000 );

        Resources res = context.getResources();

        if(minutes < 1){
            //just now
            return res.getString(R.string.dateformatter_ago_seconds);

        } else if(minutes >= 1 && minutes < 45){
            //x minutes ago
            return String.format(res.getQuantityString(R.plurals.dateformatter_ago_minutes, minutes), minutes);

        } else if(minutes >= 45 && minutes <= 89){
            //1 hour ago
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_hours, 1), 1);

        } else if(minutes >= 90 && minutes < 1440){
            //x hours ago
            int hours = Math.round(minutes / 60);

            // minutes / 60 is integer division before rounding, so 90–149 minutes give 1 hour and
            // 150 gives 2.
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_hours, hours), hours);

        }
        else if(minutes >= 1440 && minutes < 2880){
            //1 day ago
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_days, 1), 1);

        } else if(minutes >= 2880 && minutes < 43200){
            //x days ago
            int days = Math.round(minutes / 1440);

            // With 1440 minutes per day this branch yields 2 to 29 days.
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_days, days), days);

        } else if(minutes >= 43200 && minutes < 86400){
            //1 month ago
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_months, 1), 1);

        } else if(minutes >= 86400 && minutes < 525960){
            //x months ago
            int months = Math.round(minutes / 43200);

            // With 43200 minutes (30 days) per month this yields 2 to 12 months, and 525959
            // minutes still shows 12.
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_months, months), months);

        } else if(minutes >= 525960 && minutes < 1051920){
            //1 year ago
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_years, 1), 1);

        } else {
            //x years ago
            int years = Math.round(minutes / 525960);

            // 525960 minutes is 365.25 days. Years truncate, so 1051920 minutes gives 2.
            return String.format(context.getResources().getQuantityString(R.plurals.dateformatter_ago_years, years), years);
        }
    }

    /**
     * Date formatter cache
     */
    private static final Map<String,SimpleDateFormat> FORMATTER_CACHE = Collections.synchronizedMap(new HashMap<String,SimpleDateFormat>());

    /**
     * Format date into a string using a <code>SimpleDateFormat</code> object.
     * The formatter is caching the SimpleDateFormat instances (internal use only).
     */
    private static String _formatDate(Date date, String pattern, Locale locale, TimeZone timezone) {
        if (date == null) return null;

        // The time zone is not part of the key. It is set on the shared instance under its lock
        // just before formatting, so setTimeZone and format must stay in the same synchronized
        // block.
        String cacheKey = locale.toString() + "|" + pattern;
        SimpleDateFormat formatter = FORMATTER_CACHE.get(cacheKey);

        if (formatter == null) {
            formatter = new SimpleDateFormat(pattern, locale);

            FORMATTER_CACHE.put(cacheKey, formatter);
        }

        synchronized (formatter) {
            formatter.setTimeZone(timezone);

            return formatter.format(date);
        }
    }


    /**
     * Counts whole years. The difference in years drops by one when dateFrom's day of year is
     * later than dateTo's, so day 100 to day 99 ten years on gives 9. Both calendars use the
     * default time zone.
     */
    public static int getYearsBetweenDates(Date dateFrom, Date dateTo) {
        Calendar calendarFrom =  Calendar.getInstance(Locale.US);
        calendarFrom.setTime(dateFrom);

        Calendar calendarTo =  Calendar.getInstance(Locale.US);
        calendarTo.setTime(dateTo);

        int years = calendarTo.get(Calendar.YEAR) -  calendarFrom.get(Calendar.YEAR);
        if (calendarFrom.get(Calendar.DAY_OF_YEAR) > calendarTo.get(Calendar.DAY_OF_YEAR)) {
            years--;
        }

        return years;
    }


}
