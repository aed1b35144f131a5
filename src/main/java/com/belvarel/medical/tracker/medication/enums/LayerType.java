package com.belvarel.medical.tracker.medication.enums;

import com.belvarel.medical.R;

/**
 * The drawn layers of a medication image. The layer name is the suffix of its drawables,
 * med_pill_&lt;shape&gt;_&lt;layer&gt;; only the base layer has a fallback.
 */
public enum LayerType {
    BASE("base", R.drawable.med_pill_rectangle_base),
    OVERLAY("overlay", 0),
    SHADOW("shadow", 0),
    SCORE("score", 0);

    private final String layerName;
    private final int defaultDrawable;

    LayerType(String layerName, int defaultDrawable) {
        this.layerName = layerName;
        this.defaultDrawable = defaultDrawable;
    }

    public String getLayerName() {
        return layerName;
    }

    public int getDefaultDrawable() {
        return defaultDrawable;
    }
}
