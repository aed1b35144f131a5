/*
 * Lists the user's health events and adds new ones through UserDataStore. Both calls use the
 * health_events resource.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.HealthEvent;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class HealthEventStore extends UserDataStore {

    public HealthEventStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<HealthEvent> response) {
        getList("health_events", new TypeToken<ArrayList<HealthEvent>>() {}, response);
    }

    public void addHealthEvent(HealthEvent event, ObjectResponse<HealthEvent> response) {
        // A failed post calls back with null instead of the stored event.
        add("health_events", event, HealthEvent.class, response);
    }
}
