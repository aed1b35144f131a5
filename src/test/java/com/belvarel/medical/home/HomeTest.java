/*
 * Robolectric tests for the home screen: the snapshot list built from the signed-in user's server
 * data, the rescheduling of medication reminders, opening the tracker from a row, and the article
 * banner. setUp resets the server, signs a user in and stores that profile in the app's
 * persistence, so HomeActivity starts as signed in. Tests seed server collections and the local
 * reminder database before building the activity, then wait on the list or fragment state they
 * check.
 */
package com.belvarel.medical.home;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.db.DaoMaster;
import com.belvarel.db.LocalReminder;
import com.belvarel.db.LocalReminderDao;
import com.belvarel.medical.Constants;
import com.belvarel.medical.NOTIFICATIONS;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.TrackerActivity;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StandInServer server;
    private UserProfile user;
    private Context app;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        app = RuntimeEnvironment.getApplication();
        user = TestServer.signIn("pat@example.com");
        // The profile must be stored before any test builds HomeActivity, or the screen would
        // start with no user.
        Constants.getPersistence(app).addUserProfile(user);
    }

    private static List<String> rowTitles(ListAdapter adapter, ListView list) {
        List<String> titles = new ArrayList<String>();
        // Counting starts at 1, so position 0 is never read; the returned titles are shifted one
        // place from the adapter positions.
        for (int i = 1; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void snapshotShowsTodayAndReplacesTheRemindersWithOneAlarmPerDose() {
        // The pattern matches the timestamp strings in the seeded moods. The UTC zone makes the
        // current time format the same on any host.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'UTC'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One mood is stamped now and one at a fixed old time. The wait for a count of 4 matches
        // position 0, two medication rows and one MOOD row, so the old mood adds no row.
        server.collection(user.getAccessToken(), "moods").add(new JsonParser().parse(
                "{\"_id\":\"m1\",\"happiness\":0.5,\"timestamp\":\"" + utc.format(new Date()) + "\"}"));
        server.collection(user.getAccessToken(), "moods").add(new JsonParser().parse(
                "{\"_id\":\"m0\",\"happiness\":0.1,\"timestamp\":\"2015-01-01T10:00:00UTC\"}"));
        // One medication with two daily doses. Both the two MEDICATIONS rows and the two expected
        // reminders and alarms come from this schedule.
        server.collection(user.getAccessToken(), "medications").add(new JsonParser().parse(
                "{\"oakz_id\":7,\"name\":\"Aspirin\",\"medication_schedules\":[{\"oakz_id\":8,\"daily_schedule\":"
                        + "[{\"time\":\"08:00\",\"dose\":1},{\"time\":\"20:00\",\"dose\":2}]}]}"));
        // The local "meds-db" database is opened directly so a reminder exists before the screen
        // starts.
        LocalReminderDao reminders = new DaoMaster(new DaoMaster.DevOpenHelper(app, "meds-db", null)
                .getWritableDatabase()).newSession().getLocalReminderDao();
        // The old reminder is saved and its alarm scheduled. Counts of exactly 2 reminders and 2
        // alarms afterwards, not 3, show it was replaced instead of kept.
        LocalReminder old = new LocalReminder(555L, "Old", "Old dose", "09:00");
        reminders.insert(old);
        NOTIFICATIONS.ScheduleMedNotif(app, old);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 4);

        List<String> titles = rowTitles(list.getAdapter(), list);
        assertEquals(2, titles.stream().filter("MEDICATIONS"::equals).count());
        assertTrue(titles.contains("MOOD"));
        assertEquals(2, reminders.queryBuilder().list().size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The +1 turns an index into titles back into an adapter position, since rowTitles began
        // at position 1.
        int medRow = titles.indexOf("MEDICATIONS") + 1;
        list.getAdapter().getView(medRow, null, list).findViewById(R.id.item).performClick();
        Intent tracker = shadowOf(home).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), tracker.getComponent().getClassName());
        // The tracker receives a CustomAction under the "ACTION" extra, and its title must be
        // "Medications".
        assertEquals("Medications", ((CustomAction) tracker.getSerializableExtra("ACTION")).getTitle());
    }

    @Test
    public void bannerShowsTheFirstArticleAndOpensIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both the fragment and its view must exist before the title and overlay can be read.
        waitFor(() -> home.getFragmentManager().findFragmentById(R.id.banner_container) != null
                && home.getFragmentManager().findFragmentById(R.id.banner_container).getView() != null);

        Fragment banner = home.getFragmentManager().findFragmentById(R.id.banner_container);
        View view = banner.getView();
        assertTrue(((TextView) view.findViewById(R.id.title)).getText().length() > 0);
        view.findViewById(R.id.overlay).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), web.getComponent().getClassName());
        // Only the path prefix of the article URL on the local test server is checked, so any
        // first article passes.
        assertTrue(web.getData().toString().startsWith("http://localhost:8383/articles/"));
    }
}
