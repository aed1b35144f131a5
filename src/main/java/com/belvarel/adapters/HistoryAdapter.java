/*
 * Turns each Tracker in the list into a history row showing its entered value, its date and an
 * icon. The constructor gives every tracker the UserProfile, because the icon lookups read it from
 * the entry. getView reuses a recycled row when one is passed in. A flag set through
 * setHealthEventHistory decides how rows are drawn: as HealthEvent rows with the category icon and
 * a document marker, or as plain tracker rows with the on-type icon and no marker.
 */
package com.belvarel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthEvent;
import com.belvarel.medical.models.Tracker;
import com.belvarel.medical.models.UserProfile;

import java.util.ArrayList;

/**
 * Tracker entries as rows: icon, what was entered and when. Health-event rows show the event's
 * category icon and mark the events that carry a document.
 */
public class HistoryAdapter extends ArrayAdapter<Tracker> {

    private final Activity mActivity;
    /**
     * Set this to true only for a list in which every item is a HealthEvent, because getView casts
     * each item to that type.
     */
    private boolean mHealthEventHistory = false;

    public HistoryAdapter(Activity activity, ArrayList<Tracker> trackers, UserProfile userProfile) {
        super(activity, R.layout.history_item, trackers);
        mActivity = activity;
        // The icon lookups read the profile from the entry.
        for (Tracker tracker : trackers) {
            tracker.setUserProfile(userProfile);
        }
    }

    public void setHealthEventHistory(boolean healthEventHistory) {
        mHealthEventHistory = healthEventHistory;
        // Redraws the visible rows so the new mode shows at once, without waiting for the list to
        // scroll.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.history_item, parent, false);
        Tracker tracker = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        View document = row.findViewById(R.id.document);

        ((TextView) row.findViewById(R.id.data)).setText(tracker.getDataAsString());
        ((TextView) row.findViewById(R.id.date)).setText(tracker.getDateAsString());
        if (mHealthEventHistory) {
            HealthEvent event = (HealthEvent) tracker;
            icon.setImageResource(event.getTypeIconResource());
            // GONE takes the marker out of the layout, so rows without a document leave no empty
            // space where it would be.
            document.setVisibility(event.hasDocument() ? View.VISIBLE : View.GONE);
        } else {
            icon.setImageResource(tracker.getOnTypeIconResource());
            document.setVisibility(View.GONE);
        }
        return row;
    }
}
