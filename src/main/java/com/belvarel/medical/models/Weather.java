package com.belvarel.medical.models;

/**
 * The current weather at the user's location; either part may be missing.
 */
public class Weather {

    private WeatherDescription description;
    private WeatherTemperature temperature;

    public WeatherDescription getWeatherDescription() {
        return description;
    }

    public WeatherTemperature getWeatherTemperature() {
        return temperature;
    }
}
