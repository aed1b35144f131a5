/*
 * Lets the user pick reasons for taking a medication and saves them to the first schedule of that
 * medication. onCreate reads the Med from the "Medication" extra and loads the tag picker with the
 * default tags from resources plus any reasons already stored. Saving copies the picked tags back
 * into the schedule and sends it with HTTPService.UpdateMedSchedule. The updated Med is returned
 * with RESULT_OK only from the update callback. Cancel and back both return RESULT_CANCELED with
 * an empty intent.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.common.ui.TagPickerView;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.db.Med;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.services.network.HTTPService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class ReasonsForTakingActivity extends AxialBaseActivity {

    private static final String TAG = "ReasonForTaking";

    private Med med;
    /**
     * Holds only the default tags offered in the picker, which setUpTagPickers fills once.
     */
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * As a set it drops duplicate stored reasons before they are handed to the picker, and it does
     * not keep their order.
     */
    private Set<String> reasonTags = new HashSet<>();
    @Inject UserProfile userProfile;
    @InjectView(R.id.save_button) Button saveButton;
    @InjectView(R.id.med_tag_picker) TagPickerView tagPickerView;
    @InjectView(R.id.title) TextView titleView;

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reason_for_taking);
        ButterKnife.inject(this);
        titleView.setText(getString(R.string.card_medication));

        // setUpTagPickers dereferences this Med and its first schedule, so the caller must send a
        // Med with at least one schedule.
        med = (Med) getIntent().getSerializableExtra("Medication");
        setUpTagPickers();
    }

    private void setUpTagPickers() {
        ArrayList<String> defaultTags = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.medication_default_tags)));
        tags.addAll(defaultTags);

        tagPickerView.setAvailableTags(tags);
        tagPickerView.setAdapterResource(R.layout.available_tag);

        // Only the first schedule is read. With a null reasons array the picker starts with no
        // tags selected.
        if (med.getMedicationSchedules().get(0).getReasonsForTaking() != null) {
            ArrayList<String> reasonArray = new ArrayList<>(Arrays.asList(med.getMedicationSchedules().get(0).getReasonsForTaking()));
            reasonTags.addAll(reasonArray);
            tagPickerView.addTags(reasonTags);
        }
    }

    @SuppressWarnings("unused") @OnClick(R.id.cancel_button) public void close() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Handles Getting all the tags picked on screen and field
     */
    private void saveTagResults() {
        //Hides Keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tagPickerView.getWindowToken(), 0);
        // This local hides the field of the same name and holds what the user picked at save time.
        ArrayList<String> reasonTags = tagPickerView.getRelatedTags();
        String[] reasonTagsArray = new String[reasonTags.size()];
        reasonTags.toArray(reasonTagsArray);
        // The Med is changed before the request is sent, so the returned Med carries the new
        // reasons.
        med.getMedicationSchedules().get(0).setReasonsForTaking(reasonTagsArray);
        HTTPService.UpdateMedSchedule(this, userProfile, med.getMedicationSchedules().get(0), new HTTPService.OnMedUpdatedListener() {
            @Override public void medUpdated() {
                Intent intent = new Intent();
                intent.putExtra("Medication", med);
                // The result is set only after the update reports success, so the caller gets the
                // new reasons only when the server has them.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.save_button) public void saveButtonClick() {
        saveTagResults();
    }

    /**
     * Back gives the same cancelled result as the cancel button, and the caller keeps its own copy
     * of the Med.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
