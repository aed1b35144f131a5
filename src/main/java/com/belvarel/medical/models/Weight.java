/*
 * Feeds the Tracker base its type name, title, icon and time flag, and formats the weighing as
 * whole units.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

/**
 * A weighing, held in kilograms; shown in pounds unless the attached profile is metric.
 */
public class Weight extends Tracker {

    private double weight;

    @Override
    public String getTypeName() {
        return "Weight";
    }

    @Override
    public String getDataAsString() {
        // Both branches round to whole units: 70.4 gives "70 kg", or 70.4 × 2.20462 = 155.2 gives
        // "155 lb"; a missing profile takes the pounds branch.
        boolean metric = getUserProfile() != null && getUserProfile().isMetric();
        return metric ? Math.round(weight) + " kg" : Math.round(weight * 2.20462) + " lb";
    }

    @Override
    public int getTitleID() {
        return R.string.weight_app_name;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.ic_tracker_weight;
    }

    @Override
    protected boolean showTime() {
        return true;
    }
}
