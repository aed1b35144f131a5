/*
 * Mood entry that a form fills through setters and that can be posted with MoodStore.addMood. Gson
 * reads and writes the fields directly, so the setters are not needed for parsing. Its snapshot
 * line shows only happiness, with the entry's time.
 */
package com.belvarel.medical.models;

import com.belvarel.medical.R;

/**
 * A mood entry: happiness, anxiety and energy as fractions from 0 to 1, the sleep and exercise
 * answers as their labels, and notes.
 */
public class Mood extends Tracker {

    private float happiness;
    private float anxiety;
    private float energy;
    private String sleep;
    private String exercise;
    /**
     * Notes have a setter but no getter here. Gson still sends and reads them through the field.
     */
    private String notes;

    /**
     * The no-argument constructor lets a form create an empty entry and then fill it through the
     * setters.
     */
    public Mood() {}

    public float getHappiness() {
        return happiness;
    }

    public void setHappiness(float happiness) {
        this.happiness = happiness;
    }

    public float getAnxiety() {
        return anxiety;
    }

    public void setAnxiety(float anxiety) {
        this.anxiety = anxiety;
    }

    public float getEnergy() {
        return energy;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getExercise() {
        return exercise;
    }

    public void setExercise(String exercise) {
        this.exercise = exercise;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public String getTypeName() {
        return "Mood";
    }

    @Override
    public String getDataAsString() {
        // Math.round on a float yields an int, so happiness 0.75 shows as "Happiness 75%" and
        // 0.333 as "Happiness 33%".
        return "Happiness " + Math.round(happiness * 100) + "%";
    }

    @Override
    public int getTitleID() {
        return R.string.mymood;
    }

    @Override
    public int getSnapshotIconID() {
        return R.drawable.ic_tracker_mood;
    }

    @Override
    protected boolean showTime() {
        return true;
    }
}
