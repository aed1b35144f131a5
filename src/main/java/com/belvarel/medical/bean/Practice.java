package com.belvarel.medical.bean;

import com.belvarel.medical.physician.PhysicianSummary;

import java.util.ArrayList;

/**
 * One of the hospital's practices, as the "practices" resource lists it with its physicians.
 */
public class Practice {

    private String name;
    private ArrayList<PhysicianSummary> physicians;

    public ArrayList<PhysicianSummary> getPhysicianList() {
        return physicians;
    }

    @Override
    public String toString() {
        return name;
    }
}
