/*
 * Checks how HTTPService turns stored weights, activities, fitness entries and activity goals into
 * bus events and callback lists for a signed-in user. The store helper seeds a record with an id
 * and a 10:00 UTC timestamp on a given day. The ids helper reduces a tracker list to its ids so
 * that order can be compared. Tests wait for events or callbacks before asserting. The last test
 * deletes goals and then checks what is left in the stored collections.
 */
package com.belvarel.services.network;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.belvarel.events.ActivityGoalEvent;
import com.belvarel.events.TrackerEvent;
import com.belvarel.medical.models.Tracker;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.models.Weight;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerHistoryTest {

    private StandInServer server;
    private UserProfile user;
    private Activity activity;
    private TestServer.Recorder recorder;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new TestServer.Recorder();
    }

    /**
     * extra must start with a comma, because it is pasted straight after the timestamp field
     * inside the JSON object.
     */
    private void store(String collection, String id, String timestamp, String extra) {
        server.collection(user.getAccessToken(), collection).add(new JsonParser().parse(
                "{\"_id\":\"" + id + "\",\"timestamp\":\"" + timestamp + "T10:00:00UTC\"" + extra + "}"));
    }

    private static List<String> ids(List<? extends Tracker> trackers) {
        List<String> ids = new ArrayList<String>();
        for (Tracker tracker : trackers) ids.add(tracker.getId());
        return ids;
    }

    @Test
    public void historyArrivesNewestFirst() {
        store("weights", "w1", "2015-01-01", ",\"weight\":70");
        store("weights", "w2", "2015-01-02", ",\"weight\":71");
        HTTPService.getWeights(activity, user, recorder.bus);
        waitFor(() -> !recorder.of(TrackerEvent.class).isEmpty());

        TrackerEvent event = recorder.of(TrackerEvent.class).get(0);
        assertEquals(TrackerEvent.TrackerType.WEIGHT, event.trackerType);
        // w2, one day later, must come before w1: history is listed newest first.
        assertEquals(List.of("w2", "w1"), ids(event.trackers));
    }

    @Test
    public void activitiesMergeWithFitnessNewestFirst() {
        store("activities", "a1", "2015-01-01", ",\"steps\":10");
        store("activities", "a2", "2015-01-03", ",\"steps\":20");
        store("fitnesses", "f1", "2015-01-02", ",\"name\":\"Swim\",\"minutes\":30");
        HTTPService.getActivities(activity, user, recorder.bus);
        waitFor(() -> !recorder.of(TrackerEvent.class).isEmpty());

        TrackerEvent event = recorder.of(TrackerEvent.class).get(0);
        assertEquals(TrackerEvent.TrackerType.ACTIVITY, event.trackerType);
        // Entries from the activities and fitnesses collections merge into one list by timestamp,
        // newest first: a2 on the 3rd, f1 on the 2nd, a1 on the 1st.
        assertEquals(List.of("a2", "f1", "a1"), ids(event.trackers));
    }

    @Test
    public void snapshotDropsActivitiesWithoutStepsAndGivesWeightsTheProfile() {
        store("activities", "a0", "2015-01-01", ",\"steps\":0");
        store("activities", "a5", "2015-01-01", ",\"steps\":5");
        store("weights", "w1", "2015-01-01", ",\"weight\":70");
        final List<Tracker> received = new ArrayList<Tracker>();
        HTTPService.getAllSnapshotEntries(activity, user, received::addAll);
        // addAll gathers entries, so the wait counts entries rather than callbacks.
        waitFor(() -> received.size() >= 2);

        // Sorting the ids makes the check ignore order: a0, with zero steps, is dropped, while a5
        // stays.
        assertEquals(List.of("a5", "w1"), ids(received).stream().sorted().toList());
        for (Tracker tracker : received) {
            // Each weight in the snapshot must carry the user's profile.
            if (tracker instanceof Weight) assertNotNull(tracker.getUserProfile());
        }
    }

    @Test
    public void goalsArriveByTypeAndDeleteOneByOne() {
        String token = user.getAccessToken();
        server.collection(token, "activity_walk_goal").add(new JsonParser().parse("{\"_id\":\"g1\"}"));
        server.collection(token, "activity_walk_goal").add(new JsonParser().parse("{\"_id\":\"g2\"}"));
        server.collection(token, "activity_goal").add(new JsonParser().parse("{\"_id\":\"g3\"}"));
        HTTPService.getActivityGoals(activity, user, recorder.bus);
        waitFor(() -> recorder.of(ActivityGoalEvent.class).size() == 3);
        for (ActivityGoalEvent event : recorder.of(ActivityGoalEvent.class)) {
            // Two goals seeded in activity_walk_goal and one in activity_goal are expected as two
            // in WALK, one in BIKE and none for any other type, across three events.
            int expected = event.goalType == ActivityGoalEvent.GoalType.WALK ? 2
                    : event.goalType == ActivityGoalEvent.GoalType.BIKE ? 1 : 0;
            assertEquals(expected, event.goals.size());
        }

        final List<JsonObject> answers = new ArrayList<JsonObject>();
        // deleteGoals for walk must empty activity_walk_goal and leave activity_goal alone. The
        // test waits for two callback answers, one for each seeded walk goal.
        HTTPService.deleteGoals("walk", activity, user, new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                answers.add(result);
            }
        });
        waitFor(() -> answers.size() == 2);
        assertEquals(0, server.collection(token, "activity_walk_goal").size());
        assertEquals(1, server.collection(token, "activity_goal").size());
        // A DELETE request must have reached the path of g2.
        assertEquals("DELETE", server.last("DELETE", "activity_walk_goal/g2").method);
    }
}
