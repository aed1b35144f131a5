/*
 * Models a dated health event read from JSON by Gson, adding a category, a name, notes, start and
 * end dates and an optional document URL on top of Tracker's timestamp handling. The category
 * string selects drawables for three icon slots, and each slot maps missing or unknown categories
 * in its own way. The document URL becomes an image Uri. The end date is reformatted for display;
 * showTime() is fixed to false, so both the inherited date text and the end date text have day
 * precision.
 */
package com.belvarel.medical.models;

import android.net.Uri;

import com.belvarel.medical.R;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HealthEvent extends Tracker {

    /**
     * Set only through setTypeName, so getTypeName returns null until that call is made.
     */
    private String typeName;

    public String category;
    public String name;
    public String notes;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("document_url")
    public String docUrl;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("category_display_name")
    public String categoryDisplayName;

    public HealthEvent() {}

    /**
     * @param category The event category.
     * @param name The event name.
     * @param startDate The date the event started as a String.
     */
    public HealthEvent(String category, String name, String startDate) {
        this.category = category;
        this.name = name;
        this.startDate = startDate;
    }

    @Override
    public boolean showTime() {
        return false;
    }

    @Override
    public Uri getImageUri() {
        // Returns Uri.EMPTY instead of null when there is no document, so callers always get a
        // Uri; hasDocument tests the same field.
        return (docUrl != null) ? Uri.parse(docUrl) : Uri.EMPTY;
    }

    /**
     * Expects endDate as "yyyy-MM-dd" and returns null when it is absent or doesn't parse. Because
     * showTime() is false here, the output has no time part, e.g. month 3, day 7 becomes "March 07"
     * followed by the year.
     */
    public String getEndDateAsString() {
        SimpleDateFormat mOutputFormat;
        String endDateString = null;

        // Because showTime() returns false in this class, the first branch is the one taken; the
        // time pattern would only apply if that override changed.
        if (!showTime()) {
            mOutputFormat = new SimpleDateFormat("MMMM dd yyyy", Locale.ENGLISH);
        } else {
            mOutputFormat = new SimpleDateFormat("MMMM dd yyyy hh:mm a", Locale.ENGLISH);
        }

        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (endDate == null) return null;
        try {
            // Both formatters use the default time zone, so the parsed midnight keeps its calendar
            // day when printed, and the day shown matches the day written in endDate.
            endDateString = mOutputFormat.format(utcDateFormat.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return endDateString;
    }

    @Override
    public String getDataAsString() {
        return name;
    }

    @Override
    public String getTypeName() {
        return this.typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int getTitleID() {
        return R.string.event_app_name;
    }

    /**
     * A null category or "lifestyle" keeps the lifestyle icon, and immunization, illness and
     * travel get their own icons; any other value, including "birth", falls through to the injury
     * icon.
     */
    public int getTypeIconResource() {
        int resId = R.drawable.event_lifestyle;

        if (category != null) {
            if (category.equals("immunization")) resId = R.drawable.event_immunizations;
            else if (category.equals("illness")) resId = R.drawable.event_illness;
            else if (!category.equals("lifestyle")) {
                if (category.equals("travel")) resId = R.drawable.event_travel;
                else resId = R.drawable.event_injury;
            }
        }

        return resId;
    }

    @Override
    public int getOnTypeIconResource() {
        int resId = R.drawable.event_lifestyle_on;

        if (category != null) {
            if (category.equals("immunization")) resId = R.drawable.event_immunizations_on;
            else if (category.equals("illness")) resId = R.drawable.event_illness_on;
            else if (!category.equals("lifestyle")) {
                if (category.equals("travel")) resId = R.drawable.event_travel_on;
                else if (category.equals("birth")) {
                    // For the "birth" category, a UserProfile with a gender must already have been
                    // set through setUserProfile; "M" picks the male icon and any other gender
                    // picks the female one.
                    resId = getUserProfile().getGender().equals("M")
                            ? R.drawable.event_born_male_on : R.drawable.event_born_female_on;
                }
                else resId = R.drawable.event_injury_on;
            }
        }

        return resId;
    }

    @Override
    public int getSnapshotIconID() {
        // Unlike the two methods above, a null or unmatched category keeps the journal icon, and
        // only an exact "injury" gets the injury icon.
        int resId = R.drawable.ic_tracker_journal;

        if (category != null) {
            if (category.equals("immunization")) resId = R.drawable.event_immunizations_on;
            else if (category.equals("illness")) resId = R.drawable.event_illness_on;
            else if (category.equals("lifestyle")) resId = R.drawable.event_lifestyle_on;
            else if (category.equals("travel")) resId = R.drawable.event_travel_on;
            else if (category.equals("injury")) resId = R.drawable.event_injury_on;
        }

        return resId;
    }

    public boolean hasDocument() {
        return (docUrl != null);
    }
}
