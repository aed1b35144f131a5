/*
 * Lets the user set how many doses of one medication to take at each fixed time of day, then sends
 * that schedule to the server. onCreate takes the Med from the intent and builds one DailySchedule
 * per entry in Constants.DOSAGE_TIMES, reusing the med's own entries when their time matches in
 * 12-hour form. These are shown through DosageAdapter with a pill drawable built from the med's
 * shape, colour and score. On update, only entries with a positive dose are stored back on the
 * med. Once the server accepts them, today's meds are fetched, local reminders and notifications
 * are rebuilt, and the edited Med is returned.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.db.DaoMaster;
import com.belvarel.db.DaoSession;
import com.belvarel.db.LocalReminder;
import com.belvarel.db.LocalReminderDao;
import com.belvarel.db.Med;
import com.belvarel.medical.Constants;
import com.belvarel.medical.NOTIFICATIONS;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.medication.enums.PillColor;
import com.belvarel.medical.tracker.medication.enums.PillShape;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DosageActivity extends AxialBaseActivity {

    private static final String TAG = "Dosage Acitivity";
    public static final String MEDICATION = "medication";

    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private LocalReminderDao localDao;

    @InjectView(R.id.list_view)
    ListView listView;

    @InjectView(R.id.update_med_schedule)
    Button updateMedSchedule;

    @Inject
    UserProfile userProfile;

    private List<DailySchedule> dailySchedules;
    private MedicationSchedule medicationSchedule;
    private DosageAdapter dosageAdapter;
    /**
     * The fixed slot labels: their order sets the list order, and a stored entry is only found
     * when its converted time equals one of these strings.
     */
    private List<String> dosageTimes = Constants.DOSAGE_TIMES;
    private Med medication;

    private MedPillView medPillView;
    private int resourceId;

    @InjectView(R.id.title)
    TextView titleView;

    @Inject
    Bus mBus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_dosage);

        // Views must be bound before titleView and listView are used below.
        ButterKnife.inject(this);

        // Registering makes updateMedResponse receive String events posted on the bus until
        // onDestroy unregisters.
        mBus.register(this);

        titleView.setText(getString(R.string.card_medication));

        Intent intent = getIntent();

        medication = (Med) intent.getSerializableExtra(MEDICATION);

        // Only the med's first schedule is edited, and updateMedList later replaces the med's
        // whole schedule list with this one.
        medicationSchedule = medication.getMedicationSchedules().get(0);

        dailySchedules = new ArrayList<>();

        checkDailySchedules();

        createMedPillView();

        dosageAdapter = new DosageAdapter(this, 0, dailySchedules, medPillView);

        listView.setAdapter(dosageAdapter);

        // The reminder DAO is opened here, before any update can be clicked, and is used only
        // inside the update callback.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "meds-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        localDao = daoSession.getLocalReminderDao();
    }

    /**
     * Converts each stored 24-hour time to 12-hour form and returns the first entry equal to the
     * given label, after rewriting that entry's time to the label. The rewrite matters because
     * updateMedList later converts every kept entry from 12-hour back to 24-hour form. With no
     * entries or no match, a new entry with dose 0 at that label is returned.
     */
    public DailySchedule getDailyScheduleForTime(String dosageTime) {
        DailySchedule dailySch;

        if(medicationSchedule.getDailySchedule() != null && medicationSchedule.getDailySchedule().size() > 0) {
            for(DailySchedule dailySchedule : medicationSchedule.getDailySchedule()) {
                String time = dailySchedule.getTime();
                time = DateConversion.convert24HourTo12Hour(time);
                if(time.equals(dosageTime)) {
                    dailySchedule.setTime(dosageTime);
                    return dailySchedule;
                }
            }
        }

        dailySch = new DailySchedule();
        dailySch.setDose(0);
        dailySch.setTime(dosageTime);
        return dailySch;
    }

    private void createMedPillView() {
        PillShape pillShape = PillShape.parseFromName(medication.getShape());
        PillColor pillColor = PillColor.parseFromName(medication.getColor());
        pillShape = PillShape.getSecondaryShapeIfExist(pillShape);
        // The drawable takes a count one less than the med's score, so a score of 1 gives 0 and a
        // score of 3 gives 2.
        int scoreCount = medication.getScore() - 1;

        medPillView = new MedPillView(this, pillShape, pillColor, scoreCount);
    }

    private void checkDailySchedules() {
        // One entry is added per dosage time, in the same order, so list positions line up with
        // DOSAGE_TIMES.
        for(int i = 0; i < dosageTimes.size(); i++) {
            String dosageTime = dosageTimes.get(i);

            DailySchedule dailySchedule = getDailyScheduleForTime(dosageTime);

            dailySchedules.add(dailySchedule);
        }
    }

    /**
     * Closing returns RESULT_CANCELED with an empty intent and sends nothing to the server.
     */
    @OnClick(R.id.close)
    public void close() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @OnClick(R.id.update_med_schedule)
    public void updateMedClicked() {
        // The med's schedule is rebuilt before the request, so the request carries only the slots
        // that have a dose.
        updateMedList();
        HTTPService.UpdateMedSchedule(this, userProfile, medicationSchedule, new HTTPService.OnMedUpdatedListener() {
            @Override
            public void medUpdated() {
                HTTPService.GetToday(DosageActivity.this, userProfile, new HTTPService.OnMedEntryRequestListener() {
                    @Override
                    public void addMedication(ArrayList<Med> list) {
                        // An empty list leaves the existing reminders untouched but still returns
                        // the result below.
                        if (!list.isEmpty()) {
                            //get all reminders from local db
                            List<LocalReminder> localReminders = localDao.queryBuilder().list();
                            int size = localReminders.size();

                            //cancel all alarms
                            //delete all reminders from local db
                            if(size > 0) {
                                // Notifications are cancelled from the old rows before the rows
                                // are deleted, since the cancel call is given those rows.
                                NOTIFICATIONS.CancelAllMedNotifs(DosageActivity.this, localReminders);
                                localDao.deleteAll();
                            }

                            //add reminders back into local db
                            for (Med med : list) {
                                LocalReminder reminder = new LocalReminder();
                                reminder.setMessage(med.getDataAsString());
                                reminder.setTitle(med.getName());
                                reminder.setTime24(med.getTime24());
                                // Each reminder gets an id from MathUtils.random(0, 99999999).
                                // insertOrReplace stores it, and the notification is scheduled
                                // from the same reminder object.
                                reminder.setId(Long.valueOf(MathUtils.random(0, 99999999)));
                                localDao.insertOrReplace(reminder);
                                NOTIFICATIONS.ScheduleMedNotif(DosageActivity.this, reminder);
                            }
                        }

                        // The result is set and the screen finishes only here, once the reminders
                        // are rebuilt. The caller gets the edited Med under "Medication".
                        Intent intent = new Intent();
                        intent.putExtra("Medication", medication);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        mBus.unregister(this);
        // A recreated screen still gets the reminders' answer, which writes through this db.
        if (isFinishing()) {
            db.close();
        }
        super.onDestroy();
    }

    @Subscribe
    public void updateMedResponse(String response) {
        Toast.makeText(this, response, Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps only entries with a positive dose and converts their times from the 12-hour labels
     * back to 24-hour form, so zero-dose slots are dropped from the saved schedule. Entries are
     * changed in place, so after this call the matching items in dailySchedules hold 24-hour
     * times.
     */
    private void updateMedList() {
        List<DailySchedule> tempDaily = new ArrayList<>();
        for(DailySchedule dailySchedule : dailySchedules) {
            if(dailySchedule.getDose() > 0) {
                String time = dailySchedule.getTime();
                time = DateConversion.convert12HourTo24Hour(time);
                dailySchedule.setTime(time);
                tempDaily.add(dailySchedule);
            }
        }
        // The med gets a fresh one-item schedule list, so any schedules after the first are
        // dropped.
        medicationSchedule.setDailySchedule(tempDaily);
        List<MedicationSchedule> list = new ArrayList<>();
        list.add(medicationSchedule);
        medication.setMedicationSchedules(list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
