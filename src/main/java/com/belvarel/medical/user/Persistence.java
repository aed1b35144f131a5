package com.belvarel.medical.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvarel.medical.models.UserProfile;
import com.google.gson.Gson;

/**
 * One user's profile, kept as JSON in a preferences file of that user's own.
 */
public class Persistence {

    private static final String PROFILE = "PROFILE";
    private final SharedPreferences mPreferences;

    public Persistence(Context context, String userId) {
        mPreferences = context.getSharedPreferences("USER_" + userId, Context.MODE_PRIVATE);
    }

    public void persistUserProfile(UserProfile userProfile) {
        mPreferences.edit().putString(PROFILE, new Gson().toJson(userProfile)).commit();
    }

    /**
     * An empty profile when none is stored.
     */
    public UserProfile readUserProfile() {
        String json = mPreferences.getString(PROFILE, null);
        return json == null ? new UserProfile() : new Gson().fromJson(json, UserProfile.class);
    }

    public void clear() {
        mPreferences.edit().clear().commit();
    }
}
