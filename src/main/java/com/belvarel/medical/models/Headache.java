/*
 * Headache tracker entry holding the painful regions and a stress level. Only the stress appears
 * in its snapshot line, as a percentage.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

import java.util.ArrayList;

public class Headache extends Tracker {

    /**
     * Gson fills this list from JSON. It stays null when the entry has no regions key.
     */
    private ArrayList<String> regions;
    private double stress;

    /** Where it hurt: fore(head), back(head), face, neck. */
    public ArrayList<String> getRegions() {
        return regions;
    }

    /** From 0 to 1. */
    public double getStress() {
        return stress;
    }

    @Override
    public String getTypeName() {
        return "Headache";
    }

    @Override
    public String getDataAsString() {
        // Stress 0.456 becomes Math.round(45.6) = 46, shown as "Stress 46%".
        return "Stress " + Math.round(stress * 100) + "%";
    }

    @Override
    public int getTitleID() {
        return R.string.headache_app_name;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.ic_tracker_headache;
    }

    @Override
    protected boolean showTime() {
        return true;
    }
}
