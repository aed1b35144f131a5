/*
 * Renders each Med as a list row whose ViewHolder is kept as the row's tag, and decides per item
 * between a progress indicator and an action button. A med whose getOakz_id() is null gets only
 * the progress bar. Any other med gets a visible button that opens MedEditActivity with the Med
 * under the "Medication" extra. The button's label depends on whether the med's first schedule has
 * daily entries, and populateViewHolder from MedicationAdapter then fills the shared row contents.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvarel.db.Med;
import com.belvarel.medical.R;

import java.util.ArrayList;

public class CurrentMedicationAdapter extends MedicationAdapter {

    public CurrentMedicationAdapter(Context context, ArrayList<Med> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        final Med med = getItem(position);

        // Only a freshly inflated row builds a ViewHolder and stores it as the tag, so a recycled
        // view must already carry that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.med_current_list_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both visibility states are set explicitly on every call, because a recycled row may
        // still show the other state from its previous item.
        if (viewHolder != null) {
            if(med.getOakz_id() == null) {
                showUpload(viewHolder);
            } else {
                enableButton(viewHolder, med);
            }
        }

        if(viewHolder != null) {
            populateViewHolder(viewHolder, med);
        }

        return convertView;

    }

    private void showUpload(ViewHolder viewHolder) {
        viewHolder.medButton.setVisibility(View.GONE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
    }

    private void enableButton(ViewHolder viewHolder, final Med med) {
        viewHolder.medButton.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.GONE);

        // The listener captures this call's med and replaces any listener left on the button from
        // the row's earlier item.
        viewHolder.medButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MedEditActivity.class);
                intent.putExtra("Medication", med);
                getContext().startActivity(intent);
            }
        });

        // Only the first schedule is checked: a null or empty daily list gives the schedule label,
        // and any entry gives the edit label.
        if(med.getMedicationSchedules().get(0).getDailySchedule() != null && !med.getMedicationSchedules().get(0).getDailySchedule().isEmpty()) {
            viewHolder.medButton.setText(getContext().getString(R.string.edit_med_button));
        } else {
            viewHolder.medButton.setText(getContext().getString(R.string.med_schedule_button));
        }
    }
}
