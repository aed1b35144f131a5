/*
 * Walks the mood tracker from the tracker menu to a saved entry. Opening the tracker with the
 * third menu action starts AddMoodActivity and finishes the tracker. The mood screen shows weather
 * for the GPS position set in setUp. Save is refused one missing field at a time, each time with a
 * toast and a matching log message, and nothing is posted. Once every field is filled, the whole
 * entry goes to the user's "moods" collection and the screen closes.
 */
package com.belvarel.medical.tracker.mood;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.TrackerActivity;
import com.belvarel.medical.utils.MenuConflater;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMoodTest {

    private StandInServer server;
    private UserProfile user;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        Context app = RuntimeEnvironment.getApplication();
        user = TestServer.signIn("pat@example.com");
        Constants.getPersistence(app).addUserProfile(user);
        // The last-known GPS fix the mood screen reads, stamped with the current time; the saved
        // entry's location must carry this latitude.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.52);
        here.setLongitude(-122.68);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * The SeekBar is the container's first child. Progress is on a 0–100 scale and saves as a
     * fraction: 75 becomes 0.75 and 20 becomes 0.2.
     */
    private static void slide(AddMoodActivity mood, int barId, int progress) {
        ((SeekBar) ((ViewGroup) mood.findViewById(barId)).getChildAt(0)).setProgress(progress);
    }

    @Test
    public void refusesEachMissingFieldInOrderThenSendsTheWholeEntryAndCloses() {
        List<CustomAction> actions = MenuConflater.inflateFromResources(RuntimeEnvironment.getApplication(),
                R.array.tracker_menu, R.array.tracker_menu_activity, R.array.tracker_menu_tracker,
                R.array.tracker_menu_transparent_icons, R.array.tracker_menu_colors);
        // The mood action is taken by its position in the menu arrays, so the assert below is what
        // confirms the right screen opened.
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class,
                new Intent().putExtra("ACTION", actions.get(2))).setup().get();
        Intent started = shadowOf(tracker).getNextStartedActivity();
        assertEquals(AddMoodActivity.class.getName(), started.getComponent().getClassName());
        // The tracker forwards to the mood screen and closes itself.
        assertTrue(tracker.isFinishing());

        AddMoodActivity mood = Robolectric.buildActivity(AddMoodActivity.class, started).setup().get();
        TextView weather = mood.findViewById(R.id.weather);
        waitFor(() -> weather.getText().length() > 0);
        // The weather line joins the server's description and temperature.
        assertEquals("Light rain 55\u00B0", weather.getText().toString());

        // messages lists the toasts in the order the screen checks its fields. fills[i] fills the
        // field that messages[i] asks for, so the next save stops at the next field.
        int[] messages = {R.string.mood_happiness_val, R.string.mood_anxiety_val, R.string.mood_sleep_val,
                R.string.mood_energy_val, R.string.mood_exercise_val};
        Runnable[] fills = {
                () -> slide(mood, R.id.mood_bar, 75),
                () -> slide(mood, R.id.anxiety_bar, 20),
                () -> mood.findViewById(R.id.sleep_normal).performClick(),
                () -> slide(mood, R.id.energy_bar, 40),
                () -> mood.findViewById(R.id.exercise_long).performClick()};
        for (int i = 0; i < messages.length; i++) {
            // The log is cleared before each save, so get(0) is the event from that save alone.
            ShadowLog.clear();
            mood.findViewById(R.id.save).performClick();
            String message = mood.getString(messages[i]);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertEquals("Error Presented {Screen Name=Mood Tracker, Cause=Missing Information, Details="
                    + message + "}", ShadowLog.getLogsForTag("Mixpanel").get(0).msg);
            fills[i].run();
        }
        // None of the five refused saves posted anything.
        assertEquals(0, server.collection(user.getAccessToken(), "moods").size());

        ((ViewGroup) ((ViewGroup) mood.findViewById(R.id.tag_picker)).getChildAt(1)).getChildAt(1).performClick();
        ((TextView) mood.findViewById(R.id.notes)).setText("Long walk");
        // The date and time dialog has its own date and time pickers. Month 2 is March, and 14:05
        // shows as 2:05 PM.
        mood.findViewById(R.id.datetime).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2015, 2, 7);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(14);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sat, Mar 7, 2015 2:05 PM", ((TextView) mood.findViewById(R.id.datetime)).getText().toString());

        // This save has every field filled, so it posts the entry, shows "Saved" and closes the
        // screen.
        mood.findViewById(R.id.save).performClick();
        JsonArray moods = server.collection(user.getAccessToken(), "moods");
        waitFor(mood::isFinishing);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        JsonObject saved = moods.get(0).getAsJsonObject();
        assertEquals(0.75, saved.get("happiness").getAsDouble(), 1e-6);
        assertEquals(0.2, saved.get("anxiety").getAsDouble(), 1e-6);
        assertEquals(0.4, saved.get("energy").getAsDouble(), 1e-6);
        // sleep_normal and exercise_long are saved as their text labels rather than as ids.
        assertEquals("6 to 8 hours", saved.get("sleep").getAsString());
        assertEquals("30 minutes or more", saved.get("exercise").getAsString());
        // The tag clicked was the second entry in the picker's tag row.
        assertEquals("[\"Family\"]", saved.get("tags").toString());
        assertEquals("Long walk", saved.get("notes").getAsString());
        // created_at keeps the displayed text, while timestamp carries the same moment as an ISO
        // date-time.
        assertEquals("Sat, Mar 7, 2015 2:05 PM", saved.get("created_at").getAsString());
        assertTrue(saved.get("timestamp").getAsString().startsWith("2015-03-07T"));
        assertEquals(45.52, saved.getAsJsonObject("location").get("lat").getAsDouble(), 1e-6);
        // The weather sent with the entry is the same reading the screen showed.
        assertEquals("Light rain", saved.getAsJsonObject("weather").getAsJsonObject("description")
                .get("title").getAsString());
    }
}
