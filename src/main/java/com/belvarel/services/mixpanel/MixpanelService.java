package com.belvarel.services.mixpanel;

import android.util.Log;

import com.belvarel.medical.sharedpreferences.SharedPersistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's analytics: events are built with their properties and written to the log; no
 * analytics service is reached. Nothing is tracked while the user has turned tracking off.
 */
public class MixpanelService {

    private static final String TAG = "Mixpanel";
    private final SharedPersistence mPersistence;

    public MixpanelService(SharedPersistence persistence) {
        mPersistence = persistence;
    }

    public Event addEvent(String name) {
        return new Event(name);
    }

    public void trackScreenView(String screenName) {
        addEvent("Screen Viewed").withProperty("Screen Name", screenName).track();
    }

    public void trackOnboardingScreenView(String screenName) {
        addEvent("Onboarding Screen Viewed").withProperty("Screen Name", screenName).track();
    }

    /** Events are written as they are tracked, so there is nothing left to send. */
    public void flush() {
        Log.d(TAG, "flush");
    }

    public class Event {

        private final String mName;
        private final Map<String, Object> mProperties = new LinkedHashMap<String, Object>();

        private Event(String name) {
            mName = name;
        }

        public Event withProperty(String name, Object value) {
            mProperties.put(name, value);
            return this;
        }

        public void track() {
            if (!mPersistence.isTrackingDisabled()) {
                Log.i(TAG, mName + " " + mProperties);
            }
        }
    }
}
