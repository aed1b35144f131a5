/*
 * Shows three warnings: a network toast posted to the main looper, so a caller on any thread can
 * raise it; a memory toast shown directly from an activity; and a dialog about unencrypted
 * storage. The dialog reads a suppression flag from the SharedPersistence that Constants gives
 * out, and its suppress button writes that flag, so later calls return early.
 */
package com.belvarel.medical.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;

/**
 * Warnings shown to the user: toasts, on the main thread whichever thread asks, and dialogs.
 */
public class UIWarnings {

    public static void displayGeneralNetworkWarning(final Context context) {
        // Toast.makeText needs a looper thread, and posting to the main looper lets a background
        // thread call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.general_network_warning, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Told when a picture is too big to handle. */
    public static void displayGeneralMemoryWarning(Activity activity) {
        // No handler is used here, so callers must already be on the main thread.
        Toast.makeText(activity, R.string.general_memory_warning, Toast.LENGTH_LONG).show();
    }

    /**
     * Warns, until the user asks not to be told again, that the device's storage is not
     * encrypted.
     */
    public static void displayWarningOnDeviceEncryptionStatus(Activity activity) {
        final SharedPersistence persistence = Constants.getPersistence(activity);
        if (persistence.isEncryptionWarningSuppressed()) {
            return;
        }
        DevicePolicyManager policyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        int status = policyManager.getStorageEncryptionStatus();
        // Only inactive or unsupported encryption raises the dialog; any other status shows
        // nothing.
        if (status == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.encryption_warning_title)
                    .setMessage(R.string.encryption_warning_message)
                    .setPositiveButton(R.string.encryption_warning_ok, null)
                    .setNegativeButton(R.string.encryption_warning_suppress, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the flag that the early return above checks, so later calls
                            // return before querying the policy manager.
                            persistence.setEncryptionWarningSuppressed(true);
                        }
                    })
                    .show();
        }
    }
}
