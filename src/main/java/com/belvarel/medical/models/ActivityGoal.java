package com.belvarel.medical.models;

import com.google.gson.annotations.SerializedName;

/**
 * A daily activity goal; the walk, run and bike goals are its kinds.
 */
public class ActivityGoal implements Deletable {

    @SerializedName("_id")
    private String id;

    @Override
    public String getId() {
        return id;
    }
}
