/*
 * A medication record whose snake_case fields hold identifiers, appearance details, strength and
 * owning ids, plus a list of MedicationSchedule objects. As a Tracker it supplies the type name,
 * title string, icon and a two-line summary for a snapshot entry. The summary,
 * getDailyDosageAmount and getTime24 read only the first MedicationSchedule and its first
 * DailySchedule, so an empty list at either level throws IndexOutOfBoundsException.
 */
package com.belvarel.db;

import com.belvarel.medical.R;
import com.belvarel.medical.models.Tracker;
import com.belvarel.medical.tracker.medication.DailySchedule;
import com.belvarel.medical.tracker.medication.MedicationSchedule;
import com.belvarel.medical.tracker.medication.enums.DosageForm;
import com.belvarel.medical.utils.DateConversion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;

/**
 * Being Serializable, every MedicationSchedule held in the list must also be serializable, or
 * writing a Med fails at runtime.
 */
public class Med extends Tracker implements Serializable {

    private String spl_set_id;
    private String ndc9;
    private String ndc11;
    private String dosage_form;
    private String shape;
    private String size;
    private String color;
    private Integer score;
    private String name;
    private String rx_name;
    private String updated_at;
    private String imprint;
    private String image_url;
    private String strength;
    private Long oakz_id;
    private Long user_id;
    private Long medication_id;
    /**
     * Starts as an empty list rather than null, so the getter returns a list until
     * setMedicationSchedules replaces it.
     */
    private List<MedicationSchedule> medication_schedules = new ArrayList<MedicationSchedule>();

    public Med() {}


    /**
     * Sets every scalar field; the schedule list keeps its empty default.
     */
    public Med(String spl_set_id, String ndc9, String ndc11, String dosage_form, String shape,
               String size, String color, Integer score, String name, String rx_name,
               String updated_at, String imprint, String image_url, String strength, Long oakz_id,
               Long user_id, Long medication_id) {

        this.spl_set_id = spl_set_id;
        this.ndc9 = ndc9;
        this.ndc11 = ndc11;
        this.dosage_form = dosage_form;
        this.shape = shape;
        this.size = size;
        this.color = color;
        this.score = score;
        this.name = name;
        this.rx_name = rx_name;
        this.updated_at = updated_at;
        this.imprint = imprint;
        this.image_url = image_url;
        this.strength = strength;
        this.oakz_id = oakz_id;
        this.user_id = user_id;
        this.medication_id = medication_id;
    }

    public String getSpl_set_id() {
        return spl_set_id;
    }

    public void setSpl_set_id(String spl_set_id) {
        this.spl_set_id = spl_set_id;
    }

    public String getNdc9() {
        return ndc9;
    }

    public void setNdc9(String ndc9) {
        this.ndc9 = ndc9;
    }

    public String getNdc11() {
        return ndc11;
    }

    public void setNdc11(String ndc11) {
        this.ndc11 = ndc11;
    }

    public String getDosage_form() {
        return dosage_form;
    }

    public void setDosage_form(String dosage_form) {
        this.dosage_form = dosage_form;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRx_name() {
        return rx_name;
    }

    public void setRx_name(String rx_name) {
        this.rx_name = rx_name;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getImprint() {
        return imprint;
    }

    public void setImprint(String imprint) {
        this.imprint = imprint;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public Long getOakz_id() {
        return oakz_id;
    }

    public void setOakz_id(Long oakz_id) {
        this.oakz_id = oakz_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getMedication_id() {
        return medication_id;
    }

    public void setMedication_id(Long medication_id) {
        this.medication_id = medication_id;
    }

    /**
     * Returns the held list itself, so callers' changes to it alter this Med.
     */
    public List<MedicationSchedule> getMedicationSchedules() {
        return medication_schedules;
    }

    public int getDailyDosageAmount() {
        // Any later schedules or daily entries are ignored.
        DailySchedule schedule = getMedicationSchedules().get(0).getDailySchedule().get(0);
        return schedule.getDose();
    }

    /**
     * Stores the reference as given; passing null makes later getMedicationSchedules().get(0)
     * calls throw NullPointerException.
     */
    public void setMedicationSchedules(List<MedicationSchedule> medication_schedules) {
        this.medication_schedules = medication_schedules;
    }

    @Override
    public String getDataAsString() {
        MedicationSchedule schedule = getMedicationSchedules().get(0);
        DailySchedule dailySchedule = schedule.getDailySchedule().get(0);
        int dose = dailySchedule.getDose();
        String time = dailySchedule.getTime();

        // Only doses above one count as plural, so a dose of 0 or 1 uses the singular enum name.
        boolean plural = dose > 1;
        // Only the text before the first comma is used; a value without a comma is taken whole,
        // and a null dosage_form throws NullPointerException here.
        String formString = getDosage_form().split(",")[0];
        DosageForm form = DosageForm.parseFromName(formString);

        if (plural) {
            // capitalizeFully lowercases the text and then capitalises each word, so "TABLET"
            // becomes "Tablet".
            formString = WordUtils.capitalizeFully(form.getPlural());
        } else {
            formString = WordUtils.capitalizeFully(form.name());
        }

        // With name "Aspirin", dose 2 and time "14:00", the result is "Aspirin", a newline, then
        // "2 " plus the plural form, " at ", and the 12-hour text from DateConversion.
        return name + "\n" + dose + " " + formString + " at " + DateConversion.convert24HourTo12Hour(time);
    }

    @Override
    public String getTypeName() {
        return "Medications";
    }

    @Override
    public int getTitleID() {
        return R.string.medications_app_name;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.pill;
    }

    @Override
    protected boolean showTime() {
        return false;
    }

    public String getTime24() {
        MedicationSchedule schedule = getMedicationSchedules().get(0);
        DailySchedule dailySchedule = schedule.getDailySchedule().get(0);
        dailySchedule.getDose();
        // Returns the stored time string unchanged, in the 24-hour form that getDataAsString
        // converts.
        return dailySchedule.getTime();
    }

}
