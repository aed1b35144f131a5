/*
 * Named exercise session with its length in minutes. It shows under the same title and icon as
 * Activity.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

public class Fitness extends Tracker {

    private String name;
    private int minutes;

    @Override
    public String getTypeName() {
        return "Fitness";
    }

    @Override
    public String getDataAsString() {
        // Name "Yoga" and 30 minutes show as "Yoga, 30 min".
        return name + ", " + minutes + " min";
    }

    @Override
    public int getTitleID() {
        return R.string.activity_app_name;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.ic_tracker_activity;
    }

    @Override
    protected boolean showTime() {
        return true;
    }
}
