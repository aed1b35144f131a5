/*
 * Checks Med.getDataAsString by building each Med from JSON with Gson and comparing the text it
 * returns.
 */
package com.belvarel.db;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedTest {

    private static Med med(String dosageForm, int dose, String time) {
        return new Gson().fromJson("{\"name\":\"Aspirin\",\"dosage_form\":\"" + dosageForm + "\","
                + "\"medication_schedules\":[{\"daily_schedule\":[{\"time\":\"" + time + "\",\"dose\":"
                + dose + "}]}]}", Med.class);
    }

    @Test
    public void dataAsStringNamesTheDoseFormAndTwelveHourTime() {
        // The expected strings require the dose form in title case, pluralised for a dose above
        // one and cut at the comma, and the 24-hour time shown in 12-hour form.
        assertEquals("Aspirin\n2 Tablets at 1:30 PM", med("TABLET, FILM COATED", 2, "13:30").getDataAsString());
        assertEquals("Aspirin\n1 Drop at 8:05 AM", med("drop", 1, "08:05").getDataAsString());
    }
}
