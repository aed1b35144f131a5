package com.belvarel.medical.models;

/**
 * The current temperature, held in degrees Celsius.
 */
public class WeatherTemperature {

    private double current;

    /**
     * Whole degrees in the user's units: Celsius for a metric profile, Fahrenheit otherwise.
     */
    public long getLocalizedCurrent(UserProfile userProfile) {
        return Math.round(userProfile.isMetric() ? current : current * 9 / 5 + 32);
    }
}
