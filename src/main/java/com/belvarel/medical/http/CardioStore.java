/*
 * Reads the user's blood pressure and heart rate entries from the cardios resource and passes them
 * to the callback as a list.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.Cardio;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CardioStore extends UserDataStore {

    public CardioStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<Cardio> response) {
        getList("cardios", new TypeToken<ArrayList<Cardio>>() {}, response);
    }
}
