/*
 * Blood pressure and heart rate tracker entry. It shows with its time, under the cardio title and
 * icon.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

import com.google.gson.annotations.SerializedName;

public class Cardio extends Tracker {

    private int systolic;
    private int diastolic;
    /**
     * The JSON key heart_rate maps to this field.
     */
    @SerializedName("heart_rate")
    private int heartRate;

    @Override
    public String getTypeName() {
        return "Cardio";
    }

    @Override
    public String getDataAsString() {
        // Systolic 120, diastolic 80 and heart rate 70 show as "120/80 mmHg, 70 bpm".
        return systolic + "/" + diastolic + " mmHg, " + heartRate + " bpm";
    }

    @Override
    public int getTitleID() {
        return R.string.cardio_app_name;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.ic_tracker_cardio;
    }

    @Override
    protected boolean showTime() {
        return true;
    }
}
