/*
 * Holds the weather's text title, read-only once parsed.
 */
package com.belvarel.medical.models;

public class WeatherDescription {

    private String title;

    public String getTitle() {
        return title;
    }
}
