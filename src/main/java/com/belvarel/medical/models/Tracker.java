/*
 * Base for timestamped entries: holds server-supplied ids, source, tags, weather and location, and
 * turns the timestamp string into a Date that is parsed once and then cached. Ordering, display
 * text, same-day checks and calendar fields all read that cached Date through getDate() and view
 * it in the device's default time zone. Subclasses supply the type names, titles, icons, and
 * whether times are shown.
 */
package com.belvarel.medical.models;

import android.net.Uri;
import android.util.Log;

import com.belvarel.medical.R;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Tracker implements Comparable<Tracker>, Deletable {

    private Date date; // Cached result of parsing the timestamp

    @SerializedName("created_at")
    private String createdAt;

    private Date createdAtDate;
    private String timestamp;

    @SerializedName("_id")
    private String id;

    private UserProfile userProfile;
    private String source;
    @SerializedName("source_name")
    private String sourceName;
    private ArrayList<String> tags;
    private Weather weather;
    private UserLocation location;

    @Override
    public int compareTo(Tracker tracker) {
        return this.getDate().compareTo(tracker.getDate());
    }

    public Date getDate() {
        // The cache is never cleared, so setTimestamp has to be called before the first getDate
        // call for the new value to take effect.
        if (this.date != null) return this.date;

        // If parsing fails, the time of this first call stays in place and is cached, so from then
        // on a bad timestamp reads as the moment it was first asked for.
        this.date = new Date();
        // The zone suffix after the seconds is parsed with 'z', so the result is an absolute
        // instant that does not depend on the device zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);

        try {
            this.date = format.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return this.date;
    }

    public Uri getImageUri() {
        return Uri.EMPTY;
    }

    public abstract String getTypeName();
    public abstract String getDataAsString();
    public abstract int getTitleID();
    public abstract int getSnapshotIconID();

    protected abstract boolean showTime();

    public int getOnTypeIconResource() {
        return R.drawable.event_lifestyle_on;
    }

    public String getDateAsString() {
        SimpleDateFormat mOutputFormat;

        if (!showTime()) {
            mOutputFormat = new SimpleDateFormat("MMMM dd yyyy", Locale.ENGLISH);
        } else {
            mOutputFormat = new SimpleDateFormat("MMMM dd yyyy hh:mm a", Locale.ENGLISH);
        }

        // getDate() is an absolute instant: the formatter shows it in the device's zone.
        Date convertedDate = this.getDate();

        return mOutputFormat.format(convertedDate);
    }

    public boolean happenedOn(Date date) {
        return happenedOnHelper(date);
    }

    public boolean isFromToday() {
        return happenedOnHelper(new Date());
    }

    /**
     * Shifts the given date back by the device's current time zone offset.
     *
     * @param time The time for the UTC time zone
     */
    private Date convertFromUTCtoLocal(Date time) {
        long currentTimeMillis = System.currentTimeMillis();
        Date currentDateOnPhone = new Date(currentTimeMillis);
        String dateFormat = "yyyy/MM/dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date currentUTCDate = new Date(sdf.format(currentDateOnPhone));
        Log.d("OFFSET", "" + TimeZone.getDefault().getOffset(currentDateOnPhone.getTime()));

        // Subtracts the offset in force now rather than at the given time; for example, in a UTC+2
        // zone, 7,200,000 ms are taken off.
        long convertedTime = time.getTime() - TimeZone.getDefault().getOffset(currentDateOnPhone.getTime());

        return new Date(convertedTime);
    }

    private boolean happenedOnHelper(Date date) {
        // Both dates go through the same pattern and zone, so their positions line up: the year is
        // at chars 0-3, the month at 5-6 and the day at 8-9, and the time and zone text are
        // ignored.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
        dft.setTimeZone(TimeZone.getDefault());
        String todaysDate = dft.format(date);

        String todayMonth = todaysDate.substring(5, 7);
        String todayDay = todaysDate.substring(8, 10);
        String todayYear = todaysDate.substring(0, 4);

        String thisDate = dft.format(this.getDate());

        String thisDateMonth = thisDate.substring(5, 7);
        String thisDateDay = thisDate.substring(8, 10);
        String thisDateYear = thisDate.substring(0, 4);

        return ((thisDateDay.equals(todayDay)) && (thisDateMonth.equals(todayMonth)) && (thisDateYear.equals(todayYear)));
    }

    public int getDayAsInt() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getDate());
        // Returns DAY_OF_YEAR (1 to 366), not the day of the month, with the Calendar in the
        // default zone.
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    public int getMonthAsInt() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getDate());
        // The result is zero-based, so January is 0.
        return cal.get(Calendar.MONTH);
    }

    public int getYearAsInt() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getDate());
        return cal.get(Calendar.YEAR);
    }

    public int getMinutesAsInt() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getDate());
        Date date = cal.getTime();

        // Returns minutes since local midnight; for example, 14:30 gives 30 + 60 * 14 = 870.
        return (date.getMinutes() + (60 * date.getHours()));
    }

    public String getDay() {
        // Date.toString() starts with "EEE MMM dd", so chars 8-9 are the two-digit day of the
        // month in the default zone.
        return getDate().toString().substring(8, 10);
    }

    public String getMonth() {
        // Date.getMonth() is zero-based, which matches the index into the getMonths() array; month
        // names come from the default locale.
        return new DateFormatSymbols().getMonths()[getDate().getMonth()];
    }

    public void setUserProfile(UserProfile up) {
        this.userProfile = up;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setCreatedAt() {
        TimeZone tz = TimeZone.getDefault();
        // 'Z' writes a numeric offset such as +0200, so the stored text records the device zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        df.setTimeZone(tz);
        createdAt = df.format(new Date());
    }

    public void setCreatedAt(String date) {
        this.createdAt = date;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public boolean isFromAxial() {
        // This is a substring test, so any source containing "axial" counts; source must have been
        // set first.
        return source.contains("axial");
    }

    public String getSource() {
        return this.source;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ArrayList<String> getTags() {
        // Returns a fresh empty list when no tags are set, so adding to the returned list does not
        // store any tags.
        return this.tags != null ?  this.tags : new ArrayList<String>();
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getTagsAsString() {
        StringBuffer tagString = new StringBuffer();

        if (tags != null) {
            int index = 0;

            for (String tag : tags) {
                // The last element gets no separator; for example, tags a, b and c give "a, b, c".
                if (index == tags.size() - 1) {
                    tagString.append(tag);
                } else {
                    tagString.append(tag).append(", ");
                }
                index++;
            }
        }

        return tagString.toString();
    }

    public boolean hasTags() {
        // Also returns true for an empty but non-null list, in which case getTagsAsString returns
        // an empty string.
        return (this.tags != null);
    }
}
