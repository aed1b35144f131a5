/*
 * Turns a list of Med objects into rows of med_list_layout. getView inflates a row only when no
 * recycled view is given, and keeps the row's views in a ViewHolder stored as the view's tag.
 * populateViewHolder then writes the name and strength and sets the pill image. The image is
 * loaded from the Med's URL when there is one, and is otherwise drawn from its color, shape and
 * score.
 */
package com.belvarel.medical.tracker.medication;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.belvarel.common.ui.widget.TextView;
import com.belvarel.db.Med;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.medication.enums.PillColor;
import com.belvarel.medical.tracker.medication.enums.PillShape;
import com.belvarel.services.network.HTTPService;

import java.util.ArrayList;

public class MedicationAdapter extends ArrayAdapter<Med> {


    private static final String TAG = "Medication Adapter";

    public MedicationAdapter(Context context, ArrayList<Med> meds) {
        // The resource id is 0 because getView inflates its own row layout instead of using
        // ArrayAdapter's default one.
        super(context, 0, meds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Med medication = getItem(position);
        ViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflating with a null parent means the layout params of the XML root are not applied
            // to the row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.med_list_layout, null);
            holder = new ViewHolder(convertView);
            // Keeping the holder in the tag lets a recycled row skip the view lookups, since the
            // else branch reads it back.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // Populate the data into the template view using the data object
        if (holder != null) {
            // The holder is null only when a recycled view carries no tag, and such a row is
            // returned unchanged.
            populateViewHolder(holder, medication);
        }


        // Return the completed view to render on screen
        return convertView;
    }

    public void populateViewHolder(ViewHolder holder, Med med) {
        holder.medTextView.setText(med.getName());
        holder.underText.setText(med.getStrength());
        // A non-null URL takes priority, even when a color and shape are also set.
        if (med.getImage_url() != null) {
            HTTPService.InsertImage(med.getImage_url(), holder.medPill);
        } else {
            PillColor color = PillColor.parseFromName(med.getColor());
            PillShape shape = PillShape.parseFromName(med.getShape());

            // A null score is written back to the Med as 0, so rendering a row changes the Med
            // itself before the pill is drawn with it.
            if (med.getScore() == null) {
                med.setScore(0);
            }

            MedPillView medPill = new MedPillView(getContext(), shape, color, med.getScore());
            holder.medPill.setImageDrawable(medPill);
            Log.d("Color:" + med.getName(), color.getDisplayName());
        }

    }


    static class ViewHolder {

        @InjectView(R.id.med_button) @Optional TextView medButton;
        @InjectView(R.id.med_name) android.widget.TextView medTextView;
        @InjectView(R.id.med_under_text) @Optional android.widget.TextView underText;
        @InjectView(R.id.med_pill) @Optional ImageView medPill;
        @InjectView(R.id.med_progress_bar) @Optional ProgressBar progressBar;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }
}
