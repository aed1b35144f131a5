package com.belvarel.medical.models;

/**
 * One of the hospital's contact addresses.
 */
public class ContactUs {

    public String name;
    public String address;
    public String city;
    public String state;
    public String postal_code;
    public String phone;
}
