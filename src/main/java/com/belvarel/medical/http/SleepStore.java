/*
 * Reads the user's sleep entries from the sleeps resource as a list of Sleep entries for the
 * callback.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.Sleep;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SleepStore extends UserDataStore {

    public SleepStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<Sleep> response) {
        getList("sleeps", new TypeToken<ArrayList<Sleep>>() {}, response);
    }
}
