/*
 * Holds one medication schedule as Gson maps it from JSON: each @SerializedName gives the
 * snake_case key, so "starts_on" fills startsOn. It is Serializable so it can travel inside a Med
 * through Intent extras, as MedEditActivity does. The class holds only plain fields behind getters
 * and setters that do no checking or copying.
 */
package com.belvarel.medical.tracker.medication;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedicationSchedule implements Serializable {

    /**
     * The ids are doubles, so an id of 42 in the JSON is held as 42.0.
     */
    @SerializedName("oakz_id")
    private double oakzId;
    /**
     * Stays null when the key is absent, which is why MedEditActivity checks for null before
     * joining the reasons.
     */
    @SerializedName("reasons_for_taking")
    private String[] reasonsForTaking;
    @SerializedName("remind_to_take")
    private boolean remindToTake;
    /**
     * The timestamps are kept as the raw strings, with no parsing.
     */
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("quantity_per_dose")
    private int quantityPerDose;
    @SerializedName("doses_per_day")
    private int dosesPerDay;
    /**
     * Both dates are stored in the form DateConversion.convertToDBDate produces when
     * MedEditActivity saves, and are reformatted only when shown.
     */
    @SerializedName("stops_on")
    private String stopsOn;
    @SerializedName("starts_on")
    private String startsOn;
    /**
     * Starts as an empty list, so a schedule whose JSON lacks this key still returns a list rather
     * than null.
     */
    @SerializedName("daily_schedule")
    private List<DailySchedule> dailySchedule = new ArrayList<>();
    /**
     * The int and boolean fields fall back to 0 or false when their key is absent.
     */
    @SerializedName("weeks_pattern")
    private int weeksPattern;
    @SerializedName("weekly_schedule")
    private int weeklySchedule;
    @SerializedName("medication_id")
    private double medicationId;
    @SerializedName("user_id")
    private double userId;

    /**
     * @return The oakzId
     */
    public double getOakzId() {
        return oakzId;
    }

    /**
     * @param oakzId The oakz_id
     */
    public void setOakzId(double oakzId) {
        this.oakzId = oakzId;
    }

    /**
     * @return The remindToTake
     */
    public boolean isRemindToTake() {
        return remindToTake;
    }

    /**
     * @param remindToTake The remind_to_take
     */
    public void setRemindToTake(boolean remindToTake) {
        this.remindToTake = remindToTake;
    }

    /**
     * @return The reasonsForTaking
     */
    public String[] getReasonsForTaking() {
        // Returns the array itself, so changes made through it change this schedule.
        return reasonsForTaking;
    }

    /**
     * @param reasons The reasons_for_taking
     */
    public void setReasonsForTaking(String[] reasons) {
        this.reasonsForTaking = reasons;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdAt The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return The stopsOn
     */
    public String getStopsOn() {
        return stopsOn;
    }

    /**
     * @param stopsOn The stops_on
     */
    public void setStopsOn(String stopsOn) {
        this.stopsOn = stopsOn;
    }

    /**
     * @return The startsOn
     */
    public String getStartsOn() {
        return startsOn;
    }

    /**
     * @param startsOn The starts_on
     */
    public void setStartsOn(String startsOn) {
        this.startsOn = startsOn;
    }

    /**
     * @return The weeksPattern
     */
    public int getWeeksPattern() {
        return weeksPattern;
    }

    /**
     * @param weeksPattern The weeks_pattern
     */
    public void setWeeksPattern(int weeksPattern) {
        this.weeksPattern = weeksPattern;
    }

    /**
     * @return The weeklySchedule
     */
    public int getWeeklySchedule() {
        return weeklySchedule;
    }

    /**
     * @param weeklySchedule The weekly_schedule
     */
    public void setWeeklySchedule(int weeklySchedule) {
        this.weeklySchedule = weeklySchedule;
    }

    public List<DailySchedule> getDailySchedule() {
        // Returns the live list, so adding to it changes this schedule.
        return dailySchedule;
    }

    public void setDailySchedule(List<DailySchedule> dailySchedule) {
        this.dailySchedule = dailySchedule;
    }

    public int getDosesPerDay() {
        return dosesPerDay;
    }

    public void setDosesPerDay(int dosesPerDay) {
        this.dosesPerDay = dosesPerDay;
    }

    public int getQuantityPerDose() {
        return quantityPerDose;
    }

    public void setQuantityPerDose(int quantityPerDose) {
        this.quantityPerDose = quantityPerDose;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getMedicationId() {
        return medicationId;
    }

    public void setMedicationId(double medicationId) {
        this.medicationId = medicationId;
    }

    public double getUserId() {
        return userId;
    }

    public void setUserId(double userId) {
        this.userId = userId;
    }
}
