/*
 * Holds a success flag and a numeric wait time that Gson reads from the "Success" and "WaitTime"
 * keys; getWaitTimeString returns the number as decimal text, so 15 becomes "15".
 */
package com.belvarel.medical.models;

import com.google.gson.annotations.SerializedName;

public class WaitTimeResult {

    @SerializedName("Success")
    boolean success;

    @SerializedName("WaitTime")
    int waitTime;

    public WaitTimeResult(boolean success, int waitTime) {
        this.success = success;
        this.waitTime = waitTime;
    }

    public String getWaitTimeString() {
        return Integer.toString(waitTime);
    }
}
