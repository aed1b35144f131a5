/*
 * Screen for recording one mood entry: onCreate wires the sliders, exclusive button groups, tag
 * picker and a reusable date/time dialog, while slider listeners copy progress into fields that
 * start at -1. Location and weather arrive later through the updateLocation and updateWeather
 * callbacks that follow initializeLocation. Pressing save runs save(), which checks the required
 * inputs in a fixed order, reports the first one missing with a toast and an analytics event, and
 * otherwise builds a Mood, sends it through MoodStore and closes the screen when the store reports
 * success.
 */
package com.belvarel.medical.tracker.mood;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvarel.common.LocationActivity;
import com.belvarel.common.ui.TagPickerView;
import com.belvarel.common.ui.widget.ExclusiveRadioButton;
import com.belvarel.common.ui.widget.WrappedSeekBar;
import com.belvarel.medical.R;
import com.belvarel.medical.http.MoodStore;
import com.belvarel.medical.http.UserDataStore;
import com.belvarel.medical.models.Mood;
import com.belvarel.medical.models.UserLocation;
import com.belvarel.medical.models.Weather;
import com.belvarel.medical.models.WeatherDescription;
import com.belvarel.medical.models.WeatherTemperature;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.services.mixpanel.MixpanelService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

public class AddMoodActivity extends LocationActivity implements View.OnClickListener {

    private WrappedSeekBar mMoodBar, mAnxietyBar, mEnergyBar;
    private ExclusiveRadioButton mSleepButtons, mExerciseButtons;
    private TagPickerView mTagPicker;
    private TextView mNoteText, mLocationText, mWeatherText;
    private AutoCompleteTextView mTimeStampTextView;
    private String mCreatedAt;
    /**
     * -1 marks a slider the user has not moved; save() will not build a Mood while any of these
     * three is still -1.
     */
    private int mMoodProgress = -1;
    private int mAnxietyProgress = -1;
    private int mEnergyProgress = -1;
    private MoodStore mMoodStore;
    /**
     * Caller-supplied tags go in first during onCreate and the default tags are appended after
     * them; duplicates are not removed.
     */
    private ArrayList<String> mTags = new ArrayList<>();
    /**
     * Last weather reported by updateWeather; stays null until that callback runs, and save passes
     * it along as it is.
     */
    private Weather mWeather;

    @Inject MixpanelService mMixpanelService;
    @Inject SharedPersistence mSharedPersistence;


    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mood_add);

        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ((TextView)this.findViewById(R.id.title)).setText(R.string.mymood);

        this.findViewById(R.id.close).setOnClickListener(this);
        this.findViewById(R.id.save).setOnClickListener(this);


        // Optional extras: a string array under "tags" seeds the tag list; with no extras only the
        // default tags are offered.
        Bundle b = getIntent().getExtras();

        if(b != null) {
            if(b.getStringArray("tags") != null)
                Collections.addAll(mTags, b.getStringArray("tags"));
        }


        this.mTimeStampTextView = (AutoCompleteTextView)findViewById(R.id.datetime);
        // The field starts with getCreatedAt(), and mCreatedAt is read back from the field so the
        // saved value and the shown text match even if the dialog is never opened.
        this.mTimeStampTextView.setText(getCreatedAt());
        this.mCreatedAt = this.mTimeStampTextView.getText().toString();

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.datetime_picker, null);

        // The dialog is built once and reused on every tap of the timestamp field, so its pickers
        // keep whatever was last chosen; Cancel leaves mCreatedAt unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { /* User clicked cancel so don't do anything */ }
        });
        builder.setPositiveButton("Set",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                DatePicker dateField = (DatePicker)layout.findViewById(R.id.date_picker);
                TimePicker timeField = (TimePicker)layout.findViewById(R.id.time_picker);

                TimeZone tz = TimeZone.getDefault();

                // The pattern gives abbreviated weekday and month, day of month, year, then
                // 12-hour time with AM/PM, in the device's default time zone.
                SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy h:mm a");
                df.setTimeZone(tz);

                Log.d("YEAR", dateField.getYear()+"");
                // The deprecated Date constructor takes the year as an offset from 1900 and a
                // zero-based month, which DatePicker.getMonth also returns, so only the year needs
                // adjusting; seconds are left at zero.
                Date date = new Date(dateField.getYear()-1900, dateField.getMonth(), dateField.getDayOfMonth(), timeField.getCurrentHour(), timeField.getCurrentMinute());

                // mCreatedAt holds this formatted text, not a timestamp, and it is what save()
                // stores on the Mood.
                mCreatedAt = df.format(date);
                mTimeStampTextView.setText(mCreatedAt);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setTitle("Date/Time");

        this.mTimeStampTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        this.mLocationText = (TextView)findViewById(R.id.location);
        this.mWeatherText = (TextView)findViewById(R.id.weather);
        this.mMoodBar = (WrappedSeekBar)findViewById(R.id.mood_bar);
        this.mAnxietyBar = (WrappedSeekBar)findViewById(R.id.anxiety_bar);
        this.mSleepButtons = (ExclusiveRadioButton)findViewById(R.id.sleep);
        this.mEnergyBar = (WrappedSeekBar)findViewById(R.id.energy_bar);
        this.mExerciseButtons = (ExclusiveRadioButton)findViewById(R.id.exercise);
        this.mTagPicker = (TagPickerView)findViewById(R.id.tag_picker);

        ArrayList<String> defaultTags = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.mood_default_tags)));

        this.mTags.addAll(defaultTags);

        // The picker receives the combined list; save later reads the chosen tags back from the
        // picker, not from mTags.
        this.mTagPicker.setAvailableTags(this.mTags);
        this.mTagPicker.setAdapterResource(R.layout.available_tag);
        this.mTagPicker.setFocusable(false);
        this.mNoteText = (TextView)findViewById(R.id.notes);
        // Every callback overwrites the -1 sentinel, so a slider counts as answered once it
        // reports any change, including a move to 0.
        this.mMoodBar.setOnWrappedSeekBarChangeListener(new WrappedSeekBar.OnWrappedSeekBarChangeListener() {
            public void onWrappedSeekBarChangeListener(SeekBar seekBar, int progress, boolean fromUser) {
                mMoodProgress = progress;
            }
        });
        this.mAnxietyBar.setOnWrappedSeekBarChangeListener(new WrappedSeekBar.OnWrappedSeekBarChangeListener() {
            public void onWrappedSeekBarChangeListener(SeekBar seekBar, int progress, boolean fromUser) {
                mAnxietyProgress = progress;
            }
        });
        this.mEnergyBar.setOnWrappedSeekBarChangeListener(new WrappedSeekBar.OnWrappedSeekBarChangeListener() {
            public void onWrappedSeekBarChangeListener(SeekBar seekBar, int progress, boolean fromUser) {
                mEnergyProgress = progress;
            }
        });

        // Starts the inherited location lookup; results come back through the updateLocation and
        // updateWeather overrides below.
        initializeLocation();

        // The store is created last, with the current user profile, and is used only by save().
        this.mMoodStore = new MoodStore(this, getUserProfile());
    }

    @Override
    protected void updateLocation(UserLocation location) {
        // Only the label is updated here; the location stored on the Mood comes from the inherited
        // mUserLocation field, not from this argument.
        this.mLocationText.setText(location.getName());
    }

    @Override
    protected void updateWeather(Weather weather) {
        // Weather is kept even when its description or temperature is missing; only the label
        // update needs both.
        this.mWeather = weather;
        WeatherDescription description = weather.getWeatherDescription();
        WeatherTemperature temp = weather.getWeatherTemperature();

        if(description != null && temp != null) {
            // The label reads as the description title, a space, the temperature localized for the
            // user's profile, then a degree sign.
            this.mWeatherText.setText(description.getTitle() + " " + temp.getLocalizedCurrent(this.getUserProfile()) + "\u00B0");
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Flushes the analytics service as the screen is destroyed.
        mMixpanelService.flush();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Close hides the keyboard, using the tag picker's window token, then finishes without
        // saving anything.
        switch(v.getId()) {
            case R.id.close:
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.mTagPicker.getWindowToken(), 0);
                this.finish();
                break;
            case R.id.save:
                this.save();
                break;
        }

    }

    private void save() {
        final Mood m = new Mood();


        // Checks run in a fixed order (happiness, anxiety, sleep, energy, exercise), and only the
        // first missing item is reported, as both an analytics event and a long toast.
        if (mMoodProgress == -1) {

            mMixpanelService.addEvent("Error Presented")
                    .withProperty("Screen Name", "Mood Tracker")
                    .withProperty("Cause", "Missing Information")
                    .withProperty("Details", getString(R.string.mood_happiness_val))
                    .track();

            Toast.makeText(this,getString(R.string.mood_happiness_val),Toast.LENGTH_LONG).show();
        } else if (mAnxietyProgress == -1) {

            mMixpanelService.addEvent("Error Presented")
                    .withProperty("Screen Name", "Mood Tracker")
                    .withProperty("Cause", "Missing Information")
                    .withProperty("Details", getString(R.string.mood_anxiety_val))
                    .track();

            Toast.makeText(this,getString(R.string.mood_anxiety_val),Toast.LENGTH_LONG).show();
        } else if (mSleepButtons.getActive().equals("")) {

            mMixpanelService.addEvent("Error Presented")
                    .withProperty("Screen Name", "Mood Tracker")
                    .withProperty("Cause", "Missing Information")
                    .withProperty("Details", getString(R.string.mood_sleep_val))
                    .track();

            Toast.makeText(this,getString(R.string.mood_sleep_val),Toast.LENGTH_LONG).show();
        } else if (mEnergyProgress == -1) {

            mMixpanelService.addEvent("Error Presented")
                    .withProperty("Screen Name", "Mood Tracker")
                    .withProperty("Cause", "Missing Information")
                    .withProperty("Details", getString(R.string.mood_energy_val))
                    .track();

            Toast.makeText(this,getString(R.string.mood_energy_val),Toast.LENGTH_LONG).show();
        } else if (mExerciseButtons.getActive().equals("")) {

            mMixpanelService.addEvent("Error Presented")
                    .withProperty("Screen Name", "Mood Tracker")
                    .withProperty("Cause", "Missing Information")
                    .withProperty("Details", getString(R.string.mood_exercise_val))
                    .track();

            Toast.makeText(this,getString(R.string.mood_exercise_val),Toast.LENGTH_LONG).show();
        } else {
            // Slider progress is divided by 100 into a fraction, so a progress of 75 is stored as
            // 0.75.
            m.setHappiness(mMoodProgress / 100f);
            m.setAnxiety(mAnxietyProgress / 100f);
            m.setSleep(mSleepButtons.getActive());
            m.setEnergy(mEnergyProgress / 100f);
            m.setExercise(mExerciseButtons.getActive());
            // Tags come from the picker's getRelatedTags, not from mTags, which only supplies what
            // the picker offers.
            m.setTags(mTagPicker.getRelatedTags());
            m.setNotes(mNoteText.getText().toString());

            // Location is set only when the inherited mUserLocation is present, while weather is
            // set even if it is still null.
            if(mUserLocation != null) m.setLocation(mUserLocation);

            m.setWeather(mWeather);
            m.setCreatedAt(mCreatedAt);


            // The event records the same fractions and sleep and exercise values that are stored
            // on the Mood.
            mMixpanelService.addEvent("Data Entered")
                    .withProperty("Happiness Level", m.getHappiness())
                    .withProperty("Anxiety Level", m.getAnxiety())
                    .withProperty("Energy", m.getEnergy())
                    .withProperty("Sleep Duration", m.getSleep())
                    .withProperty("Exercise Duration", m.getExercise())
                    .track();

            // The keyboard is hidden before the store call is made, whatever the call's outcome.
            final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.mTagPicker.getWindowToken(), 0);

            // Only onSuccess is handled here; its toast and finish() are the only path in save()
            // that closes the screen.
            mMoodStore.addMood(m, new UserDataStore.ObjectResponse<Mood>() {
                @Override
                public void onSuccess(Mood responseObject) {
                    Toast.makeText(AddMoodActivity.this, R.string.save, Toast.LENGTH_LONG).show();
                    AddMoodActivity.this.finish();
                }
            });
        }
    }
}
