package com.belvarel.medical;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belvarel.db.LocalReminder;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.home.LaunchActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

/**
 * Static helpers for medication reminder alarms and local notifications. The private constructor
 * keeps the class from being instantiated.
 */
public class NOTIFICATIONS {
    private static final String TAG = "NOTIFICATIONS";

    private NOTIFICATIONS() {
        //not called
    }

    /**
     * Schedules a daily repeating wake-up alarm at the reminder's "HH:mm" time. It first fires
     * today if that time is still ahead, otherwise tomorrow. An unparseable time is logged and
     * nothing is scheduled.
     */
    public static void ScheduleMedNotif( Context context, LocalReminder localReminder)
    {

        Date originalHour;
        try {
            originalHour = (DateUtils.parseDateStrictly(localReminder.getTime24(),
                    new String[] { "HH:mm" }));
        } catch (ParseException e1) {
            Log.e(TAG, "24 hour to 12 hour error on millisecond conversion", e1);
            return;
        }
        Log.d(TAG, "Med original hour: "+originalHour.toString());

        Calendar now = Calendar.getInstance();
        Calendar medCal = Calendar.getInstance();
        // The parsed Date carries only hour and minute on the formatter's default date, so the
        // calendar date is replaced with today's below.
        medCal.setTime(originalHour);

        //push the fake date to be today
        medCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        medCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
        medCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

        // A time already passed today would otherwise give a first trigger in the past. For
        // example, 08:00 at 09:30 becomes 08:00 tomorrow.
        if (medCal.before(now)){
            medCal.add(Calendar.DATE, 1);
        }

        // This is 86,400,000 ms, one day. It fits in an int, so the int arithmetic does not
        // overflow.
        long repeat = 24 * 60 * 60 * 1000;

        Log.i(TAG, "Med Alarm set for "+medCal.getTime().toString());
        AlarmManager am = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, medCal.getTimeInMillis(),repeat, createMedNotification(context, localReminder));


    }

    /**
     * Cancels by rebuilding each reminder's PendingIntent. A match relies on the same receiver
     * class and request code (the reminder id) used when scheduling.
     */
    public static void CancelAllMedNotifs(Context context, List<LocalReminder> localReminders)
    {

        for (LocalReminder localReminder : localReminders)
        {
            AlarmManager am = (AlarmManager)context.getSystemService(
                    Context.ALARM_SERVICE);
            am.cancel(createMedNotification(context, localReminder));
        }


    }

    /**
     * If the config includes the end of life notification, show the notification to the user
     */
    public static void ShowEndOfLifeNotification(Context context){
        if (context.getResources().getBoolean(R.bool.has_end_of_life)){
            //show the notification
            SendLocalNotification(context, "", context.getString(R.string.end_of_life_message), true);
        }
    }



    /**
     * Sends a notification to the user through the notification manager with an opportunity
     * to link to a specific page or activity
     *
     * @param title the notification title
     * @param message the notification body
     * @param isAutoCancel indicates if the notification should automatically be removed when touched
     **/
    private static void SendLocalNotification(Context context,String title, String message, boolean isAutoCancel) {

        /** The intent to use to launch the home page of the app **/
        Intent resultIntent = new Intent(context, HomeActivity.class);

        /** The pending intent to call the code you want the user to execute to when touching
         * the notification **/
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setAutoCancel(isAutoCancel)
                .setContentText(message);

        /** The notification manager to pend the notification back to the user **/
        int mNotificationId =1;
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 means each call replaces the previous notification posted from here.
        mNotificationManager.notify(mNotificationId, mBuilder.build());

    }


    /**
     * Builds the medication reminder notification and wraps it in a broadcast
     * PendingIntent for {@link NotificationReceiver}.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static PendingIntent createMedNotification(Context context, LocalReminder localReminder) {
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_tracker_medication)
                .setContentTitle(localReminder.getTitle())
                .setContentText(localReminder.getMessage())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);

        // From API 17 the timestamp is hidden. Older versions show the reminder time instead,
        // falling back to the current time when it cannot be parsed.
        if (PlatformConstants.CURRENT_SDK >= PlatformConstants.MINIMUM_REMOVE_TIMESTAMP_NOTIFICATIONS) {
            mBuilder.setShowWhen(false);
        } else {
            Date notificationTime;
            try {
                notificationTime = (DateUtils.parseDateStrictly(localReminder.getTime24(),
                        new String[]{"HH:mm"}));
            } catch (ParseException e1) {
                Log.e(TAG, "24 hour to 12 hour error on millisecond conversion", e1);
                notificationTime = new Date();
            }
            mBuilder.setWhen(notificationTime.getTime());
            Log.i(TAG, "Med Reminder Notif text set for " + notificationTime.toString());
        }

        if (PlatformConstants.CURRENT_SDK >= PlatformConstants.MINIMUM_COLOR_IN_NOTIFICATIONS) {
            mBuilder.setColor(context.getResources().getColor(R.color.bg_medication));
        }

        PendingIntent contentIntent;
        // Every reminder uses request code 0 here, so FLAG_UPDATE_CURRENT updates one shared tap
        // intent.
        if (context.getResources().getBoolean(R.bool.is_new_home)) {
            contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, HomeActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, LaunchActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mBuilder.setContentIntent(contentIntent);

        long id = localReminder.getId();

        Intent notificationIntent = new Intent(context, NotificationReceiver.class);

        // The long id is narrowed to int and used as both the extra and the broadcast request
        // code, giving each reminder its own PendingIntent. Ids equal in their low 32 bits
        // collide.
        notificationIntent.putExtra("notification-id", (int) id);
        notificationIntent.putExtra("notification", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? mBuilder.build() : mBuilder.getNotification());

        //pend the notification
        return PendingIntent.getBroadcast(context, (int) id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }
}
