/*
 * Step-count tracker entry. It shows its time, under the activity title and icon.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

public class Activity extends Tracker {

    private long steps;

    public long getSteps() {
        return steps;
    }

    @Override
    public String getTypeName() {
        return "Activity";
    }

    @Override
    public String getDataAsString() {
        // 8000 steps shows as "8000 steps".
        return steps + " steps";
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
