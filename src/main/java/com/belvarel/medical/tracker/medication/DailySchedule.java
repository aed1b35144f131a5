package com.belvarel.medical.tracker.medication;

import java.io.Serializable;

/**
 * One dose time of a schedule: "HH:mm" as stored, 12-hour text while DosageActivity edits it.
 */
public class DailySchedule implements Serializable {

    private String time;
    private int dose;

    public DailySchedule() {}

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDose() {
        return dose;
    }

    public void setDose(int dose) {
        this.dose = dose;
    }
}
