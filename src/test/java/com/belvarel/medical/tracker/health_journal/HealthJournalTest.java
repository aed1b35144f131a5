/*
 * Drives the health journal end to end: the tracker card listing recent events,
 * AddHealthEventActivity with its category grid and event form, the camera hand-off for a picture,
 * and the history report. It runs against a test server whose health_events collection for the
 * signed-in user is held in events. Events are seeded straight into that array, and activities
 * load them asynchronously, so tests poll with waitFor until adapters or fragments appear. On the
 * grid path the add screen returns a result, which receiveResult hands to TrackerActivity so it
 * saves and reloads. On the "action" extra path the screen posts the event itself. Camera tests
 * register MediaScanner under the media store authority and write a PNG where the capture intent
 * says.
 */
package com.belvarel.medical.tracker.health_journal;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.TrackerActivity;
import com.belvarel.medical.tracker.TrackerReportActivity;
import com.belvarel.medical.utils.MenuConflater;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthJournalTest {

    private StandInServer server;
    private UserProfile user;
    private JsonArray events;

    @Before
    public void setUp() {
        // The user is stored in persistence so the activities load as signed in. events is the
        // server's array for that token: rows added here are what the app loads, and saved events
        // show up in it.
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        Constants.getPersistence(RuntimeEnvironment.getApplication()).addUserProfile(user);
        events = server.collection(user.getAccessToken(), "health_events");
    }

    /** ButterKnife re-enables its clicks through the main looper, which the next test replaces. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addEvent(String id, String category, String name, String day, String doc) {
        // doc is raw JSON, so callers pass "null" or a quoted URL. day is two digits, so "04"
        // gives 10:00 UTC on 4 January 2015.
        events.add(new JsonParser().parse("{\"_id\":\"" + id + "\",\"category\":\"" + category + "\",\"name\":\""
                + name + "\",\"timestamp\":\"2015-01-" + day + "T10:00:00UTC\",\"document_url\":" + doc + "}"));
    }

    /**
     * Builds each row through the adapter's getView and reads the given text child. A null adapter
     * yields an empty list.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private TrackerActivity openCard() {
        // The menu is built from the same resource arrays the app uses, and the entry at index 1
        // is the one that opens the journal card in these tests.
        Intent intent = new Intent().putExtra("ACTION", MenuConflater.inflateFromResources(RuntimeEnvironment.getApplication(),
                R.array.tracker_menu, R.array.tracker_menu_activity, R.array.tracker_menu_tracker,
                R.array.tracker_menu_transparent_icons, R.array.tracker_menu_colors).get(1));
        return Robolectric.buildActivity(TrackerActivity.class, intent).setup().get();
    }

    /** The form the activity shows, once its view is there. */
    private static View form(Activity activity) {
        // The ADD_EVENT fragment is added asynchronously and gets its view later, so both
        // conditions are polled before the view is returned.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("ADD_EVENT") != null
                && activity.getFragmentManager().findFragmentByTag("ADD_EVENT").getView() != null);
        return activity.getFragmentManager().findFragmentByTag("ADD_EVENT").getView();
    }

    /** Types a name and picks 5 March 2015 as the start date. */
    private static void fill(View form, String name) {
        ((TextView) form.findViewById(R.id.event_name)).setText(name);
        // Uptime-based times keep the touch event consistent with the main looper's clock.
        long now = SystemClock.uptimeMillis();
        form.findViewById(R.id.event_start_date).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March.
        picker.updateDate(2015, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the picked date is shown in the form before the caller
        // saves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardShowsTheLastThreeEventsAndOpensTheCategoryGridAndTheHistory() {
        addEvent("e1", "illness", "Flu", "01", "null");
        addEvent("e2", "travel", "Trip", "02", "null");
        addEvent("e3", "injury", "Sprain", "03", "null");
        addEvent("e4", "immunization", "Tetanus", "04", "null");
        TrackerActivity tracker = openCard();
        ListView list = tracker.findViewById(R.id.entry_list);
        waitFor(() -> list.getAdapter() != null);

        // Four events are seeded and the card shows only the newest three, newest first. The date
        // row begins with the 15-character day text, followed by more.
        assertEquals(List.of("Tetanus", "Sprain", "Trip"), rows(list, R.id.data));
        assertEquals("January 04 2015", rows(list, R.id.date).get(0).substring(0, 15));
        assertEquals(View.GONE, tracker.findViewById(android.R.id.empty).getVisibility());

        tracker.findViewById(R.id.add_health_event).performClick();
        ShadowActivity.IntentForResult add = shadowOf(tracker).getNextStartedActivityForResult();
        assertEquals(AddHealthEventActivity.class.getName(), add.intent.getComponent().getClassName());
        Activity adding = Robolectric.buildActivity(AddHealthEventActivity.class, add.intent).setup().get();
        GridView grid = (GridView) adding.getFragmentManager().findFragmentByTag("EVENT_GRID").getView();
        // The grid fills asynchronously with six categories, Immunization first.
        waitFor(() -> grid.getAdapter().getCount() == 6);
        assertEquals("Immunization", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());

        tracker.findViewById(R.id.history).performClick();
        Intent history = shadowOf(tracker).getNextStartedActivity();
        assertEquals(TrackerReportActivity.class.getName(), history.getComponent().getClassName());
        // The history screen is told which tracker to show; the -1 default would fail the check if
        // the extra were missing.
        assertEquals(TrackerReportActivity.HEALTH_EVENT, history.getIntExtra("TRACKER_TYPE", -1));
    }

    @Test
    public void journalCardAndAddEventScreenSurviveARecreateWithOneGrid() {
        addEvent("e1", "illness", "Flu", "01", "null");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's menu item 1 starts the tracker. recreate() checks that the list loads again after
        // the activity is rebuilt.
        assertTrue(shadowOf(home).clickMenuItem(1));
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().recreate().get();
        ListView list = tracker.findViewById(R.id.entry_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Flu"), rows(list, R.id.data));

        tracker.findViewById(R.id.add_health_event).performClick();
        Activity adding = Robolectric.buildActivity(AddHealthEventActivity.class,
                shadowOf(tracker).getNextStartedActivityForResult().intent).setup().recreate().get();
        ViewGroup container = adding.findViewById(R.id.fragment_container);
        // After recreate the container has one child, so the grid fragment is not added a second
        // time.
        assertEquals(1, container.getChildCount());
        GridView grid = (GridView) container.getChildAt(0);
        waitFor(() -> grid.getAdapter().getCount() == 6);
        // Position 1 in the grid is the Illness category, as the form's title shows.
        grid.performItemClick(null, 1, 1);
        assertEquals("Illness", ((TextView) form(adding).findViewById(R.id.event_title)).getText().toString());
    }

    @Test
    public void emptyJournalShowsTheEmptyImage() {
        TrackerActivity tracker = openCard();
        waitFor(() -> tracker.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        // With no events the adapter stays null and the empty image is shown instead.
        assertNull(((ListView) tracker.findViewById(R.id.entry_list)).getAdapter());
    }

    @Test
    public void categoryFormRefusesMissingNameAndDateThenTheSavedEventReachesTheServerAndTheCardReloads() {
        TrackerActivity tracker = openCard();
        ListView list = tracker.findViewById(R.id.entry_list);
        waitFor(() -> tracker.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        tracker.findViewById(R.id.add_health_event).performClick();
        ShadowActivity.IntentForResult add = shadowOf(tracker).getNextStartedActivityForResult();
        Activity adding = Robolectric.buildActivity(AddHealthEventActivity.class, add.intent).setup().get();
        GridView grid = (GridView) adding.getFragmentManager().findFragmentByTag("EVENT_GRID").getView();
        waitFor(() -> grid.getAdapter().getCount() == 6);
        grid.performItemClick(null, 1, 1);

        View form = form(adding);
        assertEquals("Health Journal", ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertEquals("Illness", ((TextView) form.findViewById(R.id.event_title)).getText().toString());
        assertEquals("Add doctor's note", ((TextView) form.findViewById(R.id.add_doc)).getText().toString());
        // Saving is refused first for a missing name, then for a missing date, and the screen
        // stays open.
        form.findViewById(R.id.save).performClick();
        assertEquals("Event name must be filled in.", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.event_name)).setText("Flu");
        form.findViewById(R.id.save).performClick();
        assertEquals("Event date must be filled in.", ShadowToast.getTextOfLatestToast());
        assertFalse(adding.isFinishing());

        fill(form, "Flu");
        // The picked day is shown in short weekday form.
        assertEquals("Thu, Mar 5, 2015", ((TextView) form.findViewById(R.id.event_start_date)).getText().toString());
        ((TextView) form.findViewById(R.id.event_notes)).setText("In bed");
        form.findViewById(R.id.save).performClick();
        // On the grid path, save finishes with result code 1 (RESULT_FIRST_USER) and posts nothing
        // itself; the server array is still empty.
        assertTrue(adding.isFinishing());
        assertEquals(0, events.size());
        assertEquals(1, shadowOf(adding).getResultCode());

        // Handing the result to the tracker is what sends the event and reloads the card.
        shadowOf(tracker).receiveResult(add.intent, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Flu"), rows(list, R.id.data));
        assertEquals(View.GONE, tracker.findViewById(android.R.id.empty).getVisibility());
        JsonObject saved = events.get(0).getAsJsonObject();
        assertEquals("illness", saved.get("category").getAsString());
        assertEquals("Illness", saved.get("category_display_name").getAsString());
        // The saved event keeps the category key, its display title, the picked start day as an
        // ISO string and the notes.
        assertTrue(saved.get("start_date").getAsString().startsWith("2015-03-05T"));
        assertEquals("In bed", saved.get("notes").getAsString());
    }

    @Test
    public void easyAddPostsTheEventStraightToTheServer() {
        // With action=travel the grid is skipped and the form opens straight on that category.
        Activity adding = Robolectric.buildActivity(AddHealthEventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddHealthEventActivity.class).putExtra("action", "travel"))
                .setup().get();
        assertNull(adding.getFragmentManager().findFragmentByTag("EVENT_GRID"));
        View form = form(adding);
        assertEquals("Travel", ((TextView) form.findViewById(R.id.event_title)).getText().toString());
        assertEquals("Add picture", ((TextView) form.findViewById(R.id.add_doc)).getText().toString());

        fill(form, "Lisbon");
        form.findViewById(R.id.save).performClick();
        assertTrue(adding.isFinishing());
        // This path sets no result and posts the event itself, so events fills asynchronously.
        assertNull(shadowOf(adding).getResultIntent());
        waitFor(() -> events.size() == 1);
        JsonObject saved = events.get(0).getAsJsonObject();
        assertEquals("travel", saved.get("category").getAsString());
        assertEquals("Lisbon", saved.get("name").getAsString());
        // For an easy-add event, created_at holds the same value as start_date.
        assertEquals(saved.get("start_date"), saved.get("created_at"));
    }

    @Test
    public void cardAndHistoryDateAnEventByItsStartDate() {
        Activity adding = Robolectric.buildActivity(AddHealthEventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddHealthEventActivity.class).putExtra("action", "travel"))
                .setup().get();
        fill(form(adding), "Lisbon");
        form(adding).findViewById(R.id.save).performClick();
        waitFor(() -> events.size() == 1);

        TrackerActivity tracker = openCard();
        tracker.findViewById(R.id.history).performClick();
        Activity report = Robolectric.buildActivity(TrackerReportActivity.class,
                shadowOf(tracker).getNextStartedActivity()).setup().get();
        // The card's list and the report's list both show the start date, whose day text is 13
        // characters long.
        for (ListView list : List.of((ListView) tracker.findViewById(R.id.entry_list), report.findViewById(R.id.history_list))) {
            waitFor(() -> list.getAdapter() != null);
            assertEquals("March 05 2015", rows(list, R.id.date).get(0).substring(0, 13));
        }
    }

    /** The platform's media scanner, which the camera intent asks for its file's URI; here the file's own. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Returns the file named by arg as a file URI under EXTRA_STREAM. The other operations do
         * nothing and return null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoTakenFromTheGridFormSurvivesTheCameraAndIsPostedWithTheEvent() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the app's media store calls to
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        TrackerActivity tracker = openCard();
        tracker.findViewById(R.id.add_health_event).performClick();
        ShadowActivity.IntentForResult add = shadowOf(tracker).getNextStartedActivityForResult();
        ActivityController<AddHealthEventActivity> controller =
                Robolectric.buildActivity(AddHealthEventActivity.class, add.intent).setup();
        Activity adding = controller.get();
        GridView grid = (GridView) adding.getFragmentManager().findFragmentByTag("EVENT_GRID").getView();
        waitFor(() -> grid.getAdapter().getCount() == 6);
        grid.performItemClick(null, 2, 2);
        View form = form(adding);
        fill(form, "Broken wrist");

        form.findViewById(R.id.add_doc).performClick();
        // Add picture starts an image capture for a result, with EXTRA_OUTPUT naming the file. The
        // test writes a 40×20 PNG there, as a camera would.
        ShadowActivity.IntentForResult camera = shadowOf(adding).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pausing before the result and resuming after it matches the order an activity goes
        // through while the camera is in front.
        controller.pause();
        shadowOf(adding).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.resume();
        // After the result the grid fragment is no longer added, so the form stays in front.
        assertFalse(adding.getFragmentManager().findFragmentByTag("EVENT_GRID").isAdded());
        form.findViewById(R.id.save).performClick();
        // The first save does not finish, because the picture upload to /service/image must
        // complete first.
        assertFalse(adding.isFinishing());

        waitFor(() -> server.last("POST", "/service/image") != null);
        // The upload's file part must have a non-zero size.
        assertTrue(server.last("POST", "/service/image").files.get("file") > 0);
        // Save is tapped repeatedly until the upload has finished and the activity finishes.
        waitFor(() -> {
            form.findViewById(R.id.save).performClick();
            return adding.isFinishing();
        });
        shadowOf(tracker).receiveResult(add.intent, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        waitFor(() -> events.size() == 1);
        // The saved event's document_url points at the server's uploads path.
        assertTrue(events.get(0).getAsJsonObject().get("document_url").getAsString()
                .startsWith("http://localhost:8383/uploads/"));
    }

    @Test
    public void addPictureWarnsWithoutAMediaFolderAndTheFormOutlivesARecreateWhileTheCameraIsOpen() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<AddHealthEventActivity> controller = Robolectric.buildActivity(AddHealthEventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddHealthEventActivity.class).putExtra("action", "travel")).setup();
        fill(form(controller.get()), "Lisbon");
        // The media folder's name leads where no folder can be made.
        Path folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Constants.APP_ID).toPath();
        // With this link in place, add picture only shows a toast and starts no camera.
        Files.createSymbolicLink(folder, Paths.get("/dev/null/folder"));
        form(controller.get()).findViewById(R.id.add_doc).performClick();
        assertEquals("Pictures cannot be saved on this device.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // Removing the link makes the folder usable again; idle runs queued main-looper work
        // before the retry.
        Files.delete(folder);
        shadowOf(Looper.getMainLooper()).idle();
        form(controller.get()).findViewById(R.id.add_doc).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity is recreated while the camera is out. The new instance receives the result,
        // and its restored form still saves with the picture.
        Activity adding = controller.recreate().get();
        shadowOf(adding).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> {
            form(adding).findViewById(R.id.save).performClick();
            return adding.isFinishing();
        });
        waitFor(() -> events.size() == 1);
        assertTrue(events.get(0).getAsJsonObject().get("document_url").getAsString().startsWith("http://localhost:8383/uploads/"));
    }

    @Test
    public void historyListsEveryEventNewestFirstAndMarksDocuments() {
        // Only e1 has a document URL; the others have null.
        addEvent("e1", "illness", "Flu", "01", "\"http://localhost:8383/uploads/1\"");
        addEvent("e2", "travel", "Trip", "02", "null");
        addEvent("e3", "injury", "Sprain", "03", "null");
        addEvent("e4", "immunization", "Tetanus", "04", "null");
        Activity report = Robolectric.buildActivity(TrackerReportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrackerReportActivity.class).putExtra("TRACKER_TYPE", TrackerReportActivity.HEALTH_EVENT)).setup().get();
        ListView list = report.findViewById(R.id.history_list);
        waitFor(() -> list.getAdapter() != null);

        // History lists all four events, newest first. Only the Flu row, which has a document,
        // shows the document marker.
        assertEquals(List.of("Tetanus", "Sprain", "Trip", "Flu"), rows(list, R.id.data));
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.document).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.document).getVisibility());
    }
}
