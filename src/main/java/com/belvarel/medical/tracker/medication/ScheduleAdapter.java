/*
 * Shows one list row per medication, with its name and a button that opens MedEditActivity for
 * that Med. getView inflates med_schedule_list_layout or reuses a recycled row and its ViewHolder,
 * then calls populateScheduleView to bind the data. The button's label depends on whether the
 * first schedule already has a daily schedule.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.belvarel.common.ui.widget.TextView;
import com.belvarel.db.Med;
import com.belvarel.medical.R;

import java.util.ArrayList;

public class ScheduleAdapter extends ArrayAdapter<Med> {
    private static final String TAG = "Medication Adapter";

    public ScheduleAdapter(Context context, ArrayList<Med> meds) {
        // The resource id is 0 because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0, meds);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Med med = getItem(position);
        ViewHolder viewHolder;
        //If there is no view to reuse
        if (convertView == null) {
            // With no parent passed, the root's layout parameters from the XML are not applied,
            // and the row is not attached here.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.med_schedule_list_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps the ViewHolder set on it at creation, so its views are not
            // looked up again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        if (viewHolder != null) {
            // A row whose tag is not a ViewHolder is returned as it is and not filled.
            populateScheduleView(viewHolder, med);
        }
        return convertView;
    }

    /**
     * Populates scheduling view depending on if daily schedule has values
     */
    private void populateScheduleView(ViewHolder viewHolder, final Med medication) {
        viewHolder.medTextView.setText(medication.getName());
        // The listener is set again on every bind, so a recycled row opens the Med now shown in it
        // and not the earlier one.
        viewHolder.medButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getContext(), MedEditActivity.class);
                // MedEditActivity gets the Med under the "Medication" key.
                intent.putExtra("Medication", medication);
                getContext().startActivity(intent);
            }
        });

        //Set Edit if daily schedule have values
        if (medication.getMedicationSchedules().get(0).getDailySchedule() != null && !medication.getMedicationSchedules()
                .get(0)
                .getDailySchedule()
                .isEmpty()) {
            // For example, a daily schedule with one entry shows the edit label, while a null or
            // empty one shows the schedule label. Only the first schedule is checked, so each Med
            // needs at least one.
            viewHolder.medButton.setText(getContext().getString(R.string.edit_med_button));
        } else {
            viewHolder.medButton.setText(getContext().getString(R.string.med_schedule_button));
        }
    }

    static class ViewHolder {
        @InjectView(R.id.med_name) android.widget.TextView medTextView;
        /**
         * Fields marked Optional stay null when the inflated layout has no view with that id.
         */
        @InjectView(R.id.med_pill) @Optional ImageView medPill;
        @InjectView(R.id.med_under_text) @Optional TextView underText;
        @InjectView(R.id.med_button) @Optional TextView medButton;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
