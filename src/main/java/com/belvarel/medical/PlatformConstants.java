package com.belvarel.medical;

import android.os.Build;

/**
 * PlatformConstants are convenience constants used by the application for checking platform
 * compatibility.
 */
public interface PlatformConstants {

    static final int MINIMUM_BLUR_SDK                   = Build.VERSION_CODES.JELLY_BEAN;   // minimum SDK for blurring

    /** Important SDK Versions for Notifications **/
    static final int MINIMUM_REMOVE_TIMESTAMP_NOTIFICATIONS = Build.VERSION_CODES.JELLY_BEAN_MR1;

    static final int MINIMUM_COLOR_IN_NOTIFICATIONS = Build.VERSION_CODES.LOLLIPOP;

    /**
     * Read once when the interface is initialized and compared against the thresholds above to
     * gate newer API calls.
     */
    static final int    CURRENT_SDK                     = Build.VERSION.SDK_INT; // OS version
}
