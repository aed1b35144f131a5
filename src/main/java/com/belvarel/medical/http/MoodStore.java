/*
 * Lists the user's mood entries and posts new ones. Both calls go through UserDataStore, under the
 * moods resource.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.Mood;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MoodStore extends UserDataStore {

    public MoodStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<Mood> response) {
        getList("moods", new TypeToken<ArrayList<Mood>>() {}, response);
    }

    public void addMood(Mood mood, ObjectResponse<Mood> response) {
        // The reply is parsed as a Mood, so the caller gets the server's copy of the entry.
        add("moods", mood, Mood.class, response);
    }
}
