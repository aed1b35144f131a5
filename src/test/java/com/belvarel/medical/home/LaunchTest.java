/*
 * Robolectric tests for the launch routing. LaunchActivity sends a newcomer to FirstLaunchActivity
 * and a signed-in or skipping user to HomeActivity. They also cover the end-of-life notice, which
 * is posted at most once, and the one-time migration of an old install, which HomeActivity runs.
 * setUp resets the server and shares the app's persistence and notification shadow across the
 * steps of each test, so a second launch sees what the first one saved.
 */
package com.belvarel.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private StandInServer server;
    private SharedPersistence persistence;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        Context app = RuntimeEnvironment.getApplication();
        persistence = Constants.getPersistence(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
     * next started activity and not the same one again.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newcomerGetsFirstLaunchAndTheEndOfLifeNoticeOnce() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // LaunchActivity routes and finishes, so it does not stay on the back stack.
        assertEquals(FirstLaunchActivity.class.getName(), next(launch).getComponent().getClassName());
        assertTrue(launch.isFinishing());
        // The first launch posts exactly one notification, whose text is the end_of_life_message
        // resource.
        assertEquals(1, notifications.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.end_of_life_message),
                shadowOf(notifications.getAllNotifications().get(0)).getContentText());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After all notifications are cancelled, a second launch posts none, and the persisted
        // flag now reads false.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(0, notifications.size());
        assertFalse(persistence.isEOLNotify());
    }

    @Test
    public void signedInUserGoesHomeWithTheLaunchExtras() {
        persistence.addUserProfile(TestServer.signIn("pat@example.com"));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent().putExtra("from", "login")).setup().get();

        Intent home = next(launch);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The "from" extra given to LaunchActivity is carried over to the HomeActivity intent.
        assertEquals("login", home.getStringExtra("from"));
    }

    @Test
    public void skipOpensHomeAndIsRemembered() {
        Activity first = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        first.findViewById(R.id.skip).performClick();

        // Skipping is saved, so the next LaunchActivity, built straight after, routes to home
        // without a signed-in user.
        assertTrue(persistence.isSignupSkipped());
        assertEquals(HomeActivity.class.getName(), next(first).getComponent().getClassName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next(launch).getComponent().getClassName());
    }

    @Test
    public void anOldInstallIsMigratedFromTheHomeScreenOnce() throws Exception {
        persistence.addUserProfile(TestServer.signIn("pat@example.com"));
        // An old preference file with metric units and a 64-byte file at the old database path
        // make the install look like one that needs migrating.
        RuntimeEnvironment.getApplication().getSharedPreferences("WEIGHT_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("UNITS", "Metric").commit();
        File db = RuntimeEnvironment.getApplication().getDatabasePath("mremedy_db.sql");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[64]);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Home is built from the exact intent that LaunchActivity started, so the migration runs
        // as it would after a normal launch.
        Robolectric.buildActivity(HomeActivity.class, next(launch)).setup();
        TestServer.waitFor(() -> persistence.isMigrated() && persistence.isPastMigrated());

        // The uploaded file's size must equal the 64 bytes written above.
        assertEquals(64, (int) server.last("POST", "/service/file").files.get("file"));
        JsonObject migration = server.last("POST", "/migrations").json().getAsJsonObject();
        assertTrue(migration.get("file_uri").getAsString().startsWith("http://localhost:8383/uploads/"));
        // The stored "Metric" unit is sent to the server as "kg".
        assertEquals("kg", migration.get("weight_unit").getAsString());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Health Data", shadowOf(alert).getTitle());
        // A second launch and home must not migrate again, which the dialog check below confirms.
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Robolectric.buildActivity(HomeActivity.class, next(launch)).setup();
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog()); // no second upload's progress dialog
    }
}
