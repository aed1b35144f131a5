/*
 * Provides an appointment request form. It fetches practices into the hospital spinner, fills the
 * physician and specialty spinners when a practice is chosen, and posts the form fields to the
 * server. onCreate binds the views, builds adapters over the shared lists mPhysicians and
 * mSpecialties, and starts the practices request through Ion. OnHospitalSelected refills the
 * physicians and runs PhysicianSpecialtyTask to fill the specialties. A touch on the date or time
 * field opens a picker, and a touch on the button validates the fields and submits. During a
 * submission, the headers callback and the completion callback share mError.
 */
package com.belvarel.medical.contactus;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.common.deprecated.BaseActivity;
import com.belvarel.common.ui.DatePickerManager;
import com.belvarel.common.ui.TimePickerManager;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.Practice;
import com.belvarel.medical.physician.PhysicianSpecialtyTask;
import com.belvarel.medical.physician.PhysicianSummary;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.libcore.RawHeaders;
import com.koushikdutta.ion.HeadersCallback;
import com.koushikdutta.ion.Ion;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppointmentActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener {

    private EditText mEditName;
    private EditText mEditAddress;
    private EditText mEditPhone;
    private EditText mEditEmail;
    private EditText mEditDate;
    private EditText mEditTime;
    private Spinner mSpinnerHospital;
    private Spinner mSpinnerSpecialty;
    private Spinner mSpinnerPhysician;
    /**
     * Replaced wholesale by the fetched list, which then backs a new hospital spinner adapter.
     */
    private ArrayList<Practice> mPractices;
    /**
     * The physician adapter wraps this same instance, so it is cleared and refilled in place, then
     * notified; mSpecialties is handled the same way.
     */
    private List<PhysicianSummary> mPhysicians;
    private ArrayAdapter<PhysicianSummary> mPhysicianArrayAdapter;
    private ArrayList<String> mSpecialties;
    private ArrayAdapter<String> mSpecialtyArrayAdapter;

    /**
     * Set by the headers callback when the status is above 299 and read by the completion
     * callback. It is reset before each submission.
     */
    private String mError;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment);
        setTitle(R.string.request_an_appointment);

        mPractices = new ArrayList<>();
        mPhysicians = new ArrayList<>();

        mSpecialties = new ArrayList<>();

        mEditName = (EditText) findViewById(R.id.editName);
        mEditAddress = (EditText) findViewById(R.id.editAddress);
        mSpinnerHospital = (Spinner) findViewById(R.id.spinnerHospital);
        mSpinnerSpecialty = (Spinner) findViewById(R.id.spinnerSpecialty);
        mSpinnerPhysician = (Spinner) findViewById(R.id.spinnerPhysician);
        mEditDate = (EditText) findViewById(R.id.editDate);
        mEditTime = (EditText) findViewById(R.id.editTime);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mEditEmail = (EditText) findViewById(R.id.editEmail);

        // For each row whose physician has an image_url, the image is loaded asynchronously and
        // set as the left compound drawable of the row. This assumes the home_list row is a
        // TextView, because of the cast. The image is fetched again every time getView runs for
        // that row, and a failed load shows the general network warning.
        mPhysicianArrayAdapter = new ArrayAdapter<PhysicianSummary>(this, R.layout.home_list, mPhysicians) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                PhysicianSummary item = mPhysicians.get(position);
                String imageUrl = item.image_url;

                // A null or empty URL, for example "" with length 0, returns the plain text row.
                if (view != null && imageUrl != null && imageUrl.length() >= 1) {
                    final TextView textViewForImage = (TextView) view;

                    Ion.with(AppointmentActivity.this)
                            .load(imageUrl)
                            .asInputStream()
                            .setCallback(new FutureCallback<InputStream>() {
                                @Override
                                public void onCompleted(Exception e, InputStream result) {
                                    if (e != null) {
                                        UIWarnings.displayGeneralNetworkWarning(AppointmentActivity.this);
                                        e.printStackTrace();
                                    } else {
                                        Drawable drawable = Drawable.createFromStream(result, "physician_image");
                                        textViewForImage.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    }
                                }
                            });

                    return textViewForImage;
                } else {
                    return view;
                }
            }
        };

        // Specialty strings are shown as they are.
        mSpecialtyArrayAdapter = new ArrayAdapter<>(this, R.layout.home_list, mSpecialties);

        mSpinnerPhysician.setAdapter(mPhysicianArrayAdapter);
        mSpinnerSpecialty.setAdapter(mSpecialtyArrayAdapter);

        // Only the hospital spinner gets a selection listener, so choosing a practice drives the
        // other two spinners.
        mSpinnerHospital.setOnItemSelectedListener(new OnHospitalSelected());

        Button btn = (Button) findViewById(R.id.button);

        FutureCallback<ArrayList<Practice>> hospitalsFuture = new FutureCallback<ArrayList<Practice>>() {
            @Override
            public void onCompleted(Exception e, ArrayList<Practice> result) {
                // When the fetch fails, the hospital spinner keeps no adapter, so no practice can
                // be selected and the physician and specialty spinners stay empty.
                if (e != null) {
                    Toast.makeText(AppointmentActivity.this, R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } else {
                    mPractices = result;
                    // ArrayAdapter shows each Practice through its toString.
                    ArrayAdapter<Practice> arrayAdapter = new ArrayAdapter<>(AppointmentActivity.this, R.layout.home_list, mPractices);
                    mSpinnerHospital.setAdapter(arrayAdapter);
                }
            }
        };

        // The same format resource, given APP_ID and a resource name, builds both this URI and the
        // "appointments" URI used to submit.
        String practiceUri = String.format(getString(R.string.hospital_uri_format), Constants.APP_ID, "practices");

        // The anonymous TypeToken subclass keeps the generic type, so Gson can parse a JSON array
        // into ArrayList<Practice>.
        Ion.with(AppointmentActivity.this, practiceUri)
                .as(new TypeToken<ArrayList<Practice>>() {
                })
                .setCallback(hospitalsFuture);

        // All three views share onTouch below, where the view id decides the action.
        mEditTime.setOnTouchListener(this);
        mEditDate.setOnTouchListener(this);
        btn.setOnTouchListener(this);

        // The date picker opens as soon as the form appears.
        showDatePicker();

        mEditName.requestFocus();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN is acted on, and returning true consumes it. Any other action, or a
        // view not listed, returns false so default handling goes on. Each press of the button
        // therefore submits once, on touch down.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                switch (v.getId()) {
                    case R.id.editDate:
                        showDatePicker();
                        break;

                    case R.id.editTime:
                        showTimePicker();
                        break;

                    case R.id.button:
                        submitAppointment();
                        break;

                    default:
                        return false;
                }

                return true;
        }

        return false;
    }

    private boolean isTextViewEmpty(TextView tv) {
        // True only for a non-null view whose text is non-null and has length 0.
        return tv != null  && tv.getText() != null && tv.getText().length() < 1;
    }

    /**
     * Check to make sure a text view is not empty.
     * Fail if the text view is empty and makes the background the color of 0x66c03333 for warning.
     */
    private boolean validateTextView(TextView tv) {
        // The failure toast puts the field's hint into the format string's placeholder, so the
        // message names the missing field.
        if (isTextViewEmpty(tv)) {
            tv.setBackgroundColor(0x66c03333);
            Toast.makeText(
                    AppointmentActivity.this,
                    String.format(getString(R.string.please_provide_your_placeholder), tv.getHint()),
                    Toast.LENGTH_LONG)
                    .show();
            return false;
        } else {
            // A field flagged earlier and now filled loses its warning colour here.
            tv.setBackgroundColor(0xffffff);
            return true;
        }
    }

    private void submitAppointment() {
        Object mSpinnerPhysicianSelectedItem = mSpinnerPhysician.getSelectedItem();
        Object mSpinnerHospitalSelectedItem = mSpinnerHospital.getSelectedItem();
        Object mSpinnerSpecialtySelectedItem = mSpinnerSpecialty.getSelectedItem();

        String hospital = "";
        String physician = "";
        String specialty = "";

        // An empty spinner has no selection, so that value stays "" in the request.
        if (mSpinnerHospitalSelectedItem != null) hospital = mSpinnerHospitalSelectedItem.toString();
        if (mSpinnerPhysicianSelectedItem != null) physician = mSpinnerPhysicianSelectedItem.toString();
        if (mSpinnerSpecialtySelectedItem != null) specialty = mSpinnerSpecialtySelectedItem.toString();

        // The && chain stops at the first empty field in the order name, address, date, email,
        // phone, time, so only that field is flagged and only one toast appears.
        if (validateTextView(mEditName) &&
                validateTextView(mEditAddress) &&
                validateTextView(mEditDate) &&
                validateTextView(mEditEmail) &&
                validateTextView(mEditPhone) &&
                validateTextView(mEditTime)) {

            String postParams = String.format("Name: %s. Address: %s. Hospital: %s. PhysicianSummary: %s. Date: %s. Time: %s.",
                    mEditName.getText(),
                    mEditAddress.getText(),
                    hospital,
                    physician,
                    mEditDate.getText(),
                    mEditTime.getText());

            FutureCallback<InputStream> callback = new FutureCallback<InputStream>() {
                @Override
                public void onCompleted(Exception e, InputStream stream) {
                    // A response with an error status can complete without an exception, so
                    // success also needs mError to be null.
                    if (e == null && mError == null) {
                        new AccentAlertDialog.Builder(AppointmentActivity.this)
                                .setMessage(R.string.appointment_submit_success)
                                .setTitle(R.string.request_an_appointment)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Dismissing and then finishing closes the form once the
                                        // user confirms the success message.
                                        AppointmentActivity.this.finish();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(
                                AppointmentActivity.this,
                                getString(R.string.appointment_submit_failure),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            };

            // Reset before the request, so a failure on an earlier submission does not mark this
            // one as failed.
            mError = null;
            String appointmentUri = String.format(getString(R.string.hospital_uri_format), Constants.APP_ID, "appointments");

            Ion.with(AppointmentActivity.this, appointmentUri)
                    .onHeaders(new HeadersCallback() {
                        @Override
                        public void onHeaders(RawHeaders headers) {
                            // Any status above 299, such as 404 or 500, records the server's
                            // message; all 2xx codes pass.
                            if (headers.getResponseCode() > 299) {
                                mError = headers.getResponseMessage();
                            }
                        }
                    })
                    .setBodyParameter("service", String.valueOf(mEditName.getText()))
                    .setBodyParameter("address", String.valueOf(mEditAddress.getText()))
                    .setBodyParameter("phone", String.valueOf(mEditPhone.getText()))
                    .setBodyParameter("email", String.valueOf(mEditEmail.getText()))
                    .setBodyParameter("hospital", hospital)
                    .setBodyParameter("physician", physician)
                    .setBodyParameter("specialty", specialty)
                    .setBodyParameter("preferred_date", String.valueOf(mEditDate.getText()))
                    .setBodyParameter("preferred_time", String.valueOf(mEditTime.getText()))
                    .asInputStream()
                    .setCallback(callback);
        }
    }

    private void showDatePicker() {
        // A new picker manager bound to mEditDate is built for each call; showTimePicker does the
        // same for mEditTime.
        new DatePickerManager(mEditDate).show(this);
    }

    private void showTimePicker() {
        new TimePickerManager(mEditTime).show(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long itemId) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    class OnHospitalSelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner's adapter holds Practice objects, so the cast matches what the hospitals
            // callback installed.
            Practice practice = (Practice) parent.getItemAtPosition(position);
            if (mPractices != null && practice != null) {
                // Cleared and refilled in place, so mPhysicianArrayAdapter sees the new practice's
                // physicians after the notify.
                mPhysicians.clear();
                mPhysicians.addAll(practice.getPhysicianList());
                mPhysicianArrayAdapter.notifyDataSetChanged();

                // AsyncTask must be started from the UI thread, and this runnable runs the start
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new PhysicianSpecialtyTask() {
                            @Override
                            protected void onPostExecute(String[] results) {
                                mSpecialties.clear();
                                Collections.addAll(mSpecialties, results);
                                mSpecialtyArrayAdapter.notifyDataSetChanged();
                                super.onPostExecute(results);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPhysicians);
                    }
                });
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // With no hospital selected, the specialty spinner is emptied.
            mSpecialties.clear();
            mSpecialtyArrayAdapter.notifyDataSetChanged();

        }
    }

    class OnSpecialtySelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String specialty = (String) parent.getItemAtPosition(position);
            if (specialty != null) {
                mPhysicians.clear();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            mPhysicians.clear();
            mPhysicianArrayAdapter.notifyDataSetChanged();

        }
    }

}
