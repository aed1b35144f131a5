/*
 * Plain holder of a latitude/longitude pair plus place name, country and state strings, read and
 * written only through its getters and setters; a UserProfile carries one through setLocation.
 */
package com.belvarel.medical.models;

/**
 * Where the user is: coordinates, and the place name and country the geocoder found for them.
 */
public class UserLocation {

    /**
     * Unset coordinates stay 0.0 and unset strings stay null; no setter checks or converts its
     * value, and no field is derived from another.
     */
    private double lat;
    private double lng;
    private String name;
    private String country;
    private String state;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
