/*
 * Profile record that Gson fills from the server's JSON: snake_case keys map onto fields through
 * @SerializedName, and the other fields match by name. Only the user id and location can be
 * changed after parsing; everything else is read-only. AuthenticationManager refuses a parsed
 * profile whose user id is null.
 */
package com.belvarel.medical.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile as the server sends it. One value serves as the user id and the
 * access token.
 */
public class UserProfile {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("access_token")
    private String accessToken;
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String dob;
    private String gender;
    /**
     * Picks the display units used elsewhere: Weight shows kilograms or pounds and
     * WeatherTemperature Celsius or Fahrenheit from it; when the key is absent it stays false.
     */
    private boolean metric;
    @SerializedName("weight_goal")
    private int weightGoal;
    private String image;
    private String pid;
    @SerializedName("has_interests")
    private boolean hasInterests;
    private UserLocation location;

    /**
     * The empty constructor gives Gson a way to build the object before it sets the fields.
     */
    public UserProfile() {}

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDOB() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public boolean isMetric() {
        return metric;
    }

    public int getWeightGoal() {
        return weightGoal;
    }

    public String getImage() {
        return image;
    }

    public String getPID() {
        return pid;
    }

    public boolean hasInterests() {
        return hasInterests;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }
}
