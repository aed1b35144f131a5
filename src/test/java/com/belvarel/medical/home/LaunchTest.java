package com.belvarel.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private SharedPersistence persistence;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestServer.fresh();
        Context app = RuntimeEnvironment.getApplication();
        persistence = Constants.getPersistence(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newcomerGetsFirstLaunchAndTheEndOfLifeNoticeOnce() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(FirstLaunchActivity.class.getName(), next(launch).getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertEquals(1, notifications.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.end_of_life_message),
                shadowOf(notifications.getAllNotifications().get(0)).getContentText());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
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
        assertEquals("login", home.getStringExtra("from"));
        assertTrue(persistence.isMigrated());
    }

    @Test
    public void skipOpensHomeAndIsRemembered() {
        Activity first = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        first.findViewById(R.id.skip).performClick();

        assertTrue(persistence.isSignupSkipped());
        assertEquals(HomeActivity.class.getName(), next(first).getComponent().getClassName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next(launch).getComponent().getClassName());
    }
}
