package it.sephiroth.android.library.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the sephiroth library's MathUtils (only random(int, int) is rebuilt).
 */
public class MathUtils {

    private MathUtils() {
    }

    /**
     * Returns a uniformly random int between min and max, both included.
     */
    public static int random(int min, int max) {
        if (max < min) {
            throw new IllegalArgumentException("max " + max + " is less than min " + min);
        }
        // Done in long so that a range reaching Integer.MAX_VALUE does not overflow.
        return (int) ThreadLocalRandom.current().nextLong(min, (long) max + 1);
    }
}
