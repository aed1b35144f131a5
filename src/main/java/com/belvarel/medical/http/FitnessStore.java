/*
 * Reads the user's fitness sessions from the fitnesses resource as a list of Fitness entries for
 * the callback.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.Fitness;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FitnessStore extends UserDataStore {

    public FitnessStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<Fitness> response) {
        getList("fitnesses", new TypeToken<ArrayList<Fitness>>() {}, response);
    }
}
