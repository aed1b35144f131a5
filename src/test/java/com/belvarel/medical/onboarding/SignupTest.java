/*
 * Drives the onboarding sign-up: the details form with its checks, the height step that replaces
 * it, and the personalization step after which the account is created on the server. fillForm is
 * the shared path. It types Ann Lee's details, picks a birth date through the dialog the date
 * field opens, picks a sex and taps next, which stores each value in persistence under the
 * onboarding keys. The last test passes results between activities by hand with receiveResult,
 * then waits on the server for the created profile and the interests sent later by HomeActivity.
 */
package com.belvarel.medical.onboarding;

import static com.belvarel.testing.Clicks.click;
import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.home.PersonalizeNewsActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private StandInServer server;
    private SharedPersistence persistence;

    @Before
    public void setUp() {
        // A fresh server for each test, so profile lookups and the empty-request check see only
        // this test's data.
        server = TestServer.fresh();
        persistence = Constants.getPersistence(RuntimeEnvironment.getApplication());
    }

    /** Fills the form as Ann, with a born date from the picker and the given sex, and goes on to the height. */
    private SignupActivity fillForm(int sex) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.first_name)).setText("Ann");
        ((EditText) signup.findViewById(R.id.last_name)).setText("Lee");
        ((EditText) signup.findViewById(R.id.email)).setText("ann@example.com");
        // The date field is driven with a touch-down event, after which the date picker is the
        // latest dialog shown.
        signup.findViewById(R.id.dob).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 3 is April, and the stored birth date becomes
        // 1980-04-05.
        picker.updateDate(1980, 3, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the chosen date reaches the form before the
        // sex is picked and next is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        signup.findViewById(sex).performClick();
        click(signup, R.id.next);
        return signup;
    }

    @Test
    public void formIsCheckedThenStoredForOnboarding() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.email)).setText("ann@");
        // With a bad address the first toast is about the e-mail. Once the address is fixed, the
        // missing sex is reported next.
        click(signup, R.id.next);
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        ((EditText) signup.findViewById(R.id.email)).setText("ann@example.com");
        click(signup, R.id.next);
        assertEquals("Please choose male or female.", ShadowToast.getTextOfLatestToast());
        // Nothing is stored until the whole form passes, and an unset onboarding e-mail reads back
        // as the empty string.
        assertEquals("", persistence.getOnboardEmail());

        signup = fillForm(R.id.sex_female);
        assertEquals(Arrays.asList("Ann", "Lee", "ann@example.com", "1980-04-05", "F"), Arrays.asList(
                persistence.getOnboardFirstName(), persistence.getOnboardLastName(), persistence.getOnboardEmail(),
                persistence.getOnboardDOB(), persistence.getOnboardSex()));
        // After a valid next, the form is hidden and HeightFragment is placed in its container.
        assertEquals(View.GONE, signup.findViewById(R.id.signup_form).getVisibility());
        assertTrue(signup.getFragmentManager().findFragmentById(R.id.height_container) instanceof HeightFragment);
    }

    @Test
    public void heightPickerLabelsItsInchesAndReportsTheDefaultAndEachScroll() {
        SignupActivity signup = fillForm(R.id.sex_male);
        View height = signup.getFragmentManager().findFragmentById(R.id.height_container).getView();
        NumberPicker picker = height.findViewById(R.id.heightPicker);

        // The prompt uses the first name from the form, and only the male figure shows because
        // fillForm chose male.
        assertEquals("How tall are you, Ann?", ((TextView) height.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, height.findViewById(R.id.male).getVisibility());
        assertEquals(View.GONE, height.findViewById(R.id.female).getVisibility());
        // Each label stands for 36 + index inches. So index 0 is 3'0", index 11 is 3'11", index 33
        // (69 in) is 5'9" and index 59 (95 in) is 7'11".
        String[] labels = picker.getDisplayedValues();
        assertArrayEquals(new String[]{"3 '0 -", "3 '11 -", "5 '9 -", "7 '11 -"},
                new String[]{labels[0], labels[11], labels[69 - 36], labels[59]});
        // The default of 69 in is selected and stored at once, and the height screen's view is
        // logged under the same tag as the other onboarding events.
        assertEquals(69, picker.getValue());
        assertEquals(69.0, persistence.getOnboardHeight(), 0);
        assertTrue(ShadowLog.getLogsForTag("Mixpanel").stream()
                .anyMatch(log -> log.msg.equals("Onboarding Screen Viewed {Screen Name=Height - Onboarding}")));

        // The change listener is called directly, moving from 69 to 72, and the new value replaces
        // the stored height.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 69, 72);
        assertEquals(72.0, persistence.getOnboardHeight(), 0);
    }

    @Test
    public void personalizationCreatesTheAccountAndHomeSendsTheChoices() {
        SignupActivity signup = fillForm(R.id.sex_female);
        // Next on the height step opens personalization for a result, with the extra from=signup.
        click(signup, R.id.next);
        ShadowActivity.IntentForResult personalize = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals("signup", personalize.intent.getStringExtra("from"));

        PersonalizeNewsActivity news = Robolectric.buildActivity(PersonalizeNewsActivity.class, personalize.intent)
                .setup().get();
        ListView conditions = news.findViewById(R.id.conditions_list);
        ListView goals = news.findViewById(R.id.goals_list);
        // Picks the item at position 2 in each list. Save then finishes the screen without
        // contacting the server.
        conditions.performItemClick(null, 2, 2);
        goals.performItemClick(null, 2, 2);
        click(news, R.id.save);
        assertTrue(news.isFinishing());
        assertTrue(server.requests().isEmpty());

        // Handing the personalization result back to sign-up starts account creation, which
        // finishes the activity once it completes.
        shadowOf(signup).receiveResult(personalize.intent, shadowOf(news).getResultCode(),
                shadowOf(news).getResultIntent());
        waitFor(signup::isFinishing);
        // The new account's token is kept as the user ID. The server profile stored under it holds
        // the form values and the default height of 69.
        String token = persistence.getUserID();
        JsonObject profile = server.profile(token);
        assertEquals("Ann Lee 1980-04-05 F 69", profile.get("first_name").getAsString() + " "
                + profile.get("last_name").getAsString() + " " + profile.get("dob").getAsString() + " "
                + profile.get("gender").getAsString() + " " + profile.get("height").getAsInt());
        // The onboarding e-mail is cleared once the account exists.
        assertEquals("", persistence.getOnboardEmail());
        Intent home = shadowOf(signup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("signup", home.getStringExtra("from"));

        // The chosen interests reach the server only after HomeActivity starts with from=signup.
        // The wait polls the profile object fetched above, so it relies on the server updating
        // that object in place.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> profile.getAsJsonObject("interests").has("goal") && profile.getAsJsonObject("interests").has("condition"));
        JsonObject interests = profile.getAsJsonObject("interests");
        // Each interest group maps names to booleans: true for the chosen items and false for the
        // others.
        assertTrue(interests.getAsJsonObject("condition").get("Diabetes").getAsBoolean());
        assertTrue(!interests.getAsJsonObject("condition").get("Asthma").getAsBoolean());
        assertTrue(interests.getAsJsonObject("goal").get("Lose Weight").getAsBoolean());
    }
}
