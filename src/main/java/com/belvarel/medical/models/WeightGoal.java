/*
 * Weight goal identified by the server's "_id" key, which Deletable callers read through getId.
 */
package com.belvarel.medical.models;

import com.google.gson.annotations.SerializedName;

public class WeightGoal implements Deletable {

    @SerializedName("_id")
    private String id;

    @Override
    public String getId() {
        return id;
    }
}
