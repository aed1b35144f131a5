/*
 * Hosts a MedicationSuggestionFragment in fragment_container. onCreate sets the window and layout,
 * then adds the fragment in an animated transaction that goes on the back stack under
 * "MedSuggestion". Pressing back pops that entry and ends the activity.
 */
package com.belvarel.medical.tracker.medication;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Window;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.medical.R;

public class MedicationSuggestionActivity extends AxialBaseActivity {

    private static final String TAG = "MedSuggestion";

    private MedCardFragment medCardFragment;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_med_suggestion);
        overridePendingTransition(R.anim.right_trans_in, R.anim.left_trans_out);

        mFragmentManager = getFragmentManager();

        startMedSuggestion();
    }

    private void startMedSuggestion() {
        // The back-stack name "MedSuggestion" must match the name onBackPressed pops.
        MedicationSuggestionFragment fragment = MedicationSuggestionFragment.newInstance();
        mFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                .addToBackStack("MedSuggestion")
                .add(R.id.fragment_container, fragment, "MED_SUGGESTION")
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // POP_BACK_STACK_INCLUSIVE also removes the named entry itself, and finish then closes the
        // activity whatever super.onBackPressed did.
        mFragmentManager.popBackStack("MedSuggestion", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        finish();
    }
}
