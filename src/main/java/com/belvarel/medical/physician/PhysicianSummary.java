package com.belvarel.medical.physician;

/**
 * A physician of the hospital, as its lists show them.
 */
public class PhysicianSummary {

    public String id;
    public String name;
    public String specialty;
    public String image_url;

    @Override
    public String toString() {
        return name;
    }
}
