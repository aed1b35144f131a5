/*
 * Drives the medication screens under Robolectric the way a user would, starting each test from
 * the tracker's Medications card that card() builds. Tests follow the intents each screen starts
 * into the suggestion, edit, dosage, appearance and reasons screens, then check both the views and
 * the records the server holds for the signed-in user. setUp() signs in a user against the server
 * from TestServer.fresh(), so meds() and schedule() read that user's "medications" collection.
 * edit() seeds that collection with ASPIRIN only when it is empty. swipe, pickDate and pick
 * produce the touches and dialog choices a finger would.
 */
package com.belvarel.medical.tracker.medication;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.common.LocationActivity;
import com.belvarel.db.Med;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.TrackerActivity;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.MenuConflater;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import butterknife.internal.DebouncingOnClickListener;

import de.timroes.android.listview.EnhancedListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The medication screens as a user works them, from the tracker's Medications card.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationScreensTest {

    /**
     * One server medication record: id 41 with one schedule, id 42, that stops on 2099-12-31,
     * gives "Pain" as its reason and has a single 08:00 dose of 1. The swipe test derives a second
     * med from it by replacing the ids and the name in the text.
     */
    private static final String ASPIRIN = "{\"oakz_id\":41,\"name\":\"Aspirin\",\"shape\":\"Round\",\"color\":\"White\","
            + "\"score\":2,\"medication_schedules\":[{\"oakz_id\":42,\"stops_on\":\"2099-12-31\","
            + "\"reasons_for_taking\":[\"Pain\"],\"daily_schedule\":[{\"time\":\"08:00\",\"dose\":1}]}]}";

    /**
     * Tests read this server's collections and its logged requests to check what the screens sent.
     */
    private StandInServer server;
    private UserProfile user;
    private Context app;

    @Before
    public void setUp() {
        // The server is taken before signing in, so the user and that user's collections are
        // created against it.
        server = TestServer.fresh();
        app = RuntimeEnvironment.getApplication();
        user = TestServer.signIn("pat@example.com");
        // The profile is stored before any activity is built in a test, so every screen started
        // later finds this user.
        Constants.getPersistence(app).addUserProfile(user);
        // A debounced click re-enables clicks through a post that a looper reset between tests drops.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Tests both read this array and add records to it, to put meds on the server before a screen
     * loads them.
     */
    private JsonArray meds() {
        return server.collection(user.getAccessToken(), "medications");
    }

    /**
     * Returns the first schedule of the first med, so call it only after at least one med exists;
     * on an empty collection get(0) throws.
     */
    private JsonObject schedule() {
        return meds().get(0).getAsJsonObject().getAsJsonArray("medication_schedules").get(0).getAsJsonObject();
    }

    /** TrackerActivity with the Medications action, as the home screen sends it. */
    private ActivityController<TrackerActivity> card() {
        // Picks the Medications action by comparing each menu title with the medications_app_name
        // string. If no title matches, the intent carries a null ACTION; if several match, the
        // last one wins.
        CustomAction medications = null;
        for (CustomAction action : MenuConflater.inflateFromResources(app, R.array.tracker_menu, R.array.tracker_menu_activity,
                R.array.tracker_menu_tracker, R.array.tracker_menu_transparent_icons, R.array.tracker_menu_colors)) {
            if (action.getTitle().equals(app.getString(R.string.medications_app_name))) medications = action;
        }
        Intent intent = new Intent(app, TrackerActivity.class).putExtra("ACTION", medications)
                .putExtra("SOURCE", "Home Screen Health Snapshot");
        // setup() takes the card through its lifecycle to a resumed, visible state before the test
        // touches it.
        return Robolectric.buildActivity(TrackerActivity.class, intent).setup();
    }

    /**
     * Asserting the target class first means a wrong destination fails with both class names,
     * instead of a cast error later on.
     */
    private static <T extends Activity> T follow(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Taps the card's add button, builds whatever screen that starts, and returns the fragment
     * under the "MED_SUGGESTION" tag; a different tag would give null.
     */
    private MedicationSuggestionFragment suggestions() {
        TrackerActivity tracker = card().get();
        tracker.findViewById(R.id.add_new_med_button).performClick();
        MedicationSuggestionActivity activity = follow(shadowOf(tracker).getNextStartedActivity(), MedicationSuggestionActivity.class);
        return (MedicationSuggestionFragment) activity.getFragmentManager().findFragmentByTag("MED_SUGGESTION");
    }

    /** The edit screen, opened from the card's row for the med stored on the server. */
    private ActivityController<MedEditActivity> edit() {
        // Seeding only into an empty collection lets a test call edit() twice and reopen the same
        // med, rather than adding a second copy.
        if (meds().size() == 0) meds().add(new JsonParser().parse(ASPIRIN));
        TrackerActivity tracker = card().get();
        ListView list = tracker.findViewById(R.id.list_view);
        // The row appears only once the card's load has finished, so a test that clicked straight
        // away would find an empty adapter.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built directly from the adapter with getView rather than taken from the
        // laid-out children, and its button is checked for the "Edit" label before it is clicked.
        TextView button = list.getAdapter().getView(0, null, list).findViewById(R.id.med_button);
        assertEquals("Edit", button.getText().toString());
        button.performClick();
        // getNextStartedActivity consumes the recorded intent, so each started screen can be read
        // only once.
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        assertEquals(MedEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MedEditActivity.class, intent).setup();
    }

    /**
     * Throws if the id is missing or its view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds every row through the adapter, so the result includes rows that are not laid out on
     * screen; rows() below, by contrast, sees only laid-out children.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.med_name));
        }
        return names;
    }

    /**
     * Lets at least 500 ms of wall-clock time pass inside waitFor. Work started by the previous
     * step then has time to reach the server before a test compares request counts or reads the
     * last request.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void cardShowsItsEmptyStateThenTheServersMeds() {
        ActivityController<TrackerActivity> controller = card();
        TrackerActivity tracker = controller.get();
        // On a fresh server the user has no meds, so the empty view shows and the list stays GONE.
        waitFor(() -> tracker.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, tracker.findViewById(R.id.list_view).getVisibility());

        // The record is added after the first load. The card is then cycled through pause and
        // resume before the list is expected to show it.
        meds().add(new JsonParser().parse(ASPIRIN));
        controller.pause().resume();
        ListView list = tracker.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tracker.findViewById(R.id.empty).getVisibility());
        assertEquals("[Aspirin]", names(list).toString());
    }

    @Test
    public void encryptionWarningShowsOnAnUnencryptedDeviceUntilSuppressed() {
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With storage encryption active, opening the card shows no dialog.
        shadowOf(policy).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        card();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(policy).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        card();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.encryption_warning_title), shadowOf(warning).getTitle().toString());
        // The negative button is the one that records the suppression.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any main-looper work the click queued before the stored flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constants.getPersistence(app).isEncryptionWarningSuppressed());

        // Clears the last-dialog record, so the assertNull below reflects only the third card.
        // Encryption is still inactive there, so the warning stays away only because of the
        // suppression.
        ShadowAlertDialog.reset();
        card();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void searchIsAnsweredByTheServerThenByTheLocalCache() {
        MedicationSuggestionFragment fragment = suggestions();
        EditText search = fragment.getView().findViewById(R.id.edit_text);
        ListView list = fragment.getView().findViewById(R.id.list_view);

        search.setText("Ald");
        // Three rows: the typed text itself first, labelled "Create New Med", then the server's
        // two matches.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("[Ald, Aldoren 10 mg, Aldoren 20 mg]", names(list).toString());
        assertEquals("Create New Med", text(list.getAdapter().getView(0, null, list), R.id.med_under_text));
        // The request count after the server has answered the first search.
        int asked = server.requests().size();

        search.setText("");
        search.setText("Aldoren 2");
        // Checked right after setText with no wait, so the narrowed list must come from results
        // already held from the "Ald" search.
        assertEquals("[Aldoren 2, Aldoren 20 mg]", names(list).toString());
        settle();
        // After the settle, an unchanged count shows that the narrower search sent no request.
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void addingASuggestedAndANewMedicationStoresBoth() {
        MedicationSuggestionFragment fragment = suggestions();
        EditText search = fragment.getView().findViewById(R.id.edit_text);
        ListView list = fragment.getView().findViewById(R.id.list_view);

        search.setText("Lum");
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 1 is the first suggestion, because position 0 is the typed text.
        list.performItemClick(null, 1, 1);
        // Picking clears the search, so the list returns to the user's own meds and shows the new
        // row with a progress bar while it is saved.
        assertEquals("", search.getText().toString());
        assertEquals("[Lumeprazol 40 mg]", names(list).toString());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.med_progress_bar).getVisibility());
        // Done once the server holds the med and the row's button has replaced the progress bar.
        waitFor(() -> meds().size() == 1 && list.getAdapter().getCount() == 1
                && list.getAdapter().getView(0, null, list).findViewById(R.id.med_button).getVisibility() == View.VISIBLE);

        search.setText("Zenthra");
        // Position 0, the typed text, creates a brand-new med named "Zenthra" instead of taking a
        // suggestion.
        list.performItemClick(null, 0, 0);
        // The new med shows at once; the list is reloaded from the server once the post is answered.
        waitFor(() -> meds().size() == 2 && list.getAdapter().getCount() == 2
                && ((Med) list.getAdapter().getItem(1)).getOakz_id() != null);
        assertEquals("[Lumeprazol 40 mg, Zenthra]", names(list).toString());
        JsonObject created = meds().get(1).getAsJsonObject();
        // A med created from bare text is posted with an empty strength, shape "Capsule" and one
        // schedule.
        assertEquals("", created.get("strength").getAsString());
        assertEquals("Capsule", created.get("shape").getAsString());
        assertEquals(1, created.getAsJsonArray("medication_schedules").size());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /** A finger dragged across the row from its left edge to most of its width. */
    private static void swipe(EnhancedListView list, int row) {
        View child = list.getChildAt(row);
        // Every point lies on the row's vertical middle. x steps from 5 px to 5 px short of the
        // right edge; for a 480 px row the last point is 475.
        float y = child.getTop() + child.getHeight() / 2f;
        float[] xs = {5, 40, 120, 200, child.getWidth() - 5};
        // All events share the same down time. Moves are stamped at 10 ms steps and the up at 60
        // ms, so the whole drag spans 60 ms.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    @Test
    public void swipeDeleteIsUndoneOrElseDeletedOnTheServer() {
        meds().add(new JsonParser().parse(ASPIRIN));
        // A second med, Bisolol, with ids 51 and 52, so the two rows and their deletes can be told
        // apart.
        meds().add(new JsonParser().parse(ASPIRIN.replace("41", "51").replace("42", "52").replace("Aspirin", "Bisolol")));
        MedicationSuggestionFragment fragment = suggestions();
        EnhancedListView list = fragment.getView().findViewById(R.id.list_view);
        // Waits for two laid-out children, because swipe reads rows with getChildAt.
        waitFor(() -> list.getChildCount() == 2);
        // A tap on a current med, with the search empty, adds nothing.
        list.performItemClick(null, 0, 0);
        assertEquals("[Aspirin, Bisolol]", names(list).toString());

        swipe(list, 0);
        // The swiped row leaves the list at once, before anything is sent to the server.
        assertEquals("[Bisolol]", names(list).toString());
        list.undo();
        assertEquals("[Aspirin, Bisolol]", names(list).toString());
        // Advances the main looper six seconds, so any delayed delete would have run; the server
        // still holding two meds shows the undo cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, meds().size());

        waitFor(() -> list.getChildCount() == 2);
        // Row 1 is Bisolol. This time there is no undo, so after the same wait the server must
        // have dropped id 51.
        swipe(list, 1);
        assertEquals("[Aspirin]", names(list).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> meds().size() == 1);
        assertEquals("Aspirin", meds().get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(server.last("DELETE", "").path.endsWith("/medications/51"));
    }

    private String pickDate(MedEditActivity edit, int id, int year, int month, int day) {
        EditText field = edit.findViewById(id);
        // A touch down on the date field opens its DatePickerDialog, which is taken as the latest
        // dialog.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2015, 2, 2) is March 2, 2015.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the date as the screen formats it into the field, for example "Thu, Dec 31,
        // 2099".
        return field.getText().toString();
    }

    @Test
    public void editScreenRefusesAnEmptyNameAndSavesTheNameAndDates() {
        MedEditActivity edit = edit().get();
        EditText name = edit.findViewById(R.id.pill_name);
        assertEquals("Aspirin", name.getText().toString());
        // The end date is stops_on from ASPIRIN, shown in the screen's display format.
        assertEquals("Thu, Dec 31, 2099", text(edit.getWindow().getDecorView(), R.id.end_date));

        // A blank name shows a toast. The screen still closes and sends a PUT, and that PUT
        // carries the stored name "Aspirin", not the blank one.
        name.setText(" ");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.pill_name_cannnot_be_empty), ShadowToast.getTextOfLatestToast());
        waitFor(() -> edit.isFinishing() && server.last("PUT", "/medications/41") != null);
        assertEquals("Aspirin", new JsonParser().parse(server.last("PUT", "/medications/41").body)
                .getAsJsonObject().get("name").getAsString());

        // edit() sees a non-empty collection this time, so it reopens the same med with id 41.
        MedEditActivity again = edit().get();
        ((EditText) again.findViewById(R.id.pill_name)).setText("Aspirin 81");
        String start = pickDate(again, R.id.start_date, 2015, 2, 2);
        assertTrue(start.endsWith(", 2015"));
        again.findViewById(R.id.save_button).performClick();
        // The progress bar shows as soon as save is tapped, before the server answers.
        assertEquals(View.VISIBLE, again.findViewById(R.id.med_edit_progress_bar).getVisibility());
        waitFor(again::isFinishing);
        waitFor(() -> "Aspirin 81".equals(meds().get(0).getAsJsonObject().get("name").getAsString()));
        // starts_on is the displayed date converted back with DateConversion; stops_on keeps its
        // seeded value because only the start was picked.
        assertEquals(DateConversion.convertToDBDate(start), schedule().get("starts_on").getAsString());
        assertEquals("2099-12-31", schedule().get("stops_on").getAsString());
    }

    /**
     * Only laid-out children, which is what the dosage rows' click targets need.
     */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    @Test
    public void dosageTapsUpToFivePillsAndDeleteAreSavedAsTwentyFourHourTimes() {
        MedEditActivity edit = edit().get();
        edit.findViewById(R.id.schedule_button).performClick();
        DosageActivity dosage = follow(shadowOf(edit).getNextStartedActivity(), DosageActivity.class);
        ListView list = dosage.findViewById(R.id.list_view);

        List<String> times = new ArrayList<String>();
        for (View row : rows(list)) times.add(text(row, R.id.dosage_time_text));
        // The rows show Constants.DOSAGE_TIMES in order, one time label per row.
        assertEquals(Constants.DOSAGE_TIMES, times);
        View morning = rows(list).get(0);
        // The first row holds the seeded dose of 1, so it shows one pill and a delete button.
        assertEquals(1, ((ViewGroup) morning.findViewById(R.id.dosage_amount_container)).getChildCount());
        assertEquals(View.VISIBLE, morning.findViewById(R.id.delete_dosage_button).getVisibility());

        RelativeLayout pills = rows(list).get(times.indexOf("6:00 PM")).findViewById(R.id.dosage_amount_container);
        // Six taps leave five pills: the count stops at five.
        for (int i = 0; i < 6; i++) pills.performClick();
        assertEquals(5, pills.getChildCount());
        // Delete empties the first row, so only the 6:00 PM row is left with pills.
        morning.findViewById(R.id.delete_dosage_button).performClick();
        assertEquals(0, ((ViewGroup) morning.findViewById(R.id.dosage_amount_container)).getChildCount());

        dosage.findViewById(R.id.update_med_schedule).performClick();
        waitFor(dosage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dosage).getResultCode());
        // The result carries the updated Med, whose daily amount is the 5 pills left on the one
        // remaining row.
        assertEquals(5, ((Med) shadowOf(dosage).getResultIntent().getSerializableExtra("Medication"))
                .getDailyDosageAmount());
        // The server stores only the non-empty row, with "6:00 PM" written as "18:00" and the
        // deleted row dropped.
        waitFor(() -> "[{\"time\":\"18:00\",\"dose\":5}]".equals(schedule().get("daily_schedule").toString()));
    }

    @Test
    public void dosageSaveCancelsTheOldRemindersAndSetsOneAtEachNewTime() {
        // The first pass keeps only 12:00 PM, the second only 6:00 PM. Each pass deletes every row
        // and then taps once on the chosen time.
        for (String time : List.of("12:00 PM", "6:00 PM")) {
            MedEditActivity edit = edit().get();
            edit.findViewById(R.id.schedule_button).performClick();
            DosageActivity dosage = follow(shadowOf(edit).getNextStartedActivity(), DosageActivity.class);
            for (View row : rows(dosage.findViewById(R.id.list_view))) {
                row.findViewById(R.id.delete_dosage_button).performClick();
                if (text(row, R.id.dosage_time_text).equals(time)) row.findViewById(R.id.dosage_amount_container).performClick();
            }
            dosage.findViewById(R.id.update_med_schedule).performClick();
            waitFor(dosage::isFinishing);
            assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        }
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // A single alarm after both saves shows that the second save cancelled the 12:00 reminder
        // set by the first.
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        // The trigger time is read in the default time zone, so 6:00 PM appears as hour 18.
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
    }

    private static void pick(EditText field, String choice) {
        // A touch down opens the field's list dialog, which is taken as the latest alert dialog.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks each item equal to the choice; if none matches, nothing is clicked and the field
        // keeps its value.
        for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
            if (choice.equals(picker.getListView().getAdapter().getItem(i))) shadowOf(picker).clickOnItem(i);
        }
    }

    @Test
    public void appearancePickersChangeThePreviewAndSaveUpperCased() {
        MedEditActivity edit = edit().get();
        edit.findViewById(R.id.form_color_button).performClick();
        MedAppearanceEditActivity appearance = follow(shadowOf(edit).getNextStartedActivity(),
                MedAppearanceEditActivity.class);
        EditText shape = appearance.findViewById(R.id.pill_shape_edit_text);
        EditText color = appearance.findViewById(R.id.pill_color_edit_text);
        ImageView preview = appearance.findViewById(R.id.pill_image);
        // Both fields start from ASPIRIN's "Round" and "White".
        assertEquals("Round", shape.getText().toString());
        assertEquals("White", color.getText().toString());

        Object before = preview.getDrawable();
        pick(shape, "Oval");
        pick(color, "Blue");
        assertEquals("Oval", shape.getText().toString());
        assertEquals("Blue", color.getText().toString());
        // Each pick replaces the preview with a new MedPillView.
        assertNotSame(before, preview.getDrawable());
        assertTrue(preview.getDrawable() instanceof MedPillView);

        appearance.findViewById(R.id.save_button).performClick();
        // Read without waiting, because the result intent is already in place once save is
        // clicked.
        Med saved = (Med) shadowOf(appearance).getResultIntent().getSerializableExtra("Medication");
        // Values are shown as picked but saved upper-cased, both in the result and on the server.
        assertEquals("OVAL", saved.getShape());
        assertEquals("BLUE", saved.getColor());
        waitFor(() -> "OVAL".equals(meds().get(0).getAsJsonObject().get("shape").getAsString()));
        assertEquals("BLUE", meds().get(0).getAsJsonObject().get("color").getAsString());
    }

    @Test
    public void reasonsPickedAreSavedAndShownOnTheEditScreen() {
        ActivityController<MedEditActivity> controller = edit();
        MedEditActivity edit = controller.get();
        // The button shows a label line followed by the reasons; here it is the seeded "Pain".
        assertEquals("Reason for taking:\nPain", text(edit.getWindow().getDecorView(), R.id.reason_for_taking_button));
        edit.findViewById(R.id.reason_for_taking_button).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        ReasonsForTakingActivity reasons = follow(started, ReasonsForTakingActivity.class);

        ViewGroup picker = reasons.findViewById(R.id.med_tag_picker);
        // The tag rows sit in the picker's second child.
        ViewGroup rows = (ViewGroup) picker.getChildAt(1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().equals("Fever")) row.performClick();
            // "Pain" starts selected from the seeded schedule, and only "Fever" is clicked.
            if (row.getText().toString().equals("Pain")) assertTrue(row.isSelected());
        }
        reasons.findViewById(R.id.save_button).performClick();
        waitFor(reasons::isFinishing);
        // The new reason is appended after the existing one.
        assertEquals("[\"Pain\",\"Fever\"]", schedule().get("reasons_for_taking").toString());

        controller.pause();
        // The result is handed back between pause and resume, in the same order the platform
        // delivers a result before resuming a screen.
        shadowOf(edit).receiveResult(started, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        controller.resume();
        // Reasons are joined with ", " under the label.
        assertEquals("Reason for taking:\nPain, Fever", text(edit.getWindow().getDecorView(), R.id.reason_for_taking_button));
    }

    @Test
    public void locationWeatherReachesTheEditScreenWithoutError() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(-122.6);
        // The weather request is expected to carry this last-known GPS position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MedEditActivity edit = edit().get();

        // The edit screen never starts the location client itself; started as a location screen
        // starts it, its weather must reach the screen's ignoring updateWeather.
        ReflectionHelpers.callInstanceMethod(LocationActivity.class, edit, "initializeLocation");
        // The request appearing shows that the location reached the weather lookup; the settle
        // then gives the answer time to reach the screen.
        waitFor(() -> server.last("GET", "/weather") != null);
        settle();
        assertEquals("45.5", server.last("GET", "/weather").query.get("lat"));
        assertNotNull(edit.getUserLocation());
        // The screen is still open and has a location, so the weather answer arrived without
        // closing the screen.
        assertFalse(edit.isFinishing());
    }
}
