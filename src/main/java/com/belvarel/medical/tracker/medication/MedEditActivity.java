/*
 * Shows and edits one medication. onCreate reads the Med from the intent and fills the name and
 * date fields from its first schedule, and onResume rebuilds the reason-for-taking label. The
 * reasons, appearance and dosage screens can hand back a changed Med through onActivityResult,
 * which replaces the shared medication field that every handler reads. On save, the edited dates
 * and name are written into that Med and, if anything was edited, the medication and its first
 * schedule are sent to the server. The screen closes once the schedule update reports back.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.LocationActivity;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.EditText;
import com.belvarel.common.ui.widget.TextView;
import com.belvarel.db.Med;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserLocation;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.models.Weather;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

/**
 * Edits one Med passed in the "Medication" extra. Only the first entry of getMedicationSchedules()
 * is shown or changed.
 */
public class MedEditActivity extends LocationActivity {

    private static final String TAG = "Med Add Activity";
    private Med medication;
    /**
     * The name as it was loaded; save compares against it to tell whether the pill was renamed.
     */
    private String originalPillName;

    @Inject Bus mBus;
    @Inject UserProfile userProfile;

    @InjectView(R.id.title) TextView titleView;

    @InjectView(R.id.pill_name) EditText pillName;
    @InjectView(R.id.reason_for_taking_button) TextView reasonForTakingButton;
    @InjectView(R.id.form_color_button) Button formColorButton;
    @InjectView(R.id.schedule_button) TextView scheduleButton;
    String reasonForTaking;
    @InjectView(R.id.start_date) EditText startDate;
    @InjectView(R.id.end_date) EditText endDate;
    @InjectView(R.id.save_button) Button saveButton;

    @InjectView(R.id.scroll_view) ScrollView scrollView;
    @InjectView(R.id.med_edit_progress_bar) ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.med_edit_layout);
        // Must follow setContentView so the ids bound by the view injector can be found in the
        // content.
        ButterKnife.inject(this);


        // A missing "Medication" extra gives null here, and the next line then fails. The child
        // screens return their result under the same key.
        medication = (Med) getIntent().getSerializableExtra("Medication");

        originalPillName = medication.getName();

        // set pill name
        pillName.setText(medication.getName());

        titleView.setText(getString(R.string.card_medication));

        // date setup
        setUpDatePicker(startDate);
        setUpDatePicker(endDate);


        // get(0) requires at least one schedule; an empty list throws IndexOutOfBoundsException.
        MedicationSchedule schedule = medication.getMedicationSchedules().get(0);
        if (!StringUtils.isBlank(schedule.getStartsOn())) {
            // The stored date string is turned into display text here, and saveButtonClick turns
            // the field text back with DateConversion.convertToDBDate.
            String dateStr = DateConversion.getFormattedDateAsString(schedule.getStartsOn(),
                    "EEE, MMMM d, yyyy");
            startDate.setText(dateStr);
        }
        if (!StringUtils.isBlank(schedule.getStopsOn())) {
            String dateStr = DateConversion.getFormattedDateAsString(schedule.getStopsOn(),
                    "EEE, MMM d, yyyy");
            endDate.setText(dateStr);
        }

        pillName.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard only for Done with a non-blank name. Returning false leaves
                // the editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                        StringUtils.isNotBlank(pillName.getText().toString())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pillName.getWindowToken(),0);
                }
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        MedicationSchedule schedule = medication.getMedicationSchedules().get(0);
        // Rebuilt on every resume. onActivityResult runs before onResume, so reasons changed on
        // the child screen appear here.
        reasonForTaking = "";
        if (schedule.getReasonsForTaking() != null) {
            String[] reasons = schedule.getReasonsForTaking();
            // Joins the reasons with ", " except after the last one: {"Pain", "Fever"} gives
            // "Pain, Fever". An empty array leaves the text "", which takes the default label.
            for (int i = 0; i < reasons.length; i++) {
                if (i == reasons.length - 1) {
                    reasonForTaking = reasonForTaking + reasons[i];
                } else {
                    reasonForTaking = reasonForTaking + reasons[i] + ", ";
                }
            }

        }

        if (StringUtils.isBlank(reasonForTaking)) {
            reasonForTakingButton.setText("Reason For Taking");
        } else {
            reasonForTaking = getString(R.string.reason_for_taking) + ":\n" + reasonForTaking;
            reasonForTakingButton.setText(reasonForTaking);
        }



    }

    /**
     * The location and weather updates delivered through LocationActivity are ignored on this
     * screen.
     */
    @Override
    protected void updateLocation(UserLocation userLocation) {
        // do nothing
    }

    @Override
    protected void updateWeather(Weather weather) {
        // do nothing
    }

    @OnClick(R.id.save_button)
    public void saveButtonClick() {
        Log.i(TAG, "Save Button Clicked");

        String dbStartDate = startDate.getText().toString();
        String dbStopDate = endDate.getText().toString();

        // Becomes true when either date field has text or the name changes to a non-blank value.
        // If it stays false, nothing is sent and the screen just closes.
        boolean shouldLeaveActivity = false;

        // Any non-blank date counts as an edit, even one equal to the stored value, so a prefilled
        // date always leads to a save.
        if (!StringUtils.isBlank(dbStartDate)) {
            dbStartDate = DateConversion.convertToDBDate(dbStartDate);
            shouldLeaveActivity = true;

            medication.getMedicationSchedules().get(0).setStartsOn(dbStartDate);
        }

        if (!StringUtils.isBlank(dbStopDate)) {
            dbStopDate = DateConversion.convertToDBDate(dbStopDate);
            shouldLeaveActivity = true;

            medication.getMedicationSchedules().get(0).setStopsOn(dbStopDate);
        }

        // TextUtils.equals compares characters, so an untouched Editable matches the original
        // String. A blank new name only shows a toast and keeps the old name, but the save still
        // goes ahead if a date was filled in.
        if (!TextUtils.equals(originalPillName, pillName.getText())) {
            String tempPillName = pillName.getText().toString();
            if (StringUtils.isBlank(tempPillName)) {
                Toast.makeText(this, getString(R.string.pill_name_cannnot_be_empty), Toast.LENGTH_LONG).show();
            } else {
                medication.setName(tempPillName);
                shouldLeaveActivity = true;
            }
        }

        if (!shouldLeaveActivity) {
            finish();
            return;
        }

        // show progressBar
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        // Two requests go out, one for the Med and one for its first schedule, while the form is
        // hidden behind the progress bar. Only the schedule callback calls finish.
        HTTPService.UpdateMedication(this, userProfile, medication);
        HTTPService.UpdateMedSchedule(this, userProfile, medication.getMedicationSchedules()
                .get(0), new HTTPService.OnMedUpdatedListener() {
            @Override
            public void medUpdated() {
                finish();
            }
        });


    }

    @OnClick(R.id.close)
    public void close() {
        finish();
    }

    @OnClick(R.id.schedule_button)
    public void scheduleButtonClick() {
        Intent intent = new Intent(this, DosageActivity.class);
        intent.putExtra("medication", medication);
        // All three child screens use request code 1. onActivityResult does not check the code and
        // accepts any RESULT_OK.
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.reason_for_taking_button)
    public void reasonForTakingButtonClick() {
        Intent intent = new Intent(this, ReasonsForTakingActivity.class);
        intent.putExtra("Medication", medication);
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.form_color_button)
    public void appearanceButtonClick() {
       Intent intent = new Intent(this, MedAppearanceEditActivity.class);
        intent.putExtra("Medication", medication);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On any other result code the current medication is kept. On RESULT_OK,
        // getSerializableExtra returns null if data lacks "Medication", and that null then
        // replaces the field.
        if (RESULT_OK == resultCode) {
            medication = (Med) data.getSerializableExtra("Medication");
            Log.d("Dose", "Med Updated");
        }
    }
}
