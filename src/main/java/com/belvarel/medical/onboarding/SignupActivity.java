/*
 * Two-step sign-up: the first tap of Next validates the form, stores it in SharedPersistence and
 * swaps in HeightFragment, whose callback stores the height; the second tap opens
 * PersonalizeNewsActivity. When that returns OK, the stored answers are posted as sign-up fields
 * through AuthenticationManager. On success the onboarding data is cleared and HomeActivity is
 * started with the chosen interests, goals and the weight goal. mHeightShown is the only state
 * that tells the two steps apart.
 */
package com.belvarel.medical.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.Application;
import com.belvarel.common.AxialBaseActivity;
import com.belvarel.common.ui.DatePickerManager;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.home.PersonalizeNewsActivity;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.user.AuthenticationManager;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.services.mixpanel.MixpanelService;
import com.google.gson.JsonObject;

import javax.inject.Inject;

/**
 * Sign-up: the user's name, e-mail, date of birth and sex, then their height, then their
 * conditions and goals; the account is created from these and the home screen opened.
 */
public class SignupActivity extends AxialBaseActivity implements HeightFragment.OnFragmentInteractionListener {

    @Inject
    SharedPersistence mPersistence;
    @Inject
    MixpanelService mMixpanelService;

    private DatePickerManager mDatePickerManager;
    /**
     * Becomes true once the height fragment is added; after that, Next moves on to personalization
     * instead of validating the form again.
     */
    private boolean mHeightShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mMixpanelService.trackOnboardingScreenView("Sign Up - Onboarding");

        final TextView dob = (TextView) findViewById(R.id.dob);
        mDatePickerManager = new DatePickerManager(dob);
        // A touch handler rather than a click: the picker opens on the press, and returning true
        // consumes every event so the view's own touch handling does not run.
        dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDatePickerManager.show(SignupActivity.this);
                }
                return true;
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeightShown) {
                    // This request code is what onActivityResult checks; a different code or a
                    // cancelled result leaves the user on the height step.
                    startActivityForResult(new Intent(SignupActivity.this, PersonalizeNewsActivity.class)
                                    .putExtra("from", "signup"),
                            Constants.RESULT_CODE_REFRESH_ACTIVITY);
                } else {
                    saveFieldsAndShowHeight();
                }
            }
        });
    }

    /** Stores the form's fields for onboarding and asks for the height; a bad e-mail or no sex is refused. */
    private void saveFieldsAndShowHeight() {
        // First and last name are stored without checks, even when empty; only the e-mail and sex
        // can stop this step.
        String firstName = text(R.id.first_name);
        String email = text(R.id.email);
        boolean male = ((RadioButton) findViewById(R.id.sex_male)).isChecked();
        boolean female = ((RadioButton) findViewById(R.id.sex_female)).isChecked();
        // A bad e-mail is reported before a missing sex. Either return leaves nothing stored and
        // the form in place.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.please_enter_valid_email, Toast.LENGTH_LONG).show();
            return;
        }
        if (!male && !female) {
            Toast.makeText(this, R.string.please_choose_sex, Toast.LENGTH_LONG).show();
            return;
        }
        mPersistence.setOnboardFirstName(firstName);
        mPersistence.setOnboardLastName(text(R.id.last_name));
        mPersistence.setOnboardEmail(email);
        mPersistence.setOnboardSex(male ? "M" : "F");
        // An untouched date field stores an empty string, which onActivityResult uses to leave
        // "dob" out of the request; otherwise the picker's calendar is written as, for example,
        // "1985-03-07".
        mPersistence.setOnboardDOB(text(R.id.dob).length() == 0 ? ""
                : DateConversion.convertCalendarToString(mDatePickerManager.getCalendar(), "yyyy-MM-dd"));

        findViewById(R.id.signup_form).setVisibility(View.GONE);
        getFragmentManager().beginTransaction()
                .add(R.id.height_container, HeightFragment.newInstance(male ? "M" : "F", firstName))
                .commit();
        mHeightShown = true;
    }

    private String text(int id) {
        // String.valueOf turns a null text into "null" rather than throwing, and the result is
        // trimmed, so "  Ann " becomes "Ann".
        return String.valueOf(((TextView) findViewById(id)).getText()).trim();
    }

    /**
     * Back from personalization with the chosen conditions and goals: creates the account, then
     * opens the home screen, which sends the choices.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode != Constants.RESULT_CODE_REFRESH_ACTIVITY || resultCode != RESULT_OK) {
            return;
        }
        // The body keys follow the server's snake_case names. Because fields are passed,
        // AuthenticationManager adds "email" and posts to the signup endpoint.
        JsonObject fields = new JsonObject();
        fields.addProperty("first_name", mPersistence.getOnboardFirstName());
        fields.addProperty("last_name", mPersistence.getOnboardLastName());
        if (mPersistence.getOnboardDOB().length() > 0) fields.addProperty("dob", mPersistence.getOnboardDOB());
        fields.addProperty("gender", mPersistence.getOnboardSex());
        fields.addProperty("height", mPersistence.getOnboardHeight());
        new AuthenticationManager((Application) getApplication(), new AuthenticationManager.OnAuthenticationComplete() {
            @Override
            public void authenticationComplete(UserProfile userProfile) {
                // Onboarding data is cleared only after the server answered with a profile. On
                // failure AuthenticationManager shows a toast and everything stays stored for
                // another try.
                mPersistence.clearAllOnboardingData();
                startActivity(new Intent(SignupActivity.this, HomeActivity.class)
                        .putExtra("from", "signup")
                        .putExtra("interests", data.getStringExtra("interests"))
                        .putExtra("goals", data.getStringExtra("goals"))
                        .putExtra("weight_goal", userProfile.getWeightGoal()));
                finish();
            }
        }).executeServerLogin(this, mPersistence.getOnboardEmail(), null, fields);
    }

    @Override
    public void onHeightChange(double height) {
        // Each change overwrites the stored height, so the last value before Next is the one sent.
        mPersistence.setOnboardHeight(height);
    }

    @Override
    public MixpanelService getMixpanelService() {
        return mMixpanelService;
    }
}
