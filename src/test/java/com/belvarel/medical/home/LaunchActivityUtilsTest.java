/*
 * Checks that LaunchActivityUtils sends a user's interests and weight goal to the server and that
 * they land in the stored profile. setUp signs a user in and builds the helper on a bare Activity
 * with a SharedPersistence that holds that user. The test waits first for both requests and then
 * for the weight value, since the updates finish outside the test thread.
 */
package com.belvarel.medical.home;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityUtilsTest {

    private StandInServer server;
    private UserProfile user;
    private Activity activity;
    private SharedPersistence persistence;
    private LaunchActivityUtils utils;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        persistence = new SharedPersistence(activity);
        persistence.addUserProfile(user);
        utils = new LaunchActivityUtils(activity, persistence);
    }

    @Test
    public void interestsAndWeightGoalReachTheProfile() {
        // The interests are sent under the "goals" category, so they should appear at
        // interests.goals in the server profile.
        utils.updateInterestsOrGoals((JsonObject) new JsonParser().parse("{\"asthma\":true}"), "goals");
        utils.updateWeightGoal(180);
        // Both calls must each produce exactly one request, for a total of 2, before the profile
        // is inspected.
        waitFor(() -> server.requests().size() == 2);
        waitFor(() -> server.profile(user.getUserId()).get("weight_goal").getAsInt() == 180);

        assertTrue(server.profile(user.getUserId()).getAsJsonObject("interests")
                .getAsJsonObject("goals").get("asthma").getAsBoolean());
        // The goals POST must carry a version query parameter of "2".
        assertEquals("2", server.last("POST", "/interests/goals").query.get("version"));
    }
}
