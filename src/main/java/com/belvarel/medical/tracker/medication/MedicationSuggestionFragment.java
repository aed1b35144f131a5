package com.belvarel.medical.tracker.medication;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.common.ui.widget.TextView;
import com.belvarel.db.DaoMaster;
import com.belvarel.db.DaoSession;
import com.belvarel.db.Med;
import com.belvarel.db.MedDao;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.medication.enums.PillColor;
import com.belvarel.medical.tracker.medication.enums.PillShape;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lets the user search medication suggestions and add, swipe-delete and undo entries in their
 * current medication list. The same list view switches between the suggestion adapter and the
 * current-meds adapter.
 */
public class MedicationSuggestionFragment extends AxialBaseFragment {
    private static final String TAG = "MedSuggestionFrag";
    @InjectView(R.id.edit_text) EditText editText;
    @InjectView(R.id.list_view) EnhancedListView listView;
    @InjectView(R.id.title) TextView titleText;
    private CurrentMedicationAdapter currentMedicationAdapter;
    private ArrayList<Med> medList;
    private ArrayList<Med> currentMedList;
    private MedDao medDao;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private MedicationSuggestionActivity mActivity;
    private MedicationAdapter medicationAdapter;
    @Inject Bus mBus;
    @Inject UserProfile mUserProfile;

    public static MedicationSuggestionFragment newInstance() {
        MedicationSuggestionFragment fragment = new MedicationSuggestionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MedicationSuggestionFragment() {}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MedicationSuggestionActivity or this cast throws. onCreate runs
        // before onCreateView, so mActivity is set before the database helper and adapters use it.
        mActivity = (MedicationSuggestionActivity) getActivity();
    }

    @Override public void onResume() {
        /* Clear all old data from current med list adapter
         * Should only be one if coming from med suggestion activity
         */
        super.onResume();
        // The adapter is created in onCreateView, which the fragment lifecycle runs before
        // onResume, so it is not null here.
        currentMedicationAdapter.clear();
        //Clear the list to populate with a clean list
        initList();
        // On first display this is the second GetUserMeds request, after the one at the end of
        // onCreateView. The callback clears before adding, so the two responses do not duplicate
        // rows.
        populateCurrentMedSchedule();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_med_suggestion, container, false);
        ButterKnife.inject(this, rootView);
        titleText.setText(getString(R.string.card_medication));
        //Setting Up Greendao Database
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mActivity, "meds-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        medDao = daoSession.getMedDao();
        medList = new ArrayList<Med>();
        currentMedList = new ArrayList<Med>();
        medicationAdapter = new MedicationAdapter(mActivity, medList);
        currentMedicationAdapter = new CurrentMedicationAdapter(mActivity, currentMedList);
        listView.setAdapter(medicationAdapter);
        populateCurrentMedSchedule();
        //Returns Med Suggestions based on input. Adds to array lists for adapter to display
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // This fires on every change, including editText.setText("") in the click handler.
            // That call clears the suggestions and, through medSuggestion(""), shows the current
            // list again.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String med = editText.getText().toString();
                initList();
                medSuggestion(med);
            }

            @Override public void afterTextChanged(Editable s) {}
        });
        //Used when clicking on a list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the search is empty the list shows the current meds, and a tap adds nothing.
                if (listView.getAdapter() == currentMedicationAdapter) {
                    return;
                }
                Med med = medicationAdapter.getItem(position);
                //New Med
                if (position == 0) {
                    med.setStrength("");
                }
                // The item must be read before setText("") below, because the text watcher then
                // clears medicationAdapter.
                HTTPService.PostNewMed(mActivity, mUserProfile, medicationAdapter.getItem(position), new HTTPService.OnPostMedListener() {
                    @Override public void medicationPosted(Med medication) {
                        currentMedicationAdapter.clear();
                        populateCurrentMedSchedule();
                    }
                });
                editText.setText("");
                // The med appears locally at once. When the post succeeds, the list is cleared and
                // reloaded from the backend.
                currentMedicationAdapter.add(med);
                listView.setAdapter(currentMedicationAdapter);
            }
        });
        /** Delete and Undo Functionality **/
        //Deletes only from backend, because app only holds the list temporarily (only exit on this activity).
        //Note, that main med functionality occurs on the edit activity, because that is where data is
        //persisted and worked with.
        setUpDelete();
        return rootView;
    }

    @Override public void onDestroyView() {
        // A recreated screen still gets a search's answer, which writes through this db.
        if (getActivity().isFinishing()) {
            db.close();
        }
        super.onDestroyView();
    }

    /**
     * Populates the list with Current Meds on Start by searching and appending if
     * response is proper and necessary
     */
    private void populateCurrentMedSchedule() {
        // The current list is shown straight away. Rows arrive later through the callback.
        listView.setAdapter(currentMedicationAdapter);
        HTTPService.GetUserMeds(getActivity(), mUserProfile, new HTTPService.OnMedEntryRequestListener() {
            @Override public void addMedication(ArrayList<Med> medications) {
                //If list of entries returned is null or there if nothing, stop
                if (medications == null || medications.size() < 1) {
                    Log.d(TAG, "Returned");
                    return;
                }
                //If meds have been passed back, dump them into the dashboard meds adapter
                initList();
                currentMedicationAdapter.clear();
                currentMedicationAdapter.notifyDataSetChanged();
                for (Med m : medications) {
                    currentMedicationAdapter.add(m);
                    currentMedicationAdapter.notifyDataSetChanged();
                }
                //Enable deleting once it is populated
                listView.enableSwipeToDismiss();
            }
        });
    }

    /*
     * Handles getting medication suggestions from the API or from the
     * Greendao App side
     */
    private void medSuggestion(final String med) {
        // Swipe stays enabled only while currentMedicationAdapter is shown, because the dismiss
        // callback reads positions from that adapter.
        if (TextUtils.isEmpty(med)) {
            listView.setAdapter(currentMedicationAdapter);
            listView.enableSwipeToDismiss();
        } else {
            listView.disableSwipeToDismiss();
            listView.setAdapter(medicationAdapter);
            Med medication = new Med();
            medication.setName(med);
            medication.setStrength("Create New Med");
            medication.setShape(PillShape.CAPSULE.getDisplayName());
            medication.setColor(PillColor.GRAY.getDisplayName());
            medicationAdapter.add(medication);
            medicationAdapter.notifyDataSetChanged();
            //If the medication exists in the greendao database, use existing ones
            List<Med> greenMedList = getAllMedSuggestions(med);
            // Any local prefix match skips the network request. Server results are fetched only
            // for prefixes with no cached rows.
            if (greenMedList.size() > 0) {
                Log.i(TAG, "Getting Meds form Greendao for Med Suggestion");
                medicationAdapter.addAll(greenMedList);
                medicationAdapter.notifyDataSetChanged();
                listView.setAdapter(medicationAdapter);
            }
            else {
                HTTPService.MedSuggestion(mActivity, med, new HTTPService.OnMedEntryRequestListener() {
                    @Override public void addMedication(ArrayList<Med> medications) {
                        //If list of entries returned is null or there if nothing
                        if (med.equals(editText.getText().toString()) && medications != null && medications.size() >= 1) {
                            medicationAdapter.addAll(medications);
                            medicationAdapter.notifyDataSetChanged();
                            //Add new suggestions to the greendao database for future use
                            medDao.insertOrReplaceInTx(medications, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles getting med responses from endpoint and setting up UI to delete. Note that
     * because deletion is only temporary, the undo method is simply deleting from the UI and
     * only discarding will trigger it from the backend
     */
    private void setUpDelete() {
        listView.setShouldSwipeCallback(new EnhancedListView.OnShouldSwipeCallback() {
            @Override public boolean onShouldSwipe(EnhancedListView enhancedListView, int position) {
                if (position >= listView.getAdapter().getCount()) {
                    return false;
                }
                Med item = currentMedicationAdapter.getItem(position);
                return true;
            }
        });
        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override public EnhancedListView.Undoable onDismiss(EnhancedListView listView,
                                                                 int position) {
                // Position is captured so undo puts the med back at the same index.
                final int index = position;
                final Med med = currentMedicationAdapter.getItem(position);
                //Deletes locally immediately
                currentMedicationAdapter.remove(med);
                currentMedicationAdapter.notifyDataSetChanged();
                // With MULTILEVEL_POPUP several deletions can be pending at once. Each one reaches
                // the backend only through its own discard.
                return new EnhancedListView.Undoable() {
                    @Override public void undo() {
                        //If undo is pressed locally add back meds
                        currentMedicationAdapter.insert(med, index);
                        currentMedicationAdapter.notifyDataSetChanged();
                    }

                    @Override public String getTitle() {
                        return "Entry deleted.";
                    }

                    @Override public void discard() {
                        //Call Backend to delete
                        HTTPService.DeleteMedication(getActivity(), mUserProfile, med);
                    }
                };
            }
        });
        listView.enableSwipeToDismiss();
        listView.setUndoStyle(EnhancedListView.UndoStyle.MULTILEVEL_POPUP);
    }

    /**
     * Clears Adapter and disables deleting for populating list view in cohesive way
     */
    private void initList() {
        medicationAdapter.clear();
        medicationAdapter.notifyDataSetChanged();
        listView.disableSwipeToDismiss();
    }

    /**
     * Retrieves Medication Suggestions from GreenDao Database
     */
    private List<Med> getAllMedSuggestions(String medSuggestion) {
        // Prefix match, e.g. "asp" becomes "asp%". SQLite LIKE ignores ASCII case, and a '%' or
        // '_' typed by the user acts as a wildcard.
        return medDao.queryRawCreate("WHERE Name LIKE ?", medSuggestion + "%").list();
    }

    /**
     * Cancel closes the whole host activity, not only this fragment.
     */
    @SuppressWarnings("unused") @OnClick(R.id.cancel_button) public void close () {
        mActivity.finish();
    }
}
