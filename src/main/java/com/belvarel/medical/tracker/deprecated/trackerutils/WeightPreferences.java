package com.belvarel.medical.tracker.deprecated.trackerutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weight units that the old weight tracker kept: "US" for pounds, "Metric" for kilograms.
 */
public class WeightPreferences {

    private final SharedPreferences mPreferences;

    public WeightPreferences(Activity activity) {
        mPreferences = activity.getSharedPreferences("WEIGHT_PREFERENCES", Context.MODE_PRIVATE);
    }

    public String getUnits() {
        return mPreferences.getString("UNITS", "US");
    }
}
