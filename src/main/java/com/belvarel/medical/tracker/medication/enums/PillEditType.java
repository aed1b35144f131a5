package com.belvarel.medical.tracker.medication.enums;

import org.apache.commons.lang.WordUtils;

/**
 * The appearance property being picked; shown in the picker's title, e.g. "Shape".
 */
public enum PillEditType {
    SHAPE,
    COLOR;

    @Override
    public String toString() {
        return WordUtils.capitalizeFully(name());
    }
}
