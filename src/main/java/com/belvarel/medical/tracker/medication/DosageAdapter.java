/*
 * Shows one row per DailySchedule: its time label, a row of pill images matching its dose, and a
 * delete button visible only when the dose is positive. Tapping the pill area raises the dose by
 * one, up to five, and the delete button sets it to zero. Both actions write the dose straight
 * into the DailySchedule objects the activity holds, which is how DosageActivity later reads the
 * chosen doses. Each then redraws the row and notifies the list.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.belvarel.common.ui.widget.TextView;
import com.belvarel.medical.R;

import java.io.Serializable;
import java.util.List;

public class DosageAdapter extends ArrayAdapter<DailySchedule> implements Serializable {

    private static final String TAG = "DosageAdapter";

    private MedPillView medPillView;

    public DosageAdapter(Context context, int resource, List<DailySchedule> objects, MedPillView medPillView) {
        super(context, resource, objects);
        this.medPillView = medPillView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DosageView viewHolder = null;

        // getItem returns the shared DailySchedule, so the edits made below change the activity's
        // list.
        DailySchedule dailySchedule = getItem(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dose_time_layout, null);
            viewHolder = new DosageView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DosageView) convertView.getTag();
        }

        if(viewHolder != null) {
            populateDosageView(viewHolder, dailySchedule);
        }

        return convertView;
    }

    private void populateDosageView(final DosageView dosageView, final DailySchedule dailySchedule) {
        if(dosageView.dosageTimeText != null) {
            dosageView.dosageTimeText.setText(dailySchedule.getTime());
        }

        // Visibility is reset first because a recycled row may still show the button from a
        // previous item.
        dosageView.deleteDosageButton.setVisibility(View.INVISIBLE);

        if(dailySchedule.getDose() > 0) {
            dosageView.deleteDosageButton.setVisibility(View.VISIBLE);
        }

        // Old pill images are removed before new ones are added; otherwise a recycled row would
        // keep its previous item's pills.
        dosageView.dosageContainer.removeAllViews();
        for(int i = 0; i < dailySchedule.getDose(); i++) {
            ImageView medImageView = new ImageView(getContext());
            medImageView.setImageDrawable(medPillView);
            dosageView.dosageContainer.addView(medImageView);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each pill's left margin is 35 pixels more than the last, so a dose of 3 gives
            // offsets of 35, 70 and 105.
            int marginLeft = (i+1) * 35;
            lp.setMargins(marginLeft, 0, 0, 0);
            medImageView.setLayoutParams(lp);
        }

        dosageView.dosageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is checked on the new dose: at 5 a tap computes 6 and does nothing, so
                // this listener keeps the dose between 0 and 5.
                int dose = dailySchedule.getDose();
                dose++;

                if(dose <= 5) {
                    populatePills(dose, dosageView, dailySchedule);
                }
            }
        });

        // Clearing sets the dose to 0, which empties the row and hides this button, and
        // DosageActivity then drops the slot on update.
        dosageView.deleteDosageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populatePills(0, dosageView, dailySchedule);
            }
        });
    }

    private void populatePills(int dose, final DosageView dosageView, DailySchedule dailySchedule) {
        dailySchedule.setDose(dose);
        // notifyDataSetChanged makes the list call getView again, which redraws rows from the
        // stored doses, while the loop below redraws this row at once. Here the margin steps by 10
        // pixels from 0, so a dose of 3 gives 0, 10 and 20.
        notifyDataSetChanged();
        dosageView.dosageContainer.removeAllViews();
        for(int i = 0; i < dose; i++) {
            ImageView medImageView = new ImageView(getContext());
            medImageView.setImageDrawable(medPillView);
            dosageView.dosageContainer.addView(medImageView);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int marginLeft = i * 10;
            lp.setMargins(marginLeft, 0, 0, 0);
            medImageView.setLayoutParams(lp);
        }

        if(dose > 0) {
            dosageView.deleteDosageButton.setVisibility(View.VISIBLE);
        } else {
            dosageView.deleteDosageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the row's three views, bound by ButterKnife from the inflated row and kept as that
     * row's tag.
     */
    static class DosageView {

        @InjectView(R.id.dosage_amount_container)
        RelativeLayout dosageContainer;

        @InjectView(R.id.dosage_time_text)
        TextView dosageTimeText;

        @InjectView(R.id.delete_dosage_button)
        ImageView deleteDosageButton;

        public DosageView(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
