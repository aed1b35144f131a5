/*
 * Shows and edits the signed-in user's profile: names, email, birth date, gender and unit system.
 * Loading goes through SharedPersistence.getUserProfileFromNetwork. Its success callback caches
 * the profile and fills the views, an auth failure signs the user out, and a failure without an
 * exception closes the screen. Editor actions, focus loss, date picks and radio clicks all call
 * updateProfile, which builds a JSON body from the current view state, sends it with Ion and
 * merges the sent fields into the stored profile. The sign-out button and onPause share
 * mSignOutClicked, so a deliberate sign-out does not start another load, and a finished logout
 * clears the stored session and restarts the task at FirstLaunchActivity.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.DeprecatedAxialBaseActivity;
import com.belvarel.common.ui.DatePickerManager;
import com.belvarel.common.ui.OnDateSetListener;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.user.SmallUserImageFragment;
import com.belvarel.medical.user.UserImageFragment;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.modules.ProfileActivityModule;
import com.belvarel.services.mixpanel.MixpanelService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Profile screen. It loads the profile from the network whenever it resumes or pauses, and it
 * sends the profile's set fields back to the server after each single edit.
 */
public class ProfileActivity extends DeprecatedAxialBaseActivity {
    @InjectView(R.id.dobText)
    TextView mDobText;
    @InjectView(R.id.emailText)
    TextView mEmailText;
    @InjectView(R.id.firstNameText)
    TextView mFirstNameText;
    @InjectView(R.id.lastNameText)
    TextView mLastNameText;
    /**
     * Built in onCreate from the oakz_uri format and the stored user id, and used as the target of
     * every updateProfile request.
     */
    private String mProfileUrl;
    /**
     * Logout endpoint used by signOutOfAccount, built from the same oakz_uri format as
     * mProfileUrl.
     */
    private String mLogOutUrl;
    @InjectView(R.id.radio_male)
    RadioButton mMaleButton;
    @InjectView(R.id.radio_female)
    RadioButton mFemaleButton;
    @InjectView(R.id.update_pid)
    Button mUpdatePIDButton;
    /**
     * Holds the chosen birth date. updateProfile reads its calendar for the value, while the text
     * of mDobText only decides whether a date is sent.
     */
    private DatePickerManager mDatePickerManager;
    /**
     * Injected rather than built here. onCreate uses it right after super.onCreate, so injection
     * must be complete by then.
     */
    @Inject
    SharedPersistence mPersistence;
    @Inject
    MixpanelService mMixpanelService;
    /**
     * Last profile received from the network, assigned only in setupData's success callback.
     * updateProfile does not read it and merges into the stored copy instead.
     */
    private UserProfile mUserProfile;
    @InjectView(R.id.radio_imperial)
    RadioButton mImperialButton;
    @InjectView(R.id.radio_metric)
    RadioButton mMetricButton;
    /**
     * Set only by the sign-out button. Once it is true, onPause skips the reload, so leaving the
     * screen while logging out starts no new profile request.
     */
    private boolean mSignOutClicked = false;
    private boolean mIsGoingHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        setTitle(R.string.profile);
        ButterKnife.inject(this);

        overridePendingTransition(R.anim.right_trans_in, R.anim.left_trans_out);
        // Keeps the keyboard hidden when the screen opens, although the name fields are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mMixpanelService.trackScreenView("Profile");

        // Builds whose has_pid resource is false get no PID button, so the update_pid case of
        // onButtonClick cannot be reached there.
        if (!getResources().getBoolean(R.bool.has_pid)) {
            mUpdatePIDButton.setVisibility(View.GONE);
        }

        // Until a loaded profile supplies a birth date, the picker starts 30 years before the
        // current date.
        mDatePickerManager = new DatePickerManager(mDobText);
        Calendar calend = Calendar.getInstance();
        calend.add(Calendar.YEAR, -30);
        mDatePickerManager.setCalendar(calend);

        mFirstNameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // Both Done and Next save. Returning false lets the default action still run, and
                // when Next moves focus away, the focus listener below saves a second time.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_NEXT) {
                    updateProfile();
                }
                return false;
            }
        });
        // Losing focus also saves, which covers taps on other views that produce no editor action.
        mFirstNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateProfile();
                }
            }
        });

        mLastNameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_NEXT) {
                    updateProfile();
                }
                return false;
            }
        });
        mLastNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateProfile();
                }
            }
        });

        // Only ACTION_DOWN is handled. It opens the picker and returns true to consume the touch,
        // and every other action falls through with false.
        mDobText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        mDatePickerManager.show(ProfileActivity.this);
                        return true;
                    }
                }
                return false;
            }
        });
        // The calendar passed to this listener is not used; updateProfile reads the date again
        // from mDatePickerManager.
        mDatePickerManager.setOnDateSetListener(new OnDateSetListener() {
            @Override
            public void onDateSet(Calendar calendar) {
                updateProfile();
            }
        });

        // image frame
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragTransaction =
                    fragmentManager.beginTransaction();
            // Adds the small image fragment into gender_image_frame. onActivityResult later
            // replaces it with a UserImageFragment.
            fragTransaction.add(R.id.gender_image_frame, new SmallUserImageFragment());
            fragTransaction.commit();
        }

        // For a stored user id of 42, the inserted path is "user/42/profile", placed into the
        // oakz_uri format string.
        mProfileUrl = String.format(getString(R.string.oakz_uri),
                "user/" + mPersistence.getUserID() + "/profile");
        mLogOutUrl = String.format(getString(R.string.oakz_uri), "logout");

        // The load is asynchronous, so the stored email and first name set below show until the
        // success callback overwrites the name fields.
        setupData();

        // The email comes only from persistence; no network callback here updates mEmailText.
        mEmailText.setText(mPersistence.getEmailID());
        mFirstNameText.setText(mPersistence.getFirstName());

    }

    @Override
    public List<Object> getModules() {
        return Arrays.asList((Object) new ProfileActivityModule(this));
    }

    /**
     * Called when the profile load fails without an exception. It refreshes home data for a
     * LaunchActivity or HomeActivity, pops the fragment back stack and finishes the activity.
     */
    private void goHomeTheUserNoLongerExists(Activity activity, FragmentManager fragManager) {
        refreshHomeAndSideMenu(activity);
        if (fragManager != null) {
            fragManager.popBackStack();
        }
        activity.finish();
    }

    /**
     * Only LaunchActivity and HomeActivity have a refresh path here; for any other activity, or
     * null, nothing happens.
     */
    private void refreshHomeAndSideMenu(Activity activity) {
        if (activity != null) {
            if (activity instanceof LaunchActivity) {
                ((LaunchActivity) activity).getInterestsOrGoals();
            } else if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).getHTTPService().getInterestsOrGoals();
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads on each resume, so changes made in PersonalizeNewsActivity or elsewhere show
        // when the user returns.
        setupData();
        super.onResume();
    }

    @Override
    public void onPause() {
        // After the sign-out button, the reload is skipped, because the logout callback clears the
        // user id.
        if (!mSignOutClicked) {
            setupData();
        }
        super.onPause();
    }

    private void setupData() {
        // Three outcomes: an error, an auth failure, or a profile that is cached and written into
        // the views.
        mPersistence.getUserProfileFromNetwork(mPersistence.getUserID(),
                new SharedPersistence.OnProfileUpdate() {
                    @Override
                    public void onFailure(Exception e) {
                        // A non-null exception is only logged. A null one is taken to mean the
                        // user no longer exists, and the screen closes.
                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            goHomeTheUserNoLongerExists(ProfileActivity.this, getFragmentManager());
                        }
                    }

                    @Override
                    public void onAuthFailure() {
                        // An auth failure runs the same network logout as the button, but leaves
                        // mSignOutClicked false.
                        signOutOfAccount();
                    }

                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        mUserProfile = userProfile;
                        // The network copy replaces the stored profile, so updateProfile's later
                        // merge starts from this copy.
                        mPersistence.updateProfile(mPersistence.getUserID(), mUserProfile);
                        if (mUserProfile.getDOB() != null) {
                            // The birth date string is shown as received, and its parsed calendar
                            // becomes the picker's date.
                            Calendar calendar = DateConversion.convertStringToCalendar(
                                    mUserProfile.getDOB(), "yyyy-MM-d");
                            mDatePickerManager.setCalendar(calendar);
                            mDobText.setText(mUserProfile.getDOB());
                        }

                        String gender = mUserProfile.getGender();
                        if (gender != null && gender.length() > 0) {
                            // Only the first character is compared, ignoring case. "male" or "m"
                            // checks Male, and "female", "F" or any other non-empty value checks
                            // Female.
                            boolean male = "M".equalsIgnoreCase(String.valueOf(gender.charAt(0)));
                            mMaleButton.setChecked(male);
                            mFemaleButton.setChecked(!male);
                        }

                        if (mUserProfile.getFirstName() != null) {
                            mFirstNameText.setText(mUserProfile.getFirstName());
                        }

                        if (mUserProfile.getLastName() != null) {
                            mLastNameText.setText(mUserProfile.getLastName());
                        }

                        // metric is a boolean, so each successful load checks exactly one of the
                        // two unit buttons.
                        boolean metric = mUserProfile.isMetric();
                        if (!metric) {
                            mImperialButton.setChecked(true);
                        } else {
                            mMetricButton.setChecked(true);
                        }

                    }
                });
    }


    @OnClick({R.id.update_goals, R.id.update_pid, R.id.update_conditions, R.id.signOutButton})
    public void onButtonClick(View view) {
        // The selection ids 0 for conditions, 1 for goals and 4 for PID are passed on to
        // PersonalizeNewsActivity, which decides what they mean.
        switch (view.getId()) {
            case R.id.update_conditions:
                startPersonalizeNewsActivity(0);
                break;
            case R.id.update_goals:
                startPersonalizeNewsActivity(1);
                break;
            case R.id.update_pid:
                startPersonalizeNewsActivity(4);
                break;
            case R.id.signOutButton:
                // The flag is set before the request, so an onPause that happens while logout is
                // in flight does not reload the profile.
                mSignOutClicked = true;
                signOutOfAccount();
                break;
        }
    }

    @OnClick({R.id.radio_male, R.id.radio_female, R.id.radio_metric, R.id.radio_imperial})
    public void onRadioClick(View view) {
        // Each click unchecks the paired button by hand before saving, so the state sent has at
        // most one checked button in each pair.
        switch (view.getId()) {
            case R.id.radio_male:
                mFemaleButton.setChecked(false);
                updateProfile();
                break;
            case R.id.radio_female:
                mMaleButton.setChecked(false);
                updateProfile();
                break;
            case R.id.radio_metric:
                mImperialButton.setChecked(false);
                updateProfile();
                break;
            case R.id.radio_imperial:
                mMetricButton.setChecked(false);
                updateProfile();
                break;
        }
    }

    private void signOutOfAccount() {
        // The stored user id is sent as the access_token query value. On an error only a toast
        // appears, and the stored session stays, so the user can try again.
        Ion.with(this)
                .load(mLogOutUrl)
                .addQuery("access_token", mPersistence.getUserID())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception exception, String response) {
                        if (exception != null) {
                            exception.printStackTrace();
                            Toast.makeText(ProfileActivity.this,
                                    R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
                        } else {
                            // These steps read getUserID(), so they must run before clearUserID().
                            // After a 401 the profile is already gone and its id kept as the
                            // previous one.
                            if (mPersistence.isUserLoggedIn()) {
                                mPersistence.setPreviousUserID(mPersistence.getUserID());
                            }
                            mPersistence.removeUserProfile(mPersistence.getUserID());
                            mPersistence.setSignupSkipped(false);
                            // all flags false
                            mPersistence.setNewsPersonalized(false);
                            mPersistence.setAutoSync(false);
                            mPersistence.setNewUserSignIn(false);
                            mPersistence.clearUserID();
                            Intent intent =
                                    new Intent(ProfileActivity.this, FirstLaunchActivity.class)
                                            .putExtra("from",
                                                    "profile");
                            // NEW_TASK together with CLEAR_TASK drops this activity and the rest
                            // of its task, so Back cannot return to screens of the signed-out
                            // user.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * The request code is RESULT_CODE_REFRESH_ACTIVITY, which onActivityResult matches to swap the
     * image fragment.
     */
    private void startPersonalizeNewsActivity(int selectionID) {
        Intent updateGoals =
                new Intent(this, PersonalizeNewsActivity.class)
                        .putExtra(Constants.BUNDLE_SELECTION_ID, selectionID)
                        .putExtra("from", "profile");
        startActivityForResult(updateGoals, Constants.RESULT_CODE_REFRESH_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any result, including a cancel, replaces the image
        // fragment.
        if (requestCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragTransaction =
                        fragmentManager.beginTransaction();
                fragTransaction.replace(R.id.gender_image_frame, new UserImageFragment());
                fragTransaction.commit();
            }
        }
    }

    /**
     * All five fields are sent on every change, whichever one was edited; the birth date and the
     * gender only once they are set.
     */
    private void updateProfile() {
        // The date is formatted even when it is not sent, for example before any date appears in
        // mDobText.
        String dob = DateConversion.convertCalendarToString(mDatePickerManager.getCalendar(),
                "yyyy-MM-dd");
        // The gender depends only on the male button. If neither button is checked, none is sent.
        String gender = mMaleButton.isChecked() ? "M" : "F";
        // Only the metric button is read, so if neither unit button is checked, false is sent.
        boolean metric = mMetricButton.isChecked();
        // The names are sent even when empty, so clearing a field sends "" rather than leaving the
        // field out.
        String firstName = String.valueOf(mFirstNameText.getText());
        String lastName = String.valueOf(mLastNameText.getText());
        JsonObject jsonObject = new JsonObject();
        // The presence of text, not the picker's calendar, decides this. The default date 30 years
        // back is therefore not sent until a date has been loaded or picked.
        if (mDobText.length() > 0) {
            jsonObject.addProperty("dob", dob);
        }
        if (mMaleButton.isChecked() || mFemaleButton.isChecked()) {
            jsonObject.addProperty("gender", gender);
        }
        jsonObject.addProperty("first_name", firstName);
        jsonObject.addProperty("last_name", lastName);
        jsonObject.addProperty("metric", metric);
        // The body holds only the keys added above, and the callback reuses the same jsonObject
        // for the local merge.
        Ion.with(this)
                .load(mProfileUrl)
                .setJsonObjectBody(jsonObject)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception exception, String response) {
                        if (exception != null) {
                            exception.printStackTrace();
                            Toast.makeText(ProfileActivity.this,
                                    R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
                        } else {
                            // The sent fields are laid over the stored profile, and that is kept.
                            JsonObject edited = new Gson().toJsonTree(
                                    mPersistence.readUserProfile(mPersistence.getUserID())).getAsJsonObject();
                            // A sent key replaces the property of the same name in the stored
                            // profile's JSON. When Gson converts back, keys with no matching
                            // UserProfile field are ignored.
                            for (Map.Entry<String, JsonElement> field : jsonObject.entrySet()) {
                                edited.add(field.getKey(), field.getValue());
                            }
                            // The merged profile is kept only after the server accepts the change.
                            // After a failed request, the stored profile stays as it was.
                            mPersistence.updateProfile(mPersistence.getUserID(),
                                    new Gson().fromJson(edited, UserProfile.class));
                            Toast.makeText(ProfileActivity.this,
                                    R.string.updated, Toast.LENGTH_LONG).show();
                            // The refresh applies only when the given activity is a LaunchActivity
                            // or HomeActivity; otherwise the save ends with the toast.
                            refreshHomeAndSideMenu(ProfileActivity.this);
                        }
                    }
                });
    }
}
