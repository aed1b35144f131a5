package com.belvarel.medical.contactus;

/**
 * One entry of the hospital's phone directory: a service and its number.
 */
public class PhoneDirectory {

    public String id;
    public String name;
    public String phone;

    @Override
    public String toString() {
        return name;
    }
}
