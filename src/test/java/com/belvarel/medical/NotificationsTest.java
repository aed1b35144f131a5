/*
 * Tests NOTIFICATIONS scheduling against Robolectric's shadow alarm and notification managers. It
 * checks the daily alarms that ScheduleMedNotif sets, that CancelAllMedNotifs clears them, that
 * firing an alarm posts a notification under the reminder's id, and that NotificationReceiver
 * posts the notification its intent carries.
 */
package com.belvarel.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvarel.db.LocalReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Only the hour and minute of the calendar reach the reminder, so the expected triggers below
     * are rounded down to the minute.
     */
    private static LocalReminder reminder(long id, Calendar at) {
        return new LocalReminder(id, "Aspirin", "2 Tablets", new SimpleDateFormat("HH:mm", Locale.US).format(at.getTime()));
    }

    @Test
    public void reminderFiresDailyFromItsNextTime() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 2);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -2);
        // One time two minutes ahead and one two minutes past cover both cases: a time still due
        // today and a time already gone today.
        NOTIFICATIONS.ScheduleMedNotif(context, reminder(1, later));
        NOTIFICATIONS.ScheduleMedNotif(context, reminder(2, earlier));

        Set<Long> triggers = new HashSet<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Each alarm must be a wake-up alarm that repeats every 86,400,000 ms, which is one
            // day.
            assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
            triggers.add(alarm.getTriggerAtMs());
        }
        long nextLater = later.getTimeInMillis() / 60000 * 60000;
        // Example: if now is 10:30:45, the later time rounds down to 10:32 today. The earlier time
        // rounds down to 10:28, and 1440 minutes are added because that time has passed today,
        // which gives 10:28 tomorrow.
        long nextEarlier = (earlier.getTimeInMillis() / 60000 + 24 * 60) * 60000;
        assertEquals(Set.of(nextLater, nextEarlier), triggers);
    }

    @Test
    public void cancelRemovesTheAlarmAndBadTimesScheduleNothing() {
        LocalReminder reminder = reminder(3, Calendar.getInstance());
        NOTIFICATIONS.ScheduleMedNotif(context, reminder);
        NOTIFICATIONS.CancelAllMedNotifs(context, List.of(reminder));
        // After cancelling, no alarm remains, and a time that doesn't read as HH:mm then schedules
        // nothing instead of throwing.
        assertNull(alarms.getNextScheduledAlarm());

        reminder.setTime24("8 o'clock");
        NOTIFICATIONS.ScheduleMedNotif(context, reminder);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void reminderAlarmPostsItsNotificationEachDay() throws Exception {
        NOTIFICATIONS.ScheduleMedNotif(context, reminder(4, Calendar.getInstance()));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int day = 0; day < 2; day++) {
            manager.cancelAll();
            // Sends the same alarm's intent on each of two passes, and idling the main looper lets
            // the resulting work run. cancelAll before each pass makes sure the notification found
            // came from that pass.
            alarms.peekNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Aspirin", shadowOf(shadowOf(manager).getNotification(4)).getContentTitle());
        }
    }

    @Test
    public void receiverPostsTheNotificationItIsHanded() {
        Notification notification = new Notification.Builder(context).setContentTitle("Aspirin").build();
        // The receiver must read the id from notification-id and the Notification from
        // notification, and post that very object.
        new NotificationReceiver().onReceive(context, new Intent()
                .putExtra("notification-id", 7).putExtra("notification", notification));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertSame(notification, shadowOf(manager).getNotification(7));
    }
}
