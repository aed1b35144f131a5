/*
 * Reads the user's glucose readings from the glucoses resource as a list of Glucose entries for
 * the callback.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.Glucose;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GlucoseStore extends UserDataStore {

    public GlucoseStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<Glucose> response) {
        getList("glucoses", new TypeToken<ArrayList<Glucose>>() {}, response);
    }
}
