package com.belvarel.events;

import com.belvarel.medical.models.Tracker;

import java.util.ArrayList;

/**
 * A tracker history arrived (GET_EVENT), or the user picked the time of a new entry
 * (TIME_EVENT, with the time as ISO text).
 */
public class TrackerEvent {

    public enum EventType {GET_EVENT, TIME_EVENT}

    public enum TrackerType {HEALTH_EVENT, WEIGHT, CARDIO, GLUCOSE, ACTIVITY, SLEEP, HEADACHE, MOOD}

    public final EventType type;
    public TrackerType trackerType;
    public ArrayList<Tracker> trackers;
    public String time;

    public TrackerEvent(EventType type, TrackerType trackerType, ArrayList<Tracker> trackers) {
        this.type = type;
        this.trackerType = trackerType;
        this.trackers = trackers;
    }

    public TrackerEvent(EventType type, String time) {
        this.type = type;
        this.time = time;
    }
}
