/*
 * Robolectric tests of the appointment request form check its spinners against the hospital data
 * file the test server serves, its refusal of the first empty field, and its POST to /appointments
 * with the confirmation or failure that follows. setUp reads that file's healthapp entry so
 * expected practices, physicians and specialties come from the same data rather than literals,
 * with physicians() resolving a practice's physician ids to their records. open waits until the
 * specialties are filled, and fillAndSubmit expects a date picker to be the latest dialog when it
 * starts, then sets date and time through their pickers, fills the text fields and presses submit.
 */
package com.belvarel.medical.contactus;

import static com.belvarel.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.standin.StandInServer;
import com.belvarel.testing.TestServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    private StandInServer server;
    /** The hospital's entry in the stand-in server's data file. */
    private JsonObject hospital;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        // Read from a path relative to the working directory, the same file the server's data
        // comes from.
        hospital = new JsonParser().parse(new FileReader("stubs/server/hospital.json")).getAsJsonObject()
                .getAsJsonObject("apps").getAsJsonObject("healthapp");
    }

    /** The screen once the practices have come and the first one's specialties are shown. */
    private AppointmentActivity open(Intent intent) {
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        // Specialties are filled only after the practices arrive, so a non-empty specialty list
        // marks the screen as ready.
        waitFor(() -> spinner(screen, R.id.spinnerSpecialty).getAdapter().getCount() > 0);
        return screen;
    }

    private static Spinner spinner(AppointmentActivity screen, int id) {
        return screen.findViewById(id);
    }

    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /** The field of each physician of the data file's practice at that position. */
    private List<String> physicians(int practice, String field) {
        List<String> values = new ArrayList<String>();
        // For each physician id the practice lists, in that order, scans all physicians for a
        // matching id; an id with no match adds nothing.
        for (JsonElement id : hospital.getAsJsonArray("practices").get(practice).getAsJsonObject().getAsJsonArray("physicians")) {
            for (JsonElement physician : hospital.getAsJsonArray("physicians")) {
                // JsonElement equality compares values, so a numeric or string id matches an equal
                // one.
                if (physician.getAsJsonObject().get("id").equals(id)) {
                    values.add(physician.getAsJsonObject().get(field).getAsString());
                }
            }
        }
        return values;
    }

    private static void press(View view) {
        // Sends only a touch-down; the tests rely on the submit button and time field acting on it
        // without an up event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void homeMenuOpensTheFormWhoseHospitalFillsItsPhysiciansAndSpecialties() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ContactUsTest.choose(home, R.id.menu_request_appointment);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), intent.getComponent().getClassName());
        AppointmentActivity screen = open(intent);

        List<String> practices = new ArrayList<String>();
        for (JsonElement practice : hospital.getAsJsonArray("practices")) {
            practices.add(practice.getAsJsonObject().get("name").getAsString());
        }
        Spinner hospitals = spinner(screen, R.id.spinnerHospital);
        Spinner physicians = spinner(screen, R.id.spinnerPhysician);
        Spinner specialties = spinner(screen, R.id.spinnerSpecialty);
        assertEquals(practices, items(hospitals.getAdapter()));
        assertEquals(physicians(0, "name"), items(physicians.getAdapter()));
        // The LinkedHashSet drops repeated specialties while keeping first-seen order, so [A, B,
        // A] becomes [A, B].
        assertEquals(new ArrayList<String>(new LinkedHashSet<String>(physicians(0, "specialty"))),
                items(specialties.getAdapter()));
        // every row shows its physician, those without an image too
        for (int i = 0; i < physicians.getCount(); i++) {
            assertEquals(physicians(0, "name").get(i),
                    ((TextView) physicians.getAdapter().getView(i, null, physicians)).getText().toString());
        }

        // Choosing practice 2 reloads both dependent spinners for it.
        hospitals.setSelection(2);
        // Compared as listed, without removing repeats.
        waitFor(() -> items(specialties.getAdapter()).equals(physicians(2, "specialty")));
        assertEquals(physicians(2, "name"), items(physicians.getAdapter()));
    }

    @Test
    public void theFirstEmptyFieldIsRefusedWithItsHint() {
        // A null intent opens the form with no extras.
        AppointmentActivity screen = open(null);
        ((EditText) screen.findViewById(R.id.editName)).setText("Pat Doe");
        press(screen.findViewById(R.id.button));

        assertEquals(screen.getString(R.string.please_provide_your_placeholder, screen.getString(R.string.hint_address)),
                ShadowToast.getTextOfLatestToast());
        // The refused field's background is set to a ColorDrawable of this value.
        assertEquals(0x66c03333, ((ColorDrawable) screen.findViewById(R.id.editAddress).getBackground()).getColor());
        // A refused form sends nothing.
        assertNull(server.last("POST", "/appointments"));
    }

    /** Fills the form as a user does, the date and time through their pickers, and sends it. */
    private Dialog fillAndSubmit(AppointmentActivity screen, String name) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 is May and the date is sent as "Fri, May 17, 2030".
        date.updateDate(2030, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date dialog's result reach the form before the time field is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        press(screen.findViewById(R.id.editTime));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:30 is sent as "9:30 AM".
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) screen.findViewById(R.id.editName)).setText(name);
        ((EditText) screen.findViewById(R.id.editAddress)).setText("1 Elm Street");
        ((EditText) screen.findViewById(R.id.editPhone)).setText("555-010-9999");
        ((EditText) screen.findViewById(R.id.editEmail)).setText("pat@example.com");
        press(screen.findViewById(R.id.button));
        // Returns the time picker so callers can tell when a newer dialog, the confirmation, has
        // appeared.
        return time;
    }

    @Test
    public void aFullFormReachesTheServerAndIsConfirmed() {
        AppointmentActivity screen = open(null);
        Spinner specialties = spinner(screen, R.id.spinnerSpecialty);
        // Practice 0 must offer Pediatrics for this selection to land on it.
        specialties.setSelection(items(specialties.getAdapter()).indexOf("Pediatrics"));
        Dialog time = fillAndSubmit(screen, "Pat Doe");
        // The success dialog replacing the time picker as the latest dialog marks the answer as
        // arrived.
        waitFor(() -> ShadowDialog.getLatestDialog() != time);

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.appointment_submit_success), shadowOf(done).getMessage().toString());
        JsonObject sent = server.appointments().get(0).getAsJsonObject();
        String practice = hospital.getAsJsonArray("practices").get(0).getAsJsonObject().get("name").getAsString();
        String physician = physicians(0, "name").get(0);
        List<String> values = new ArrayList<String>();
        // The name typed into the form is sent in the "service" field.
        for (String field : new String[]{"service", "address", "phone", "email", "hospital", "physician", "specialty",
                "preferred_date", "preferred_time"}) {
            values.add(sent.get(field).getAsString());
        }
        assertEquals(Arrays.asList("Pat Doe", "1 Elm Street", "555-010-9999", "pat@example.com", practice, physician,
                "Pediatrics", "Fri, May 17, 2030", "9:30 AM"), values);

        // Accepting the confirmation finishes the screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedRequestShowsTheFailureToastAndACorrectedOneIsConfirmed() {
        AppointmentActivity screen = open(null);
        // A single space passes the form's own check but the server refuses it.
        Dialog time = fillAndSubmit(screen, " ");
        waitFor(() -> screen.getString(R.string.appointment_submit_failure).equals(ShadowToast.getTextOfLatestToast()));

        // The refused request did reach the server with the blank name.
        assertEquals(" ", server.last("POST", "/appointments").form.get("service"));
        assertEquals(0, server.appointments().size());
        // A refusal shows only the toast; no dialog opens after the time picker.
        assertSame(time, ShadowDialog.getLatestDialog());

        ((EditText) screen.findViewById(R.id.editName)).setText("Pat Doe");
        // Fixing the name and pressing again sends a new request, which the server accepts.
        press(screen.findViewById(R.id.button));
        waitFor(() -> ShadowDialog.getLatestDialog() != time);
        assertEquals(screen.getString(R.string.appointment_submit_success),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
