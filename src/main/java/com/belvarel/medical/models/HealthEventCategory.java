package com.belvarel.medical.models;

import com.belvarel.medical.R;
import com.google.gson.annotations.SerializedName;

/**
 * A kind of health event, with the texts its form shows.
 */
public class HealthEventCategory {

    public String name;
    public String explanation;
    @SerializedName("display_name")
    public String displayName;
    /** Null means the form's default label. */
    @SerializedName("add_doc_button_label")
    public String addDocButtonLabel;
    @SerializedName("has_end_date")
    public boolean hasEndDate;

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The category's "on" icon, mapped as HealthEvent maps its icons; with no profile to tell
     * the sex, "birth" falls through to injury as in HealthEvent.getTypeIconResource.
     */
    public int getOnIconResource() {
        int resId = R.drawable.event_lifestyle_on;

        if (name != null) {
            if (name.equals("immunization")) resId = R.drawable.event_immunizations_on;
            else if (name.equals("illness")) resId = R.drawable.event_illness_on;
            else if (!name.equals("lifestyle")) {
                if (name.equals("travel")) resId = R.drawable.event_travel_on;
                else resId = R.drawable.event_injury_on;
            }
        }

        return resId;
    }
}
