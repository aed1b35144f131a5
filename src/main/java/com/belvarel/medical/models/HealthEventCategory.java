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
     * The category's "on" icon, as HealthEvent picks it; with no profile to tell the sex, "birth"
     * gets the injury icon, as in HealthEvent.getTypeIconResource.
     */
    public int getOnIconResource() {
        return "birth".equals(name) ? R.drawable.event_injury_on : new HealthEvent(name, displayName, null).getOnTypeIconResource();
    }
}
