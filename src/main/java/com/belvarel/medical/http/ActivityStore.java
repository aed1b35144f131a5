/*
 * Reads the user's walk, run and bike goals and the step history from the server. Each method only
 * names a resource and a list type, then hands both to UserDataStore.getList, which calls back
 * with the parsed list.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.Activity;
import com.belvarel.medical.models.ActivityBikeGoal;
import com.belvarel.medical.models.ActivityRunGoal;
import com.belvarel.medical.models.ActivityWalkGoal;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ActivityStore extends UserDataStore {

    public ActivityStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getWalkGoal(ArrayResponse<ActivityWalkGoal> response) {
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // ActivityWalkGoal objects rather than generic maps.
        getList("activity_walk_goal", new TypeToken<ArrayList<ActivityWalkGoal>>() {}, response);
    }

    public void getRunGoal(ArrayResponse<ActivityRunGoal> response) {
        getList("activity_run_goal", new TypeToken<ArrayList<ActivityRunGoal>>() {}, response);
    }

    /** Bike goals are the server's plain activity goals. */
    public void getBikeGoal(ArrayResponse<ActivityBikeGoal> response) {
        getList("activity_goal", new TypeToken<ArrayList<ActivityBikeGoal>>() {}, response);
    }

    public void getHistory(ArrayResponse<Activity> response) {
        // The activities resource holds step-count entries, each parsed as an Activity tracker.
        getList("activities", new TypeToken<ArrayList<Activity>>() {}, response);
    }
}
