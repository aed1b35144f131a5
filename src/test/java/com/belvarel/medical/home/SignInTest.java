/*
 * Drives the sign-in screen and the screens that lead to it under Robolectric, against a fresh
 * test server and the app's shared persistence for each test. The signIn helper builds a
 * LoginActivity, types an address and taps connect. Login then runs asynchronously, so tests poll
 * with waitFor until the activity is finishing. Assertions read the latest toast, the log for one
 * tag, the requests the server recorded, the flags kept in persistence and the next intent each
 * activity started.
 */
package com.belvarel.medical.home;

import static com.belvarel.testing.Clicks.click;
import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.onboarding.SignupActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StandInServer server;
    private SharedPersistence persistence;

    @Before
    public void setUp() {
        // A new server for each test means requests() holds only this test's calls, which the
        // empty-request check depends on.
        server = TestServer.fresh();
        persistence = Constants.getPersistence(RuntimeEnvironment.getApplication());
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so two calls in a row see
     * two successive starts. With nothing started, the chained calls throw.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the set-up activity so that callers can wait on it finishing or inspect what it
     * started.
     */
    private LoginActivity signIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        click(login, R.id.connect_button);
        return login;
    }

    @Test
    public void signInRefusesAnEmptyOrMalformedAddress() {
        // The empty string and an address with no domain must both fail validation before any
        // network call is made.
        for (String email : new String[]{"", "pat@"}) {
            signIn(email);
            assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        }
        // Each refusal logs one validation error under this tag, so exactly two matching lines are
        // expected.
        assertEquals(2, ShadowLog.getLogsForTag("Mixpanel").stream().filter(log -> log.msg.equals(
                "Error Presented {Screen Name=Sign In - Onboarding, Cause=Data Validation, "
                        + "Details=Please enter a valid e-mail address.}")).count());
        // Validation runs before the login request, so the server has recorded nothing.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void signInStoresTheProfileAndRelaunchesFromLogin() {
        // Set to true first, so the later check proves that a successful login clears the flag.
        persistence.setSignupSkipped(true);
        LoginActivity login = signIn("pat@example.com");
        // Finishing marks the end of the asynchronous login, after which the persistence values
        // below are in place.
        waitFor(login::isFinishing);

        assertEquals("pat@example.com", persistence.getEmailID());
        // The stored address must be the one sent in the JSON body of the last POST to the login
        // path.
        assertEquals(server.last("POST", "/oakz/login").json().getAsJsonObject().get("email").getAsString(),
                persistence.getEmailID());
        assertTrue(persistence.isUserLoggedIn() && persistence.isUpgraded());
        assertTrue(!persistence.isPolling() && !persistence.isSignupSkipped());
        // On success the login screen starts LaunchActivity with the extra from=login, rather than
        // opening home.
        Intent relaunch = shadowOf(login).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("login", relaunch.getStringExtra("from"));
    }

    @Test
    public void firstLaunchAndSignInLeadToEachOther() {
        // Each started activity is read right after its click, so the sign-up assertion does not
        // see the earlier sign-in start.
        Activity first = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        first.findViewById(R.id.sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), started(first));
        first.findViewById(R.id.sign_up).performClick();
        assertEquals(SignupActivity.class.getName(), started(first));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.dont_have_account);
        assertEquals(SignupActivity.class.getName(), started(login));
        // Skip closes the login screen.
        click(login, R.id.skip);
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeMenuOffersProfileAndSignInOnlyWhileSignedOut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A fresh RoboMenu is inflated each time, so its items reflect the signed-in state at that
        // moment.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_profile));
        // While signed out, the menu holds both the profile and the sign-in items, and sign-in
        // opens LoginActivity.
        shadowOf(home).clickMenuItem(R.id.menu_sign_in);
        assertEquals(LoginActivity.class.getName(), started(home));

        // Storing a profile signs the user in. The menu rebuilt afterwards drops the sign-in item,
        // and profile then opens ProfileActivity.
        persistence.addUserProfile(TestServer.signIn("pat@example.com"));
        menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_sign_in));
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        assertEquals(ProfileActivity.class.getName(), started(home));
    }
}
