/*
 * Type says which list is filled. The first constructor sets healthEvents with an HTTP verb. The
 * second sets healthEventCategories and leaves httpType null. Each constructor leaves the other
 * list null.
 */
package com.belvarel.events;

import com.belvarel.medical.models.HealthEvent;
import com.belvarel.medical.models.HealthEventCategory;

import java.util.ArrayList;

/**
 * The user's health events, or the categories an event can have.
 */
public class HealthJournalEvent {

    public enum Type {EVENT, CATEGORY}

    public enum HTTPType {GET}

    public final Type type;
    public final HTTPType httpType;
    public ArrayList<HealthEvent> healthEvents;
    public ArrayList<HealthEventCategory> healthEventCategories;

    public HealthJournalEvent(Type type, HTTPType httpType, ArrayList<HealthEvent> healthEvents) {
        this.type = type;
        this.httpType = httpType;
        this.healthEvents = healthEvents;
    }

    /**
     * Category results carry no HTTP verb, so httpType is null here.
     */
    public HealthJournalEvent(Type type, ArrayList<HealthEventCategory> healthEventCategories) {
        this.type = type;
        this.httpType = null;
        this.healthEventCategories = healthEventCategories;
    }
}
