package com.belvarel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

/**
 * Clicks as a user does. A ButterKnife click listener ignores every click, in any screen, until
 * the re-enabling post of the previous one has run; a post lost with a detached row or a test's
 * looper reset would silence it for good, so the flag is set again before each click.
 */
public final class Clicks {

    private Clicks() {}

    /** Clicks the view, then runs the main looper. */
    public static void click(Activity activity, int id) {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
