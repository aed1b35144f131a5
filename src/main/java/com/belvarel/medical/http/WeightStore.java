/*
 * Reads the user's weight goal and weight history through UserDataStore. Both come back as lists.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.models.Weight;
import com.belvarel.medical.models.WeightGoal;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class WeightStore extends UserDataStore {

    public WeightStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getGoal(ArrayResponse<WeightGoal> response) {
        // The goal arrives as a list, like every other getList result, so callers take the entry
        // they need from it.
        getList("weight_goal", new TypeToken<ArrayList<WeightGoal>>() {}, response);
    }

    public void getHistory(ArrayResponse<Weight> response) {
        getList("weights", new TypeToken<ArrayList<Weight>>() {}, response);
    }
}
