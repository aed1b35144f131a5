/*
 * Shows the current user's medications in a list, with an image and text in its place when there
 * are none. onCreate registers on the bus, loads the default user profile and opens the "meds-db"
 * greenDAO database. onCreateView binds views and attaches a ScheduleAdapter over an empty list.
 * Every onResume clears the adapter and asks HTTPService.GetUserMeds for the user's medications,
 * and that callback switches between the list and the empty state. onDestroy closes the database.
 */
package com.belvarel.medical.tracker.medication;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.TextView;
import com.belvarel.db.DaoMaster;
import com.belvarel.db.DaoSession;
import com.belvarel.db.Med;
import com.belvarel.db.MedDao;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.CardFragment;
import com.belvarel.medical.utils.UIWarnings;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

public class MedCardFragment extends CardFragment {
    private static final String TAG = "Main Activity";

    @InjectView(R.id.list_view) ListView listView;
    @InjectView(R.id.add_new_med_button) Button addNewMedButton;
    @InjectView(R.id.empty) ImageView empty;
    @InjectView(R.id.empty_text) TextView descriptionText;

    @Inject SharedPersistence mPersistence;
    @Inject Bus mBus;

    private UserProfile userProfile;
    private ScheduleAdapter scheduleAdapter;
    private ArrayList<Med> medList;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private MedDao medDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the host activity's window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // mBus and mPersistence are read here, so they must already be injected when onCreate
        // runs.
        mBus.register(this);
        userProfile = mPersistence.readDefaultUserProfile();

        final DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(),"meds-db",null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        medDao = daoSession.getMedDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_med_tracker, container, false);

        final Activity activity = getActivity();
        // Without an activity this returns no view before any binding happens.
        if (activity == null || rootView == null) {
            return null;
        }

        ButterKnife.inject(this, rootView);

        UIWarnings.displayWarningOnDeviceEncryptionStatus(activity);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inPurgeable lets the decoded pixels be reclaimed under memory pressure and decoded again
        // when drawn.
        options.inPurgeable = true;
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.tracker_intro_medication, options);
        empty.setImageBitmap(bm);

        medList = new ArrayList<Med>();
        scheduleAdapter = new ScheduleAdapter(getActivity(), medList);

        listView.setAdapter(scheduleAdapter);

        return rootView;
    }

    private void populateCurentMedSchedule() {

        HTTPService.GetUserMeds(getActivity(), userProfile, new HTTPService.OnMedEntryRequestListener() {
            @Override
            public void addMedication(final ArrayList<Med> medications) {
                // An empty reply is treated like null: zero medications shows the intro image and
                // text and hides the list.
                if (medications != null && medications.size() >= 1) {
                    // The description is INVISIBLE and keeps its space, while the image is GONE
                    // and takes none.
                    descriptionText.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);

                    // Clearing first drops rows from an earlier load, so repeated resumes don't
                    // duplicate entries.
                    scheduleAdapter.clear();
                    scheduleAdapter.notifyDataSetChanged();
                    for(Med m : medications) {
                        scheduleAdapter.add(m);
                        scheduleAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d(TAG, "Returned");
                    listView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public ArrayList<String> getTags() {
        // Returns null rather than an empty list, so callers of getTags must handle null.
        return null;
    }

    @OnClick(R.id.add_new_med_button)
    public void medAddClicked() {
        startActivity(new Intent(getActivity(), MedicationSuggestionActivity.class));
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate; no later call may use db, daoSession or medDao.
        db.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are cleared before the request, so old data is not shown while waiting;
        // populateCurentMedSchedule refills them when its listener is called.
        scheduleAdapter.clear();
        scheduleAdapter.notifyDataSetChanged();
        populateCurentMedSchedule();
    }
}
