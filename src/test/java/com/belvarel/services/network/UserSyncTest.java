/*
 * Covers HTTPService calls that sync the signed-in user's data: image upload, migration of an old
 * local database, and sending signup interests, goals and a weight goal to the profile. setUp
 * stores the user in SharedPersistence. The HTTPService instances are built with that persistence,
 * and the migration tests check its migrated flags. Each test waits on recorded events, server
 * requests or those flags before asserting.
 */
package com.belvarel.services.network;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belvarel.events.ImageEvent;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {

    private StandInServer server;
    private UserProfile user;
    private Activity activity;
    private SharedPersistence persistence;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        persistence = new SharedPersistence(activity);
        persistence.addUserProfile(user);
    }

    @Test
    public void imageIsUploadedAndItsAddressPosted() throws Exception {
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 20 PNG gives the upload a non-empty file body.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestServer.Recorder recorder = new TestServer.Recorder();
        HTTPService.uploadImage(activity, Uri.fromFile(file), recorder.bus);
        waitFor(() -> !recorder.of(ImageEvent.class).isEmpty());

        // The ImageEvent must carry an address under the server's uploads path.
        assertTrue(recorder.of(ImageEvent.class).get(0).imageUrl.startsWith("http://localhost:8383/uploads/"));
        assertTrue(server.last("POST", "/service/image").files.get("file") > 0);
    }

    @Test
    public void oldDatabaseIsUploadedThenMigrated() throws Exception {
        // The old database is looked up by this name in the app's database directory, and whether
        // the file exists decides whether anything is uploaded.
        File db = activity.getDatabasePath("mremedy_db.sql");
        db.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(db)) {
            // These 15 bytes are the whole file, so the recorded upload size must be 15.
            out.write("SQLite format 3".getBytes());
        }
        new HTTPService(activity, persistence).sendMRemedyDB(user);
        // With a database present, the flag is set only after the network work, so the test waits
        // for it.
        waitFor(() -> persistence.isMigrated());

        assertTrue(persistence.isPastMigrated());
        assertEquals(15, (int) server.last("POST", "/service/file").files.get("file"));
        // The migration body must name the file type, weight unit lb, platform android, the
        // uploaded file's address, and a UTC offset such as +0100 or -0500.
        JsonObject migration = server.last("POST", "/migrations").json().getAsJsonObject();
        assertEquals("sqlite3", migration.get("file_type").getAsString());
        assertEquals("lb", migration.get("weight_unit").getAsString());
        assertEquals("android", migration.get("platform").getAsString());
        assertTrue(migration.get("file_uri").getAsString().startsWith("http://localhost:8383/uploads/"));
        assertTrue(migration.get("utc_offset").getAsString().matches("[+-]\\d{4}"));
    }

    @Test
    public void withoutAnOldDatabaseTheMigrationIsDoneAtOnce() {
        new HTTPService(activity, persistence).sendMRemedyDB(user);
        // With no database file, both flags are set before the call returns and no request is
        // sent.
        assertTrue(persistence.isMigrated());
        assertTrue(persistence.isPastMigrated());
        assertEquals(0, server.requests().size());
    }

    @Test
    public void signupInterestsGoalsAndWeightGoalReachTheProfile() {
        // The activity is built from an intent marked as coming from signup, which carries
        // interests, goals and a weight goal of 150.
        Intent intent = new Intent().putExtra("from", "signup")
                .putExtra("interests", "{\"diabetes\":true}")
                .putExtra("goals", "{\"sleep\":true}")
                .putExtra("weight_goal", 150);
        Activity signedUp = Robolectric.buildActivity(Activity.class, intent).setup().get();
        new HTTPService(signedUp, persistence).getInterestsOrGoals();
        waitFor(() -> server.requests().size() == 3);
        // The stored weight goal is polled separately, because counting three requests does not
        // show that the profile already holds 150.
        waitFor(() -> server.profile(user.getUserId()).get("weight_goal").getAsInt() == 150);

        JsonObject profile = server.profile(user.getUserId());
        JsonObject interests = profile.getAsJsonObject("interests");
        // Interests land under condition and goals under goal inside the profile's interests
        // object.
        assertTrue(interests.getAsJsonObject("condition").get("diabetes").getAsBoolean());
        assertTrue(interests.getAsJsonObject("goal").get("sleep").getAsBoolean());
        // The goal post must carry version=2 as a query parameter.
        assertEquals("2", server.last("POST", "/interests/goal").query.get("version"));
    }
}
