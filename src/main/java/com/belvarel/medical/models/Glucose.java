/*
 * Blood glucose tracker entry with a decimal value. It shows with its time, rounded to whole
 * mg/dL.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

public class Glucose extends Tracker {

    private double value;

    @Override
    public String getTypeName() {
        return "Glucose";
    }

    @Override
    public String getDataAsString() {
        // Math.round on the double gives a long, so 104.6 shows as "105 mg/dL".
        return Math.round(value) + " mg/dL";
    }

    @Override
    public int getTitleID() {
        return R.string.glucose_app_name;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.ic_tracker_glucose;
    }

    @Override
    protected boolean showTime() {
        return true;
    }
}
