/*
 * Lets the user pick a time of day for a TextView. show opens a 12-hour TimePickerDialog at the
 * kept Calendar's hour and minute. A pick sets those two fields and writes the time into the
 * field; hour 15 and minute 5 show as "3:05 PM". The Calendar starts at the moment of creation and
 * persists across calls to show.
 */
package com.belvarel.common.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time of day for a field: the picked time is written into the field.
 */
public class TimePickerManager {

    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a", Locale.US);

    private final TextView mField;
    private final Calendar mCalendar = Calendar.getInstance();

    public TimePickerManager(TextView field) {
        mField = field;
    }

    public void show(Activity activity) {
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Only the hour and minute are set, so the date and the seconds stay as they were.
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);
                mField.setText(TIME_FORMAT.format(mCalendar.getTime()));
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false).show();
    }
}
