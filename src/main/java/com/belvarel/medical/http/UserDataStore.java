/*
 * Every request URL is built from the oakz_uri format plus the profile's access token and a
 * resource name; subclasses supply only the resource name and the Gson type. getList loads a list
 * and add sends one object as JSON. Each logs any error and still calls onSuccess exactly once.
 */
package com.belvarel.medical.http;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Base of the stores that read and write one user's data under user/&lt;access token&gt;/ on the
 * server. Answers arrive on the main thread; a failed request answers null.
 */
public class UserDataStore {

    private static final String TAG = "UserDataStore";

    /**
     * Callback for list reads. A null result means the request failed; an empty list means there
     * were no entries.
     */
    public interface ArrayResponse<T> {
        void onSuccess(ArrayList<T> result);
    }

    public interface ObjectResponse<T> {
        void onSuccess(T result);
    }

    protected final Context context;
    protected final UserProfile userProfile;

    public UserDataStore(Context context, UserProfile userProfile) {
        this.context = context;
        this.userProfile = userProfile;
    }

    protected String getUrl(String resource) {
        // oakz_uri takes one %s. For resource "moods" and token t, the filled-in path is
        // user/t/moods.
        return String.format(context.getString(R.string.oakz_uri), "user/" + userProfile.getAccessToken() + "/" + resource);
    }

    protected <T> void getList(String resource, TypeToken<ArrayList<T>> type, final ArrayResponse<T> response) {
        Ion.with(context).load(getUrl(resource)).as(type).setCallback(new FutureCallback<ArrayList<T>>() {
            @Override
            public void onCompleted(Exception e, ArrayList<T> result) {
                if (e != null) {
                    Log.e(TAG, "Get failed", e);
                }
                // Failure reaches the same onSuccess, so every caller must test for null before
                // using the result.
                response.onSuccess(e == null ? result : null);
            }
        });
    }

    protected <T> void add(String resource, T item, Class<T> type, final ObjectResponse<T> response) {
        // Gson serializes the item into a tree. getAsJsonObject throws if the item does not
        // serialize to a JSON object.
        JsonObject body = new Gson().toJsonTree(item).getAsJsonObject();
        // Setting a body makes Ion send a POST. The reply is parsed as the item's own class.
        Ion.with(context).load(getUrl(resource)).setJsonObjectBody(body).as(type).setCallback(new FutureCallback<T>() {
            @Override
            public void onCompleted(Exception e, T result) {
                if (e != null) {
                    Log.e(TAG, "Add failed", e);
                }
                response.onSuccess(e == null ? result : null);
            }
        });
    }
}
