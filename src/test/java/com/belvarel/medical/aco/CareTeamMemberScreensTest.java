/*
 * Drives the care-team member screens against a freshly reset server with one signed-in user.
 * Services, physicians and locations picked from their lists must open detail screens with the
 * right extras. The add button must create a care_team_members record of the matching type, and
 * the remove button must delete it. members() reads that collection from the server for the user's
 * access token, so the assertions check what the screens sent.
 */
package com.belvarel.medical.aco;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.contactus.DirectoryActivity;
import com.belvarel.medical.contactus.PhoneInfoActivity;
import com.belvarel.medical.location.LocationActivity;
import com.belvarel.medical.location.LocationInfoActivity;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.physician.PhysicianInfoActivity;
import com.belvarel.medical.physician.PhysicianListActivity;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CareTeamMemberScreensTest {

    private StandInServer server;
    private UserProfile user;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        // setUp runs before each test, so every test gets a fresh server and this user's profile
        // in the app's shared persistence.
        Constants.getPersistence(RuntimeEnvironment.getApplication()).addUserProfile(user);
    }

    private JsonArray members() {
        // The returned array is the server's data for this token. The test that adds a member to
        // it relies on the server then holding that record.
        return server.collection(user.getAccessToken(), "care_team_members");
    }

    /** Opens the list screen, waits for its rows and taps the one with that text. */
    private static Intent pick(Class<? extends ListActivity> screen, int rows, String text) {
        ListActivity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.getListView();
        // Rows load after setup, so this waits until the adapter is set and holds exactly the
        // expected number of rows.
        waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
        for (int i = 0; i < rows; i++) {
            // Matches on each row item's toString and clicks every row that matches. The intent
            // returned is the next activity started after the clicks.
            if (list.getItemAtPosition(i).toString().equals(text)) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void directoryServiceDialsWithoutDashesAndIsAddedThenRemoved() throws Exception {
        Intent service = pick(DirectoryActivity.class, 6, "Appointments");
        assertEquals(PhoneInfoActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("s2", service.getStringExtra("SERVICE_ID"));

        PhoneInfoActivity activity = Robolectric.buildActivity(PhoneInfoActivity.class, service).setup().get();
        assertEquals("Appointments", text(activity, R.id.service_name));
        click(activity, R.id.service_number);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the number with its dashes stripped, while the stored member data
        // below keeps the dashed form.
        assertEquals("tel:5550102100", dial.getData().toString());

        click(activity, R.id.add_careteam);
        // Adding completes asynchronously, so the label change is awaited before the record is
        // read.
        waitFor(() -> text(activity, R.id.add_careteam).equals("Remove from Care Team"));
        JsonObject member = members().get(0).getAsJsonObject();
        assertEquals("Service", member.get("type").getAsString());
        assertEquals("s2", member.get("type_id").getAsString());
        // The member's data field is itself a JSON string, so it is parsed again to read the
        // phone.
        assertEquals("555-010-2100", new JSONObject(member.get("data").getAsString()).getString("phone"));

        click(activity, R.id.add_careteam);
        // Removing changes the label at once, but the delete reaches the server later and is
        // awaited separately.
        assertEquals("Add to Care Team", text(activity, R.id.add_careteam));
        waitFor(() -> members().size() == 0);
        assertNotNull(server.last("DELETE", "care_team_members/" + member.get("_id").getAsString()));
    }

    @Test
    public void screenOpenedForAMemberRemovesItsCareTeamRecord() {
        // Seeds an existing member. With CARETEAM_ID and IS_CARETEAM_MEMBER set, the screen starts
        // in remove mode and deletes the record named by that id.
        members().add(new JsonParser().parse("{\"_id\":\"m7\",\"type\":\"Service\",\"type_id\":\"s4\"}"));
        PhoneInfoActivity activity = Robolectric.buildActivity(PhoneInfoActivity.class, new Intent()
                .putExtra("SERVICE_ID", "s4").putExtra("CARETEAM_ID", "m7").putExtra("IS_CARETEAM_MEMBER", true))
                .setup().get();
        assertEquals("Remove from Care Team", text(activity, R.id.add_careteam));

        click(activity, R.id.add_careteam);
        waitFor(() -> members().size() == 0);
        assertNotNull(server.last("DELETE", "care_team_members/m7"));
        assertEquals("Add to Care Team", text(activity, R.id.add_careteam));
    }

    @Test
    public void physicianFromTheListIsAdded() {
        Intent physician = pick(PhysicianListActivity.class, 5, "Dr. Marcus Hale");
        assertEquals(PhysicianInfoActivity.class.getName(), physician.getComponent().getClassName());
        // A physician's id is passed under Constants.BUNDLE_SELECTION_ID, not under a key of its
        // own.
        assertEquals("ph2", physician.getStringExtra(Constants.BUNDLE_SELECTION_ID));

        PhysicianInfoActivity activity = Robolectric.buildActivity(PhysicianInfoActivity.class, physician).setup().get();
        // The physician's details load after setup, so the name is awaited before the other fields
        // are read.
        waitFor(() -> text(activity, R.id.physician_name).equals("Dr. Marcus Hale"));
        assertEquals("Cardiology", text(activity, R.id.physician_specialty));
        assertEquals("Add to Care Team", text(activity, R.id.add_careteam));

        click(activity, R.id.add_careteam);
        waitFor(() -> text(activity, R.id.add_careteam).equals("Remove from Care Team"));
        JsonObject member = members().get(0).getAsJsonObject();
        assertEquals("Physician", member.get("type").getAsString());
        assertEquals("ph2", member.get("type_id").getAsString());
        assertEquals("Dr. Marcus Hale", member.get("name").getAsString());
    }

    @Test
    public void locationFromTheListIsShownAndAdded() throws Exception {
        Intent location = pick(LocationActivity.class, 3, "Heart and Vessel Center");
        assertEquals(LocationInfoActivity.class.getName(), location.getComponent().getClassName());

        LocationInfoActivity activity = Robolectric.buildActivity(LocationInfoActivity.class, location).setup().get();
        assertEquals("Heart and Vessel Center", text(activity, R.id.location_name));
        assertEquals("42 Birch Lane Marrowfield, OR 97003", text(activity, R.id.location_address));
        assertEquals("555-010-4002", text(activity, R.id.location_phone));
        click(activity, R.id.location_address);
        // Tapping the address opens a geo URI that holds the coordinates and the URL-encoded
        // address as its query.
        assertEquals("geo:45.531,-122.641?q=42%20Birch%20Lane%20Marrowfield%2C%20OR%2097003",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        click(activity, R.id.add_careteam);
        waitFor(() -> text(activity, R.id.add_careteam).equals("Remove from Care Team"));
        JsonObject member = members().get(0).getAsJsonObject();
        assertEquals("Location", member.get("type").getAsString());
        assertEquals("pr2", member.get("type_id").getAsString());
        // A location member keeps its postal code inside the JSON data string.
        assertEquals("97003", new JSONObject(member.get("data").getAsString()).getString("postalCode"));
    }
}
