package com.belvarel.medical.models;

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
}
