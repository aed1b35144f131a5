/*
 * Checks the DateConversion helpers in both directions: 24-hour and 12-hour clock strings,
 * yyyy-MM-dd database dates and display dates, and Calendar objects and strings. The test methods
 * share no state.
 */
package com.belvarel.medical.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateConversionTest {

    @Test
    public void timesConvertBothWays() {
        assertEquals("1:30 PM", DateConversion.convert24HourTo12Hour("13:30"));
        // Midnight, 00:00, must read as 12 AM, not 0 AM.
        assertEquals("12:00 AM", DateConversion.convert24HourTo12Hour("00:00"));
        assertEquals("13:30", DateConversion.convert12HourTo24Hour("1:30 PM"));
        assertEquals("08:00", DateConversion.convert12HourTo24Hour("8:00 AM"));
    }

    @Test
    public void datesConvertBothWays() {
        assertEquals("Thu, March 5, 2015", DateConversion.getFormattedDateAsString("2015-03-05", "EEE, MMMM d, yyyy"));
        assertEquals("2015-03-05", DateConversion.convertToDBDate("Thu, March 5, 2015"));
        // The abbreviated month name parses back to the same date as the full one.
        assertEquals("2015-03-05", DateConversion.convertToDBDate("Thu, Mar 5, 2015"));
        // Text that parses as neither form is handed back unchanged.
        assertEquals("someday", DateConversion.convertToDBDate("someday"));
    }

    @Test
    public void calendarsConvertBothWays() {
        // The one-letter pattern d accepts the unpadded day 5, and the month is compared to
        // Calendar.MARCH, a zero-based constant. Formatting back with dd pads the day to 05.
        Calendar calendar = DateConversion.convertStringToCalendar("1986-03-5", "yyyy-MM-d");
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals("1986-03-05", DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd"));
    }
}
