package com.belvarel.medical;

import android.content.Context;

import com.belvarel.Application;
import com.belvarel.medical.sharedpreferences.SharedPersistence;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Constants {

    /** The app's id at the hospital server, and the photo folder's name. */
    public static final String APP_ID = "healthapp";

    public static final String BUNDLE_SELECTION_ID = "BUNDLE_SELECTION_ID";
    public static final int RESULT_CODE_REFRESH_ACTIVITY = 1001;

    public static final DateFormat SMTP_DATETIME_NO_HOURS = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
    public static final DateFormat ISO_DATETIME_TIME_ZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    /** The times a dose can be taken at, as DateConversion.convert24HourTo12Hour writes them. */
    public static final List<String> DOSAGE_TIMES = Arrays.asList("8:00 AM", "12:00 PM", "6:00 PM", "10:00 PM");

    /** The app's one SharedPersistence. */
    public static SharedPersistence getPersistence(Context context) {
        return ((Application) context.getApplicationContext()).getObjectGraph().get(SharedPersistence.class);
    }
}
