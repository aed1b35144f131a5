/*
 * Reads the user's headache entries from the headaches resource as a list of Headache entries for
 * the callback.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.Headache;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class HeadacheStore extends UserDataStore {

    public HeadacheStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<Headache> response) {
        getList("headaches", new TypeToken<ArrayList<Headache>>() {}, response);
    }
}
