/*
 * Sleep tracker entry: supplies its type name, title string, snapshot icon and time flag to the
 * Tracker base, and shows the stored hour count as text such as "7.5 hours".
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

public class Sleep extends Tracker {

    private double hours;

    @Override
    public String getTypeName() {
        return "Sleep";
    }

    @Override
    public String getDataAsString() {
        return hours + " hours";
    }

    @Override
    public int getTitleID() {
        return R.string.sleep_app_name;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.ic_tracker_sleep;
    }

    @Override
    protected boolean showTime() {
        return true;
    }
}
