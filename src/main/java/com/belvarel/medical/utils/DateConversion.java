package com.belvarel.medical.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Conversions between the stored date and time texts ("yyyy-MM-dd", "HH:mm") and the ones shown.
 */
public class DateConversion {

    private static final String TAG = "DateConversion";
    private static final String DB_DATE = "yyyy-MM-dd";
    private static final String TIME_24 = "HH:mm";
    private static final String TIME_12 = "h:mm a";
    private static final String[] DISPLAY_DATES = {"EEE, MMMM d, yyyy", "EEE, MMM d, yyyy"};

    /** "13:30" gives "1:30 PM". */
    public static String convert24HourTo12Hour(String time) {
        return reformat(time, TIME_24, TIME_12);
    }

    /** "1:30 PM" gives "13:30". */
    public static String convert12HourTo24Hour(String time) {
        return reformat(time, TIME_12, TIME_24);
    }

    /** A stored date shown in the given pattern, e.g. "2015-03-05" as "Thu, Mar 5, 2015". */
    public static String getFormattedDateAsString(String dbDate, String pattern) {
        return reformat(dbDate, DB_DATE, pattern);
    }

    /**
     * A shown date, with a full or a short month name, as a stored one. Text that is no such date
     * is returned as it is.
     */
    public static String convertToDBDate(String displayDate) {
        for (String pattern : DISPLAY_DATES) {
            try {
                return format(new SimpleDateFormat(pattern, Locale.US).parse(displayDate), DB_DATE);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        Log.w(TAG, "Not a date: " + displayDate);
        return displayDate;
    }

    /** The date in the text, or today when it doesn't parse. */
    public static Calendar convertStringToCalendar(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
        } catch (ParseException e) {
            Log.w(TAG, "Not a date: " + date, e);
        }
        return calendar;
    }

    public static String convertCalendarToString(Calendar calendar, String pattern) {
        return format(calendar.getTime(), pattern);
    }

    private static String format(java.util.Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** The text read in one pattern and written in another; text that doesn't parse stays. */
    private static String reformat(String text, String from, String to) {
        try {
            return format(new SimpleDateFormat(from, Locale.US).parse(text), to);
        } catch (ParseException e) {
            Log.w(TAG, "Not in " + from + ": " + text, e);
            return text;
        }
    }
}
