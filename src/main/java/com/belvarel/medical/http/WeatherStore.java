/*
 * Fetches the current weather for the user through the weather resource. Coordinates are added
 * only when the profile holds a location.
 */
package com.belvarel.medical.http;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.models.UserLocation;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.models.Weather;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * The current weather where the profile's location is, or the server's default place when the
 * profile has no location.
 */
public class WeatherStore extends UserDataStore {

    private static final String TAG = "WeatherStore";

    public WeatherStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getWeather(final ObjectResponse<Weather> response) {
        Builders.Any.B request = Ion.with(context).load(getUrl("weather"));
        UserLocation location = userProfile.getLocation();
        if (location != null) {
            // With lat 40.5 and lng -73.9 the request gains ?lat=40.5&lng=-73.9. Without a
            // location no query is added.
            request.addQuery("lat", String.valueOf(location.getLat())).addQuery("lng", String.valueOf(location.getLng()));
        }
        request.as(Weather.class).setCallback(new FutureCallback<Weather>() {
            @Override
            public void onCompleted(Exception e, Weather weather) {
                if (e != null) {
                    Log.e(TAG, "Weather failed", e);
                }
                // Errors are logged and the callback still runs, with null.
                response.onSuccess(e == null ? weather : null);
            }
        });
    }
}
