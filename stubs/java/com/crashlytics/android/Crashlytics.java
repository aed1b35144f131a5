package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which is not rebuilt: start() logs each uncaught
 * exception and hands it on to the handler that was there before.
 */
public class Crashlytics {

    private static boolean started;

    public static synchronized void start(Context context) {
        if (started) return;
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("Crashlytics", "Uncaught exception in " + thread.getName(), e);
                if (previous != null) previous.uncaughtException(thread, e);
            }
        });
    }
}
