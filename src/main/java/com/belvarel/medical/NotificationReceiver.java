/*
 * Reads a prepared Notification and its id from the broadcast intent's extras and hands both to
 * the system NotificationManager.
 */
package com.belvarel.medical;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the reminder notification that an alarm hands it.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra("notification");
        // A missing id defaults to 0, so such notifications share one slot and replace each other.
        int id = intent.getIntExtra("notification-id", 0);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
