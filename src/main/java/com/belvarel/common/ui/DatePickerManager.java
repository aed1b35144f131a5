/*
 * Lets the user pick a date for a TextView. show opens a DatePickerDialog at the date held in the
 * kept Calendar. On a pick, the Calendar is set to that day, the field shows it in the
 * Constants.SMTP_DATETIME_NO_HOURS format, and the listener, if one is set, receives the same
 * Calendar. setCalendar and getCalendar swap out or expose that Calendar object itself.
 */
package com.belvarel.common.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belvarel.medical.Constants;

import java.util.Calendar;

/**
 * Picks a date for a field: the picked date is kept, written into the field, then reported.
 */
public class DatePickerManager {

    private final TextView mField;
    private Calendar mCalendar = Calendar.getInstance();
    private OnDateSetListener mListener;

    public DatePickerManager(TextView field) {
        mField = field;
    }

    public void show(Activity activity) {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only year, month and day change, so the Calendar keeps its time of day.
                // DatePicker counts months from zero as Calendar does, so March comes in as 2 and
                // needs no adjustment.
                mCalendar.set(year, month, day);
                mField.setText(Constants.SMTP_DATETIME_NO_HOURS.format(mCalendar.getTime()));
                if (mListener != null) mListener.onDateSet(mCalendar);
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }
}
