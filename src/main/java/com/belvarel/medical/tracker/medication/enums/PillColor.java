/*
 * Maps each pill colour constant to an Android colour int parsed from a hex string, converts
 * stored names back to constants, and builds a sorted set of display names for pickers.
 */
package com.belvarel.medical.tracker.medication.enums;

import android.graphics.Color;
import android.util.Log;

import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

public enum PillColor {
    /**
     * Color.parseColor runs while the enum class initialises, so an exception from any of these
     * strings would stop the whole class from loading.
     */
    YELLOW(Color.parseColor("#FFCC33")),
    WHITE(Color.parseColor("#FFFFFF")),
    BLUE(Color.parseColor("#3366CC")),
    RED(Color.parseColor("#FF3333")),
    GREEN(Color.parseColor("#339933")),
    BLACK(Color.parseColor("#333333")),
    PINK(Color.parseColor("#FF99FF")),
    BROWN(Color.parseColor("#996633")),
    ORANGE(Color.parseColor("#FF9933")),
    PURPLE(Color.parseColor("#9966FF")),
    GRAY(Color.parseColor("#999999")),
    TURQUOISE(Color.parseColor("#33CCCC"));

    private static final String TAG = "PillColor";
    private final int color;
    PillColor(int color) {this.color = color;}

    public int getColor() {
        return color;
    }

    public static PillColor getDefault() {
        return RED;
    }

    /**
     * Case-insensitive match on the constant name; unknown and blank input both log a warning and
     * return RED, so callers never receive null.
     */
    public static PillColor parseFromName(String pillColor) {
        if (!StringUtils.isBlank(pillColor)) {
            for (PillColor color : PillColor.values()) {
                if (pillColor.equalsIgnoreCase(color.name())) return color;
            }
            Log.w(TAG, "Failure to get Color: " + pillColor);
            return getDefault();
        } else {
                Log.w(TAG, "Color is blank: " + pillColor);
                return getDefault();
        }

    }

    public String getDisplayName() {
        return WordUtils.capitalizeFully(this.name());
    }

    /**
     * Produces names such as "Turquoise" in a case-insensitive TreeSet, so iteration is
     * alphabetical rather than declaration order, with Black first and Yellow last.
     */
    public static SortedSet<String> getPillColorNames()  {
        SortedSet<String> pillColors = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (PillColor pillColor : PillColor.values()) {
            String colorName = pillColor.getDisplayName().replaceAll("_"," ");
            colorName = WordUtils.capitalizeFully(colorName);
            pillColors.add(colorName);
        }
        return pillColors;
    }
}
