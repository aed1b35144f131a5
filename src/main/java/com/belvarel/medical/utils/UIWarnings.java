package com.belvarel.medical.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvarel.medical.R;

/**
 * Warnings shown to the user as toasts, on the main thread whichever thread asks.
 */
public class UIWarnings {

    public static void displayGeneralNetworkWarning(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.general_network_warning, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Told when a picture is too big to handle. */
    public static void displayGeneralMemoryWarning(Activity activity) {
        Toast.makeText(activity, R.string.general_memory_warning, Toast.LENGTH_LONG).show();
    }
}
