/*
 * Both lists are built on every open, but only the sections that the selection extra or the
 * sign-up flag ask for become visible. save then takes one of three paths. It hands the choices
 * back in the result intent, sends a profile request whose answer decides whether the screen
 * closes, or calls an HTTPService update and closes without waiting.
 */
package com.belvarel.medical.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.services.network.HTTPService;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import javax.inject.Inject;

/**
 * Personalizes the news: the user's conditions (selection 0), goals (1) or patient ID (4), each
 * saved before the screen returns. From sign-up it shows both lists and hands the choices back
 * as the "interests" and "goals" JSON extras instead.
 */
public class PersonalizeNewsActivity extends AxialBaseActivity {

    @Inject
    SharedPersistence mPersistence;

    private ListView mConditions;
    private ListView mGoals;
    private EditText mPid;
    private int mSelection;
    private boolean mFromSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_news);
        // Defaults to 0, the conditions list, when the extra is missing.
        mSelection = getIntent().getIntExtra(Constants.BUNDLE_SELECTION_ID, 0);
        mFromSignup = "signup".equals(getIntent().getStringExtra("from"));

        mConditions = setUpList(R.id.conditions_list, R.array.personalize_conditions);
        mGoals = setUpList(R.id.goals_list, R.array.personalize_goals);
        mPid = (EditText) findViewById(R.id.pid);
        // Filled on every open, even while hidden, so selection 4 shows the stored PID.
        mPid.setText(mPersistence.getPID());
        // Sign-up shows both lists; otherwise 0 shows conditions and 1 goals. Selections such as 2
        // or 3 show no list.
        if (mFromSignup || mSelection == 0) {
            findViewById(R.id.conditions_section).setVisibility(View.VISIBLE);
        }
        if (mFromSignup || mSelection == 1) {
            findViewById(R.id.goals_section).setVisibility(View.VISIBLE);
        }
        // The PID field stays hidden during sign-up, even for selection 4.
        if (!mFromSignup && mSelection == 4) {
            mPid.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private ListView setUpList(int listId, int arrayId) {
        ListView list = (ListView) findViewById(listId);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(arrayId)));
        // Multiple choice mode lets isItemChecked report each row on its own for choices.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return list;
    }

    /** Each entry of the list with whether it is checked, e.g. {"Asthma":true,"Diabetes":false}. */
    private static JsonObject choices(ListView list) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < list.getCount(); i++) {
            // Keys are row labels, so two identical labels collapse into one key, and the later
            // row's state wins.
            json.addProperty(String.valueOf(list.getItemAtPosition(i)), list.isItemChecked(i));
        }
        return json;
    }

    private void save() {
        if (mFromSignup) {
            // Sign-up choices are returned unsaved as JSON text in the result intent.
            setResult(RESULT_OK, new Intent()
                    .putExtra("interests", choices(mConditions).toString())
                    .putExtra("goals", choices(mGoals).toString()));
            finish();
        } else if (mSelection == 4) {
            JsonObject json = new JsonObject();
            json.addProperty("pid", String.valueOf(mPid.getText()));
            // The path puts the user's id inside the oakz_uri format, e.g. user/42/profile.
            Ion.with(this)
                    .load(String.format(getString(R.string.oakz_uri), "user/" + mPersistence.getUserID() + "/profile"))
                    .setJsonObjectBody(json)
                    .as(new TypeToken<UserProfile>() {
                    })
                    .setCallback(new FutureCallback<UserProfile>() {
                        @Override
                        public void onCompleted(Exception e, UserProfile userProfile) {
                            // On failure the screen stays open with a toast, so the user can try
                            // again.
                            if (e != null || userProfile == null) {
                                Toast.makeText(PersonalizeNewsActivity.this,
                                        R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The profile the server returns replaces the stored one before
                            // success is reported.
                            mPersistence.updateProfile(mPersistence.getUserID(), userProfile);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
        } else {
            // Selection 0 sends the condition choices as "condition"; every other selection but 4
            // sends the goal choices as "goal".
            new HTTPService(this, mPersistence).updateInterestsOrGoals(
                    mSelection == 0 ? choices(mConditions) : choices(mGoals),
                    mSelection == 0 ? "condition" : "goal");
            // Finishes without waiting for the update's answer, unlike the PID path.
            setResult(RESULT_OK);
            finish();
        }
    }
}
