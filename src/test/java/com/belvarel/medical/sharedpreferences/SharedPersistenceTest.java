/*
 * Checks that SharedPersistence keeps the signed-in profile in storage shared by every instance on
 * one context, clears it on removal, and reports network lookups through the three callbacks of
 * OnProfileUpdate. setUp signs a user in on a fresh server. Each test then writes with one
 * instance and reads with another, which shows the state lives in storage and not in the object.
 */
package com.belvarel.medical.sharedpreferences;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.belvarel.medical.models.UserProfile;
import com.belvarel.testing.TestServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPersistenceTest {

    private Context context;
    private UserProfile user;

    @Before
    public void setUp() {
        TestServer.fresh();
        user = TestServer.signIn("pat@example.com");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedProfileIsReadBackByANewInstance() {
        // Adding an empty profile afterwards leaves the signed-in one in place, so a third
        // instance still reads pat's ID and e-mail.
        new SharedPersistence(context).addUserProfile(user);
        new SharedPersistence(context).addUserProfile(new UserProfile());

        SharedPersistence persistence = new SharedPersistence(context);
        assertTrue(persistence.isUserLoggedIn());
        assertEquals(user.getUserId(), persistence.getUserID());
        assertEquals("pat@example.com", persistence.getEmailID());
    }

    @Test
    public void removedProfileSignsTheUserOut() {
        SharedPersistence persistence = new SharedPersistence(context);
        persistence.addUserProfile(user);
        // Removing by user ID signs out this instance and a new one alike. Reading the removed
        // profile gives an object whose ID is null, not a null object.
        persistence.removeUserProfile(user.getUserId());

        assertFalse(persistence.isUserLoggedIn());
        assertFalse(new SharedPersistence(context).isUserLoggedIn());
        assertNull(persistence.readUserProfile(user.getUserId()).getUserId());
    }

    @Test
    public void networkProfileIsHandedOnOrAnUnknownUserSignedOut() {
        // Collects each callback in order: the profile on success, the string "auth" on an auth
        // failure, or the exception.
        final List<Object> outcomes = new ArrayList<Object>();
        SharedPersistence.OnProfileUpdate listener = new SharedPersistence.OnProfileUpdate() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                outcomes.add(userProfile);
            }

            @Override
            public void onAuthFailure() {
                outcomes.add("auth");
            }

            @Override
            public void onFailure(Exception e) {
                outcomes.add(e);
            }
        };
        SharedPersistence persistence = new SharedPersistence(context);
        // The lookup completes asynchronously, so the test polls until the first callback arrives.
        persistence.getUserProfileFromNetwork(user.getUserId(), listener);
        waitFor(() -> !outcomes.isEmpty());
        assertEquals("pat@example.com", ((UserProfile) outcomes.get(0)).getEmail());

        outcomes.clear();
        // A profile the server does not know, stored locally first so that the lookup below can
        // find it.
        UserProfile ghost = new Gson().fromJson("{\"user_id\":\"ghost\",\"access_token\":\"ghost\"}", UserProfile.class);
        persistence.addUserProfile(ghost);
        persistence.getUserProfileFromNetwork("ghost", listener);
        // For the unknown user, onAuthFailure comes before onFailure. The user is signed out, the
        // ID is kept as the previous user, and a toast follows later.
        waitFor(() -> outcomes.size() == 2);
        assertEquals("auth", outcomes.get(0));
        assertTrue(outcomes.get(1) instanceof Exception);
        assertFalse(persistence.isUserLoggedIn());
        assertEquals("ghost", persistence.getPreviousUserID());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
