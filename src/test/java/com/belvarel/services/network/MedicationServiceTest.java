/*
 * Exercises HTTPService medication calls (suggestions, posting, listing, updating, deleting and
 * the day's dose list) against the signed-in user's medications collection. Each test seeds that
 * collection as JSON and makes a call whose callback fills the received list or sets a flag. It
 * then waits and checks both the callback values and the stored JSON. The calls that take no
 * callback signal completion through the Saved and Deleted toasts.
 */
package com.belvarel.services.network;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvarel.db.Med;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.medication.MedicationSchedule;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicationServiceTest {

    /**
     * One medication, oakz_id 41, with one schedule, oakz_id 42, of quantity 30 taken as two doses
     * at 08:00. Tests parse it both into the server store and into a Med.
     */
    private static final String ASPIRIN = "{\"oakz_id\":41,\"name\":\"Aspirin\",\"dosage_form\":\"TABLET\",\"shape\":\"ROUND\","
            + "\"color\":\"WHITE\",\"medication_schedules\":[{\"oakz_id\":42,\"quantity\":30,"
            + "\"daily_schedule\":[{\"time\":\"08:00\",\"dose\":2}]}]}";

    private StandInServer server;
    private UserProfile user;
    private Activity activity;
    /**
     * Filled by callbacks, and fresh for each test, because JUnit makes a new instance per test
     * method.
     */
    private final List<Med> received = new ArrayList<Med>();

    @Before
    public void setUp() {
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JsonArray meds() {
        return server.collection(user.getAccessToken(), "medications");
    }

    @Test
    public void suggestionsAreCatalogueNamesStartingWithTheText() {
        // No user is passed, so matches come from the server's catalogue, not from seeded data,
        // and only names beginning with the typed text count.
        HTTPService.MedSuggestion(activity, "Ald", received::addAll);
        waitFor(() -> !received.isEmpty());
        assertEquals(2, received.size());
        for (Med med : received) assertTrue(med.getName().startsWith("Aldoren"));
    }

    @Test
    public void newMedIsStoredAndHandedBack() {
        // Removing the medication's oakz_id leaves it without a server id before it is posted.
        Med med = new Gson().fromJson(ASPIRIN.replace("\"oakz_id\":41,", ""), Med.class);
        HTTPService.PostNewMed(activity, user, med, posted -> received.add(posted));
        waitFor(() -> !received.isEmpty());

        // The callback must hand back a Med equal to the posted one, as judged by Med.equals.
        assertEquals(med, received.get(0));
        JsonObject stored = meds().get(0).getAsJsonObject();
        assertEquals("Aspirin", stored.get("name").getAsString());
        assertEquals(2, stored.getAsJsonArray("medication_schedules").get(0).getAsJsonObject()
                .getAsJsonArray("daily_schedule").get(0).getAsJsonObject().get("dose").getAsInt());
    }

    @Test
    public void userMedsWithoutScoreGetZero() {
        meds().add(new JsonParser().parse(ASPIRIN));
        HTTPService.GetUserMeds(activity, user, received::addAll);
        waitFor(() -> !received.isEmpty());
        // The stored aspirin has no score field, and the listed Med must report 0.
        assertEquals(Integer.valueOf(0), received.get(0).getScore());
    }

    @Test
    public void scheduleAndMedUpdatesReplaceTheStoredOnesAndDeleteRemoves() {
        meds().add(new JsonParser().parse(ASPIRIN));
        Med med = new Gson().fromJson(ASPIRIN, Med.class);
        MedicationSchedule schedule = med.getMedicationSchedules().get(0);
        schedule.setQuantity(60);
        final boolean[] updated = {false};
        HTTPService.UpdateMedSchedule(activity, user, schedule, () -> updated[0] = true);
        waitFor(() -> updated[0]);
        // The PUT path ends with the schedule id as the service writes it: 42.0 for the seeded 42.
        assertTrue(server.last("PUT", "").path.endsWith("/medication_schedules/42.0"));
        assertEquals(60, meds().get(0).getAsJsonObject().getAsJsonArray("medication_schedules")
                .get(0).getAsJsonObject().get("quantity").getAsInt());

        med.setName("Aspirin 81");
        HTTPService.UpdateMedication(activity, user, med);
        // UpdateMedication takes no callback, so the wait polls both the toast and the stored
        // name.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast())
                && "Aspirin 81".equals(meds().get(0).getAsJsonObject().get("name").getAsString()));

        HTTPService.DeleteMedication(activity, user, med);
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, meds().size());
    }

    @Test
    public void todayListsEachDoseWithDefaultsForMissingParts() {
        // Mystery has no color, shape, dosage form or score, and its evening dose is stored before
        // its morning one.
        meds().add(new JsonParser().parse("{\"oakz_id\":7,\"name\":\"Mystery\",\"medication_schedules\":"
                + "[{\"oakz_id\":8,\"daily_schedule\":[{\"time\":\"20:00\",\"dose\":1},{\"time\":\"08:00\",\"dose\":2}]}]}"));
        HTTPService.GetToday(activity, user, received::addAll);
        waitFor(() -> !received.isEmpty());

        // One Med per dose comes back, and the 08:00 dose is first although it is stored second.
        assertEquals(2, received.size());
        Med morning = received.get(0);
        assertEquals("08:00", morning.getTime24());
        assertEquals(2, morning.getDailyDosageAmount());
        assertEquals(Integer.valueOf(1), morning.getScore());
        // Missing parts take defaults: score 1, color Gray, form TABLET, shape Capsule.
        assertEquals("Gray", morning.getColor());
        assertEquals("TABLET", morning.getDosage_form());
        assertEquals("Capsule", morning.getShape());
        // The text joins the name, the dose of 2 with the plural Tablets, and 08:00 shown as 8:00
        // AM.
        assertEquals("Mystery\n2 Tablets at 8:00 AM", morning.getDataAsString());
        assertFalse(received.get(1).getTime24().equals("08:00"));
    }
}
