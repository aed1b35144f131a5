package com.negusoft.holoaccent.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for HoloAccent's AccentAlertDialog (only the Builder is rebuilt, as the platform
 * AlertDialog.Builder; the accent-colour styling is not).
 */
public class AccentAlertDialog {

    private AccentAlertDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
