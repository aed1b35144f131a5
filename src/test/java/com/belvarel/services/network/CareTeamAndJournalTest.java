/*
 * Drives HTTPService calls for care team members and health events, then checks both the JSON the
 * server holds and what arrives on the recorder's bus. Before each test, setUp calls
 * TestServer.fresh(), signs a user in, and builds an Activity and a Recorder. Tests seed the
 * server's per-token collections directly before a call. Results are asynchronous, so each test
 * blocks on waitFor until the expected events are recorded and only then asserts.
 */
package com.belvarel.services.network;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.belvarel.events.CareTeamUpdateEvent;
import com.belvarel.events.FilteredCareTeamListEvent;
import com.belvarel.events.HealthJournalEvent;
import com.belvarel.events.TrackerEvent;
import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.HealthEvent;
import com.belvarel.medical.models.HealthEventCategory;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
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
public class CareTeamAndJournalTest {

    private StandInServer server;
    private UserProfile user;
    private Activity activity;
    /**
     * The tests index events by position for raw objects, and of(type) returns only the recorded
     * objects of one class.
     */
    private TestServer.Recorder recorder;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new TestServer.Recorder();
    }

    @Test
    public void careTeamArrivesWholeThenByType() {
        // The collection is keyed by the user's access token, so items added here are what the
        // service reads for this user.
        JsonArray members = server.collection(user.getAccessToken(), "care_team_members");
        members.add(new JsonParser().parse("{\"_id\":\"m1\",\"type\":\"Physician\",\"type_id\":\"p1\"}"));
        members.add(new JsonParser().parse("{\"_id\":\"m2\",\"type\":\"Service\",\"type_id\":\"s1\"}"));
        members.add(new JsonParser().parse("{\"_id\":\"m3\",\"type\":\"Location\",\"type_id\":\"l1\"}"));
        // This Contact carries its own id inside a JSON string in data, and the expected type id
        // c7 comes from that inner id rather than from type_id x.
        members.add(new JsonParser().parse("{\"_id\":\"m4\",\"type\":\"Contact\",\"type_id\":\"x\",\"data\":\"{\\\"id\\\":\\\"c7\\\"}\"}"));
        // A Contact whose data is not JSON still counts in the whole list of five, but it adds
        // nothing to the Contact type ids, which must be just c7.
        members.add(new JsonParser().parse("{\"_id\":\"m5\",\"type\":\"Contact\",\"data\":\"broken\"}"));
        HTTPService.getCareTeamMembers(activity, user, recorder.bus);
        // The test relies on the unfiltered list being the first recorded event, ahead of the four
        // filtered ones.
        waitFor(() -> recorder.of(FilteredCareTeamListEvent.class).size() == 4);

        assertEquals(5, ((ArrayList<?>) recorder.events.get(0)).size());
        List<FilteredCareTeamListEvent> filtered = recorder.of(FilteredCareTeamListEvent.class);
        String[] typeIds = {"p1", "s1", "l1", "c7"};
        // Type numbers 0 to 3 stand for Physician, Service, Location and Contact, and the filtered
        // events are expected in that order.
        for (int type = 0; type < 4; type++) {
            assertEquals(type, filtered.get(type).type);
            assertEquals(List.of(typeIds[type]), filtered.get(type).filteredCareTeamTypeIds);
            assertEquals("m" + (type + 1), filtered.get(type).filteredCareTeamList.get(0).id);
        }
    }

    @Test
    public void addedMemberComesBackStoredAndRemovedMemberLeaves() {
        // The type is passed as lower-case service, while the returned member must read Service
        // and keep its data string unchanged.
        CareTeamMember member = new CareTeamMember("service", "s9");
        member.name = "Radiology";
        member.data = "{\"phone\":\"555-010-2000\"}";
        HTTPService.postCareTeamMember(activity, user, member, recorder.bus);
        waitFor(() -> !recorder.of(CareTeamUpdateEvent.class).isEmpty());

        CareTeamUpdateEvent added = recorder.of(CareTeamUpdateEvent.class).get(0);
        assertEquals(CareTeamUpdateEvent.Action.ADD, added.action);
        assertEquals("Service", added.member.type);
        assertEquals("{\"phone\":\"555-010-2000\"}", added.member.data);
        assertEquals(1, server.collection(user.getAccessToken(), "care_team_members").size());

        HTTPService.removeCareTeamMember(activity, user, added.member, recorder.bus);
        waitFor(() -> recorder.of(CareTeamUpdateEvent.class).size() == 2);
        CareTeamUpdateEvent removed = recorder.of(CareTeamUpdateEvent.class).get(1);
        assertEquals(CareTeamUpdateEvent.Action.REMOVE, removed.action);
        // A removal event carries no member, so listeners must not read one from it.
        assertNull(removed.member);
        assertEquals(0, server.collection(user.getAccessToken(), "care_team_members").size());
    }

    @Test
    public void healthEventIsSavedAndPosted() {
        HealthEvent event = new HealthEvent("illness", "Flu", "2015-03-05");
        HTTPService.postHealthEvent(activity, user, event, recorder.bus);
        waitFor(() -> !recorder.of(HealthEvent.class).isEmpty());

        HealthEvent saved = recorder.of(HealthEvent.class).get(0);
        assertNotNull(saved.getId());
        assertEquals("Flu", saved.name);
        // Besides posting the saved event, the call shows a Saved toast, which ShadowToast reads
        // back.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.collection(user.getAccessToken(), "health_events").get(0).getAsJsonObject();
        assertEquals("illness", stored.get("category").getAsString());
        // The stored record uses the category and start_date keys, filled from the HealthEvent
        // constructor arguments.
        assertEquals("2015-03-05", stored.get("start_date").getAsString());
    }

    @Test
    public void healthEventsArriveAsJournalAndReversedTrackerList() {
        JsonArray events = server.collection(user.getAccessToken(), "health_events");
        events.add(new JsonParser().parse("{\"_id\":\"e1\",\"name\":\"Flu\",\"timestamp\":\"2015-01-01T10:00:00UTC\"}"));
        events.add(new JsonParser().parse("{\"_id\":\"e2\",\"name\":\"Trip\",\"timestamp\":\"2015-02-01T10:00:00UTC\"}"));
        HTTPService.getHealthEvents(activity, user, recorder.bus);
        waitFor(() -> !recorder.of(TrackerEvent.class).isEmpty());

        HealthJournalEvent journal = recorder.of(HealthJournalEvent.class).get(0);
        // The journal keeps the stored order with e1 first.
        assertEquals("e1", journal.healthEvents.get(0).getId());
        TrackerEvent trackers = recorder.of(TrackerEvent.class).get(0);
        assertEquals(TrackerEvent.TrackerType.HEALTH_EVENT, trackers.trackerType);
        // The tracker list is reversed, so the later e2 comes first.
        assertEquals("e2", trackers.trackers.get(0).getId());
    }

    @Test
    public void categoriesArriveInTheDeviceLanguage() {
        // No user is passed, because categories are fetched without a profile.
        HTTPService.getHealthEventCategories(activity, recorder.bus);
        waitFor(() -> !recorder.of(HealthJournalEvent.class).isEmpty());

        HealthJournalEvent event = recorder.of(HealthJournalEvent.class).get(0);
        assertEquals(HealthJournalEvent.Type.CATEGORY, event.type);
        List<String> names = new ArrayList<String>();
        for (HealthEventCategory category : event.healthEventCategories) names.add(category.name);
        assertEquals(true, names.contains("immunization"));
        // The request carries the device language as the lang query parameter, which is en under
        // the test's default locale.
        assertEquals("en", server.last("GET", "health_event_categories").query.get("lang"));
    }
}
