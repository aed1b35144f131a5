/*
 * Runs the form for one health-event category. It collects a name, a start date that arrives on
 * the bus, an end date, notes and an optional photo. selectImage creates a file in the public DCIM
 * folder and launches the camera. onActivityResult then uploads the photo and blocks saving until
 * an ImageEvent brings back its URL. saveEvent packs the fields into Intent extras. In easy-add
 * mode saveJournalEvent posts the event at once; otherwise the Intent goes back to the caller as
 * result 1. The file URI, start date and document URL survive recreation through saved state, and
 * bus handlers run only while the fragment is resumed.
 */
package com.belvarel.medical.tracker.health_journal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.common.LocationActivity;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.EditText;
import com.belvarel.common.ui.widget.TextView;
import com.belvarel.events.ImageEvent;
import com.belvarel.events.TrackerEvent;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthEvent;
import com.belvarel.medical.models.HealthEventCategory;
import com.belvarel.medical.models.UserLocation;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.utils.UIWarnings;
import com.belvarel.services.mixpanel.MixpanelService;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

public class AddHealthEventFragment extends AxialBaseFragment {

    @InjectView(R.id.title) TextView mTitleView;
    @InjectView(R.id.event_title) TextView mEventTitleView;
    @InjectView(R.id.event_name) EditText mEventNameView;
    @InjectView(R.id.explanation) TextView mExplanationTextView;
    @InjectView(R.id.event_icon) ImageView mEventIconImageView;
    @InjectView(R.id.event_start_date) EditText mEventStartDateView;
    @InjectView(R.id.event_end_date) EditText mEventEndDateView;
    @InjectView(R.id.event_notes) EditText mEventNotesView;
    @InjectView(R.id.save) Button mSaveButton;
    @InjectView(R.id.add_doc) Button mAddDocButton;

    @Inject Bus mBus;
    @Inject MixpanelService mMixpanelService;
    @Inject SharedPersistence mPersistence;

    private int mEventIconID;
    private String mExplanation;
    private String mDisplayName;
    private String mButtonText;
    /**
     * Where the camera writes the photo; set before the camera is launched and read again when its
     * result arrives.
     */
    private Uri mFileUri;
    private String mEventName;
    private Activity mActivity;
    private UserProfile mUserProfile;
    private boolean mHasEndDate;
    private String mDocumentUrl;
    /**
     * Filled only by a TIME_EVENT on the bus, not read from the start-date field; saveEvent
     * refuses to save while it is null.
     */
    private String mStartDate;
    /**
     * Cleared while a captured photo uploads and set again when its ImageEvent arrives; saveEvent
     * does nothing while it is false.
     */
    private boolean mIsSaveable = true;
    private UserLocation mUserLocation;
    private boolean mIsFromEasyAdd = false;

    /**
     * The first seven keys are arguments written by newInstance; FILE_URI, START_DATE and
     * DOCUMENT_URL are saved-state keys written by onSaveInstanceState.
     */
    private static final String NAME = "EVENT_NAME";
    private static final String ICON_ID = "EVENT_ICON_ID";
    private static final String EXPLANATION = "EVENT_EXPLANATION";
    private static final String DISPLAY = "EVENT_DISPLAY_NAME";
    private static final String BUTTON_TEXT = "EVENT_BUTTON_TEXT";
    private static final String HAS_END_DATE = "EVENT_HAS_END_DATE";
    private static final String FROM_EASY = "IS_FROM_EASY_ADD";
    private static final String FILE_URI = "EVENT_FILE_URI";
    private static final String START_DATE = "EVENT_START_DATE";
    private static final String DOCUMENT_URL = "EVENT_DOCUMENT_URL";

    private static final String TAG = AddHealthEventFragment.class.getSimpleName();
    /**
     * Matched in onActivityResult to recognise the camera's reply.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Copies the category's fields into arguments so that a recreated fragment can rebuild the
     * form from its Bundle alone.
     */
    public static AddHealthEventFragment newInstance(HealthEventCategory eventCategory, boolean isFromEasyAdd) {
        AddHealthEventFragment fragment = new AddHealthEventFragment();
        Bundle args = new Bundle();
        args.putString(NAME, eventCategory.name);
        args.putInt(ICON_ID, eventCategory.getOnIconResource());
        args.putString(EXPLANATION, eventCategory.explanation);
        args.putString(DISPLAY, eventCategory.displayName);
        args.putString(BUTTON_TEXT, eventCategory.addDocButtonLabel);
        args.putBoolean(HAS_END_DATE, eventCategory.hasEndDate);
        args.putBoolean(FROM_EASY, isFromEasyAdd);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor; all state
     * comes from the arguments and the saved Bundle.
     */
    public AddHealthEventFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Read once here; saveJournalEvent later posts the event under this profile.
        mUserProfile = mPersistence.readDefaultUserProfile();
        // The camera may outlive this screen: the photo's path, the picked date and the uploaded
        // document come back here.
        if (savedInstanceState != null) {
            mFileUri = savedInstanceState.getParcelable(FILE_URI);
            mStartDate = savedInstanceState.getString(START_DATE);
            mDocumentUrl = savedInstanceState.getString(DOCUMENT_URL);
        }
        if (getArguments() != null) {
            Bundle args = getArguments();
            mEventIconID = args.getInt(ICON_ID);
            mEventName = args.getString(NAME);
            mExplanation = args.getString(EXPLANATION);
            mDisplayName = args.getString(DISPLAY);
            mHasEndDate = args.getBoolean(HAS_END_DATE);
            mIsFromEasyAdd = args.getBoolean(FROM_EASY);
            // A category without a label for the document button falls back to the add_picture
            // string.
            if (args.getString(BUTTON_TEXT) != null) {
                mButtonText = args.getString(BUTTON_TEXT);
            } else {
                mButtonText = getResources().getString(R.string.add_picture);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_health_event, container, false);
        ButterKnife.inject(this, rootView);
        mTitleView.setText(getResources().getString(R.string.card_journal));
        mAddDocButton.setText(mButtonText);
        mEventTitleView.setText(mDisplayName);
        mEventIconImageView.setImageResource(mEventIconID);
        mExplanationTextView.setText(mExplanation);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEvent();
            }
        });

        // The date picker is attached only to the start-date field, and only when the host is a
        // LocationActivity.
        if (mActivity instanceof LocationActivity) {
            ((LocationActivity) mActivity).setUpDatePicker(mEventStartDateView);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FILE_URI, mFileUri);
        outState.putString(START_DATE, mStartDate);
        outState.putString(DOCUMENT_URL, mDocumentUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is not resumed it is unregistered, so TIME_EVENT and ImageEvent posts
        // made then do not reach the handlers below.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Subscribe
    public void getStartDate(TrackerEvent trackerEvent) {
        // Other tracker event types leave the start date unchanged; the time is stored as the
        // string it arrives as.
        if (trackerEvent.type == TrackerEvent.EventType.TIME_EVENT) {
            mStartDate = trackerEvent.time;
        }
    }

    public void saveEvent() {
        // While an upload is running, a tap on Save is ignored without any message.
        if (mIsSaveable) {
            // The name is checked before the date, so an empty name and a missing date produce
            // only the name toast.
            if (mEventNameView.getText().toString() == null || mEventNameView.getText().toString().length() == 0) {
                Toast.makeText(mActivity, "Event name must be filled in.", Toast.LENGTH_LONG).show();
            } else if (mStartDate == null) {
                Toast.makeText(mActivity, "Event date must be filled in.", Toast.LENGTH_LONG).show();
            } else {
                // The host is cast to LocationActivity without a check, so saving needs that host
                // type. The extras use the keys that saveJournalEvent and
                // HealthJournalCardFragment.onActivityResult read back.
                Intent intent = new Intent(getActivity(), HealthJournalCardFragment.class)
                        .putExtra("created_at", ((LocationActivity) mActivity).getCreatedAt())
                        .putExtra("category", mEventName)
                        .putExtra("category_display_name", mDisplayName)
                        .putExtra("name", mEventNameView.getText().toString())
                        .putExtra("start_date", mStartDate);
                // The extra is added whenever getText is non-null, so an empty field still sends
                // an extra.
                if (mEventEndDateView.getText() != null) {
                    intent.putExtra("end_date", mEventEndDateView.getText().toString());
                }

                if (mEventNotesView.getText() != null) {
                    intent.putExtra("notes", mEventNotesView.getText().toString());
                }

                if (mDocumentUrl != null) {
                    intent.putExtra("document_url", mDocumentUrl);
                }

                // Location extras are added only when mUserLocation is set; the readers rebuild a
                // location only if "country" is present.
                if (mUserLocation != null) {
                    intent.putExtra("latitude", mUserLocation.getLat())
                            .putExtra("longitude", mUserLocation.getLng())
                            .putExtra("city", mUserLocation.getName())
                            .putExtra("state", mUserLocation.getState())
                            .putExtra("country", mUserLocation.getCountry());
                }

                // Easy-add posts here. Otherwise result code 1 equals EVENT_ADD in
                // HealthJournalCardFragment, which posts the event. Both paths close the activity.
                if (mIsFromEasyAdd) {
                    saveJournalEvent(intent);
                } else {
                    mActivity.setResult(1, intent);
                }
                mActivity.finish();
            }
        }
    }

    @SuppressLint("InlinedApi")
    @OnClick(R.id.add_doc)
    public void selectImage() {
        // Stored in a field because the camera writes to EXTRA_OUTPUT; onActivityResult reads the
        // path from mFileUri, not from the returned Intent.
        mFileUri = getOutputMediaFileUri();
        if (mFileUri == null) {
            Toast.makeText(mActivity, "Pictures cannot be saved on this device.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri); // set the image file name
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @OnClick(R.id.close)
    public void close() {
        mActivity.finish();
    }

    /**
     * Returns null when the media folder cannot be created.
     */
    private static Uri getOutputMediaFileUri() {
        File file = getOutputMediaFile();
        return file == null ? null : Uri.fromFile(file);
    }

    @Subscribe
    public void getImageUrl(ImageEvent imageEvent) {
        Log.d("IMAGE_URL", imageEvent.imageUrl);
        // Re-enables saving and records the URL that saveEvent sends as "document_url".
        mIsSaveable = true;
        mDocumentUrl = imageEvent.imageUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String imageUri = mFileUri.getPath();
                Log.v(TAG, "Image saved at: " + imageUri);

                try {
                    // Blocks saving before the upload starts; only a later ImageEvent lifts the
                    // block.
                    mIsSaveable = false;

                    HTTPService.uploadImage(mActivity, mFileUri, mBus);

                } catch(OutOfMemoryError e) {
                    // On OutOfMemoryError a memory warning is shown and super.onActivityResult is
                    // skipped.
                    Log.e(TAG, "Capture Image Result too big", e);
                    UIWarnings.displayGeneralMemoryWarning(mActivity);
                    return;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Create a File for saving an image or video
     */
    @SuppressLint("SimpleDateFormat")
    private static File getOutputMediaFile(){

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), Constants.APP_ID);

        // create a directory
        if (! mediaStorageDir.exists()){
            // A failed mkdirs returns null, which selectImage reports with a toast.
            if (! mediaStorageDir.mkdirs()){
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name uses the pattern yyyyMMdd_HHmmss, so two captures within the same second get
        // the same file name.
        return new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");
    }

    /**
     * Rebuilds the HealthEvent from the extras saveEvent just wrote, using the same mapping as
     * HealthJournalCardFragment.onActivityResult. createdAt takes the start date, not the
     * "created_at" extra.
     */
    private void saveJournalEvent(Intent data) {
        HealthEvent healthEvent = new HealthEvent(
                data.getStringExtra("category"),
                data.getStringExtra("name"),
                data.getStringExtra("start_date"));
        healthEvent.categoryDisplayName = data.getStringExtra("category_display_name");
        healthEvent.docUrl = data.getStringExtra("document_url");
        healthEvent.setCreatedAt(data.getStringExtra("start_date"));
        if (data.hasExtra("notes")) {
            healthEvent.notes = data.getStringExtra("notes");
        }

        if (data.hasExtra("end_date")) {
            healthEvent.endDate = data.getStringExtra("end_date");
        }

        // A location is attached only when "country" is present; a missing latitude or longitude
        // falls back to 100.0.
        if (data.getStringExtra("country") != null) {
            UserLocation location = new UserLocation();
            location.setLat(data.getDoubleExtra("latitude", 100.0));
            location.setLng(data.getDoubleExtra("longitude", 100.0));
            location.setCountry(data.getStringExtra("country"));
            location.setName(data.getStringExtra("city"));
            location.setState(data.getStringExtra("state"));
            healthEvent.setLocation(location);
        }

        // Posts with the profile read in onCreate, passing the bus along with it.
        HTTPService.postHealthEvent(mActivity, mUserProfile, healthEvent, mBus);
    }
}
