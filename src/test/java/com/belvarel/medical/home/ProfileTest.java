/*
 * Robolectric tests for the profile screen and the screens it opens. They cover filling fields
 * from the server, sending the full profile on each edit, leaving out a birth date or gender that
 * is not set, radio pairs, sign-out, handling a rejected session, and the personalize flows. setUp
 * seeds the server profile for the signed-in user. openProfile waits until both profile fetches
 * are answered and the fields show them, and nextUpdate waits for a profile POST made after a
 * given request count, so edits are never confused with the initial fetches.
 */
package com.belvarel.medical.home;

import static com.belvarel.testing.Clicks.click;
import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.onboarding.SignupActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.user.SmallUserImageFragment;
import com.belvarel.medical.user.UserImageFragment;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StandInServer server;
    private SharedPersistence persistence;
    private UserProfile user;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        persistence = Constants.getPersistence(RuntimeEnvironment.getApplication());
        user = TestServer.signIn("pat@example.com");
        persistence.addUserProfile(user);
        JsonObject profile = server.profile(user.getAccessToken());
        profile.addProperty("first_name", "Pat");
        profile.addProperty("last_name", "Kim");
        profile.addProperty("dob", "1975-11-02");
        profile.addProperty("gender", "M");
    }

    private ProfileActivity openProfile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Both fetches (on create and on resume) are answered before the test goes on.
        waitFor(() -> server.requests().stream().filter(r -> r.path.endsWith("/profile")).count() == 2);
        // At least 300 ms must pass, and the last name must show "Kim", before the test goes on.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled && text(profile, R.id.lastNameText).equals("Kim"));
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /** Waits for the profile the screen sends next, and returns it. */
    private JsonObject nextUpdate(int before) {
        // The latest profile POST must sit at or after index before in the request log. With
        // before = 5, a POST at index 5 counts and one at index 4 does not.
        waitFor(() -> server.requests().size() > before && server.last("POST", "/profile") != null
                && server.requests().indexOf(server.last("POST", "/profile")) >= before);
        return server.last("POST", "/profile").json().getAsJsonObject();
    }

    @Test
    public void fieldsAreFilledFromTheServer() {
        ProfileActivity profile = openProfile();
        // Fields come straight from the seeded values and the signed-in email.
        assertEquals("Pat pat@example.com 1975-11-02", text(profile, R.id.firstNameText) + " "
                + text(profile, R.id.emailText) + " " + text(profile, R.id.dobText));
        assertTrue(checked(profile, R.id.radio_male) && !checked(profile, R.id.radio_female));
        // Gender "M" checks male. With no metric value seeded, imperial is the checked unit.
        assertTrue(checked(profile, R.id.radio_imperial) && !checked(profile, R.id.radio_metric));
        // The fetched last name is also copied into local persistence.
        assertEquals("Kim", persistence.getLastName());
        assertTrue(profile.getFragmentManager().findFragmentById(R.id.gender_image_frame)
                instanceof SmallUserImageFragment);
    }

    @Test
    public void anEditSendsTheWholeProfile() {
        ProfileActivity profile = openProfile();
        // The count is taken after openProfile, so the two fetches cannot count as the update.
        int before = server.requests().size();
        ((EditText) profile.findViewById(R.id.firstNameText)).setText("Patty");
        ((EditText) profile.findViewById(R.id.firstNameText)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Gson compares JSON elements by content, so the sent body must hold exactly these five
        // keys with these values, metric false included.
        assertEquals(new JsonParser().parse("{\"dob\":\"1975-11-02\",\"gender\":\"M\",\"first_name\":\"Patty\","
                + "\"last_name\":\"Kim\",\"metric\":false}"), nextUpdate(before));
        waitFor(() -> "Profile updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Patty", server.profile(user.getAccessToken()).get("first_name").getAsString());
    }

    @Test
    public void aSignupWithoutABirthDateLeavesNoneForTheProfileToSend() {
        // The stored user is removed so the signup runs as if nobody were signed in.
        persistence.removeUserProfile(user.getUserId()); // signing up, nobody is signed in
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.last_name)).setText("Kim");
        ((EditText) signup.findViewById(R.id.email)).setText("kim@example.com");
        click(signup, R.id.sex_male);
        // Two presses of next go through the signup steps. The activity started for a result is
        // then answered with RESULT_OK so the signup can finish.
        click(signup, R.id.next);
        click(signup, R.id.next);
        shadowOf(signup).receiveResult(shadowOf(signup).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        waitFor(signup::isFinishing);
        // No birth date was entered, so the signup body has no "dob" key.
        assertFalse(server.last("POST", "/oakz/signup").json().getAsJsonObject().has("dob"));

        ProfileActivity profile = openProfile();
        int before = server.requests().size();
        ((EditText) profile.findViewById(R.id.firstNameText)).setText("Kai");
        ((EditText) profile.findViewById(R.id.firstNameText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The profile reached after that signup has no birth date, and an edit must not invent
        // one.
        assertFalse(nextUpdate(before).has("dob"));
    }

    @Test
    public void anEditSendsNoGenderWhileNoneIsSet() {
        // The gender key is removed before the screen loads.
        server.profile(user.getAccessToken()).remove("gender");
        ProfileActivity profile = openProfile();
        int before = server.requests().size();
        ((EditText) profile.findViewById(R.id.lastNameText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Finishing an unchanged edit still sends an update, and it must omit "gender".
        assertFalse(nextUpdate(before).has("gender"));
    }

    @Test
    public void eachRadioUnchecksItsOppositeAndSendsTheChoice() {
        ProfileActivity profile = openProfile();
        int before = server.requests().size();
        click(profile, R.id.radio_female);
        assertFalse(checked(profile, R.id.radio_male));
        // Picking female unchecks male and sends "F".
        assertEquals("F", nextUpdate(before).get("gender").getAsString());

        before = server.requests().size();
        click(profile, R.id.radio_metric);
        assertFalse(checked(profile, R.id.radio_imperial));
        JsonObject sent = nextUpdate(before);
        assertTrue(sent.get("metric").getAsBoolean());
        // The later unit change still carries "F", showing each update sends the whole profile and
        // not just the changed field.
        assertEquals("F", sent.get("gender").getAsString());
    }

    @Test
    public void signOutClearsTheUserAndOpensFirstLaunch() {
        ProfileActivity profile = openProfile();
        click(profile, R.id.signOutButton);
        waitFor(() -> !persistence.isUserLoggedIn());

        // The signed-out user's id is kept as the previous user, and the logout call's
        // access_token must equal that id.
        assertEquals(user.getUserId(), persistence.getPreviousUserID());
        assertEquals(user.getUserId(), server.last("GET", "/oakz/logout").query.get("access_token"));
        Intent first = shadowOf(profile).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("profile", first.getStringExtra("from"));
        // The clear-task flag keeps the profile screen from remaining under FirstLaunchActivity.
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anUnauthorizedProfileSignsTheUserOut() {
        // The server is reset again after setUp stored the user. The test expects this to end the
        // session, with the sign-out and toast checked below.
        TestServer.fresh();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // peek leaves the intent queued, so getNextStartedActivity can still read it below.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);

        assertFalse(persistence.isUserLoggedIn());
        assertEquals(user.getUserId(), persistence.getPreviousUserID());
        assertEquals("Your session has ended. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(FirstLaunchActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalizeButtonsOpenTheirSelectionAndAReturnShowsTheUserImage() {
        ProfileActivity profile = openProfile();
        int[] buttons = {R.id.update_conditions, R.id.update_goals, R.id.update_pid};
        // Selection ids line up with the buttons: 0 for conditions, 1 for goals and 4 for the
        // patient id.
        int[] selections = {0, 1, 4};
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < buttons.length; i++) {
            click(profile, buttons[i]);
            started = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(PersonalizeNewsActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(selections[i], started.intent.getIntExtra(Constants.BUNDLE_SELECTION_ID, -1));
            assertEquals("profile", started.intent.getStringExtra("from"));
        }
        // Only the last started intent, for the patient id, is answered. Even with RESULT_CANCELED
        // the frame must switch to UserImageFragment.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Pending fragment transactions are run so the replacement is visible to findFragmentById.
        profile.getFragmentManager().executePendingTransactions();
        assertSame(UserImageFragment.class,
                profile.getFragmentManager().findFragmentById(R.id.gender_image_frame).getClass());
    }

    @Test
    public void personalizingSavesTheConditionsOrThePatientId() {
        PersonalizeNewsActivity conditions = Robolectric.buildActivity(PersonalizeNewsActivity.class,
                new Intent().putExtra(Constants.BUNDLE_SELECTION_ID, 0).putExtra("from", "profile")).setup().get();
        ((ListView) conditions.findViewById(R.id.conditions_list)).performItemClick(null, 1, 1);
        click(conditions, R.id.save);
        JsonObject interests = server.profile(user.getAccessToken()).getAsJsonObject("interests");
        waitFor(() -> interests.has("condition"));
        assertTrue(interests.getAsJsonObject("condition").get("Asthma").getAsBoolean());
        // Saving the conditions returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(conditions).getResultCode());

        PersonalizeNewsActivity pid = Robolectric.buildActivity(PersonalizeNewsActivity.class,
                new Intent().putExtra(Constants.BUNDLE_SELECTION_ID, 4).putExtra("from", "profile")).setup().get();
        ((EditText) pid.findViewById(R.id.pid)).setText("P-77");
        click(pid, R.id.save);
        waitFor(pid::isFinishing);
        assertEquals("P-77", server.profile(user.getAccessToken()).get("pid").getAsString());
        assertEquals("P-77", persistence.getPID());
    }
}
