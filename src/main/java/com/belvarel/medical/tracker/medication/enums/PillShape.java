package com.belvarel.medical.tracker.medication.enums;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

public enum PillShape {
    RECTANGLE,
    CAPSULE,
    CLOVER,
    BULLET,
    DIAMOND,
    DOUBLE_CIRCLE,
    FREEFORM,
    GEAR,
    HEPTAGON,
    HEXAGON,
    OCTAGON,
    OVAL,
    PENTAGON,
    ROUND,
    SEMICIRCLE,
    SQUARE,
    TEAR,
    TRAPEZOID,
    TRIANGLE,

    INHALER,
    SYRINGE,
    SUPPOSITORY,
    DROPPER,
    PATCH,
    GUMMY,
    CREAM,
    DROPPER_DROP,
    SPRAY_SPRAY,
    PUFF,
    CREAM_CREAM,
    SPRAY;

    private static final String TAG = "PillShape";

    /**
     * These are the second layers paired with a primary shape by getSecondaryShapeIfExist. They
     * are never offered for picking, so getPillShapeNames leaves them out.
     */
    private static PillShape[] ignoreForShapeListArray = { SPRAY_SPRAY, PUFF, CREAM_CREAM, DROPPER_DROP };

    public static PillShape getDefault() {
        return RECTANGLE;
    }

    public static PillShape parseFromName(String pillShape) {
        if (!StringUtils.isBlank(pillShape)) {
            // Spaces become underscores so a display name from getPillShapeNames such as "Double
            // Circle" parses back to DOUBLE_CIRCLE. The capitalisation does not affect the
            // case-insensitive comparison below.
            pillShape = WordUtils.capitalizeFully(pillShape.replace(" ", "_"));
            for (PillShape shape : PillShape.values()) {
                if (pillShape.equalsIgnoreCase(shape.name())) return shape;
            }
            Log.w(TAG, "Failure to get pill shape: " + pillShape);
            return getDefault();
        } else {
            return getDefault();
        }
    }

    /**
     * This returns the specific resource for an Medication shape
     * @param context to get the resources
     * @return an id to the shape base
     */
    public int lookUpBase(Context context) {
        return lookUpDrawable(context, LayerType.BASE,0);
    }

    /**
     * This returns the specific resource for an Medication shape
     * @param context to get the resources
     * @return an id to the shape overlay
     */
    public int lookUpOverlay(Context context) {
        return lookUpDrawable(context, LayerType.OVERLAY,0);
    }

    /**
     * This returns the specific resource for an Medication shape
     * @param context to get the resources
     * @return an id to the shape shadow
     */
    public int lookUpShadow(Context context) {
        return lookUpDrawable(context, LayerType.SHADOW,0);
    }

    /**
     * This returns the specific resource for an Medication shape
     * @param context to get the resources
     * @return an id to the shape score line
     */
    public int lookUpScore(Context context, int scoring) {
        return lookUpDrawable(context, LayerType.SCORE,scoring);
    }

    /**
     * An Medication Shape has several view layers ( e.g. base, overlay, score, shadow)
     * @param context to get the resources
     * @param layerType layers ( e.g. base, overlay, score, shadow)
     * @return an id to the well formatted resource
     */
    private int lookUpDrawable(Context context, LayerType layerType, int scoring) {
        String layerName = layerType.getLayerName();
        int defaultDrawable = layerType.getDefaultDrawable();
        try {
            // The resource name is built from the lowercased constant. For DOUBLE_CIRCLE with
            // layer name L and scoring 2 it is med_pill_double_circle_L_2, so renaming a constant
            // requires renaming its drawables.
            String drawableName = "med_pill_" + this.name().toLowerCase() + "_" + layerName;
            // Scoring of zero or below adds no suffix; base, overlay and shadow always pass 0.
            if (scoring > 0) {
                drawableName = drawableName + "_" + scoring;
            }
            // getIdentifier returns 0 when nothing matches; the layer default is returned then.
            defaultDrawable = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            if (defaultDrawable == 0) {
                Log.w(TAG, "Look up " + layerName + "for " + this.name() + " is not found");
                defaultDrawable = layerType.getDefaultDrawable();
            }
        } catch (Exception e ) {
            Log.e(TAG, "Look Up " + layerName + " :" + this.name(), e);
        }
        return defaultDrawable;
    }

    public String getDisplayName() {
        return WordUtils.capitalizeFully(this.name());
    }

    public static SortedSet<String> getPillShapeNames()  {
        SortedSet<String> pillShapes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        for (PillShape pillShape : PillShape.values()) {

            // Secondary layers are never listed for the user.
            if (!Arrays.asList(ignoreForShapeListArray).contains(pillShape)) {
                String pillName = pillShape.getDisplayName().replaceAll("_"," ");
                pillName = WordUtils.capitalizeFully(pillName);
                pillShapes.add(pillName);
            }
        }
        return pillShapes;
    }

    /**
     * Returns the paired second layer for CREAM, INHALER, SPRAY and DROPPER; every other shape is
     * returned unchanged. A null argument throws in the switch.
     */
    public static PillShape getSecondaryShapeIfExist(PillShape pillShape) {
        switch (pillShape) {
            case CREAM:
                pillShape = CREAM_CREAM;
                break;
            case INHALER:
                pillShape = PUFF;
                break;
            case SPRAY:
                pillShape = SPRAY_SPRAY;
                break;
            case DROPPER:
                pillShape = DROPPER_DROP;
                break;
        }
        return pillShape;
    }
}
