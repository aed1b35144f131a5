/*
 * Checks how PillShape, PillColor and DosageForm turn names into constants, including the default
 * each returns for unknown input, and which shapes PillShape pairs with a secondary shape.
 */
package com.belvarel.medical.tracker.medication.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnumsTest {

    @Test
    public void pillShapeParsesDisplayNamesAndDefaults() {
        assertEquals(PillShape.DOUBLE_CIRCLE, PillShape.parseFromName("Double Circle"));
        // Unknown and blank names both fall back to RECTANGLE.
        assertEquals(PillShape.RECTANGLE, PillShape.parseFromName("blob"));
        assertEquals(PillShape.RECTANGLE, PillShape.parseFromName(" "));
        assertTrue(PillShape.getPillShapeNames().contains("Double Circle"));
        // PUFF is a constant, but "Puff" is not among the shape names offered.
        assertFalse(PillShape.getPillShapeNames().contains("Puff"));
    }

    @Test
    public void secondaryShapesPairWithTheirPrimary() {
        assertEquals(PillShape.PUFF, PillShape.getSecondaryShapeIfExist(PillShape.INHALER));
        assertEquals(PillShape.CREAM_CREAM, PillShape.getSecondaryShapeIfExist(PillShape.CREAM));
        // A shape with no pair is returned unchanged.
        assertEquals(PillShape.ROUND, PillShape.getSecondaryShapeIfExist(PillShape.ROUND));
    }

    @Test
    public void pillColorParsesOrFallsBackToRed() {
        assertEquals(PillColor.BLUE, PillColor.parseFromName("blue"));
        assertEquals(PillColor.RED, PillColor.parseFromName("mauve"));
        // Null gives RED like any unknown name, rather than throwing.
        assertEquals(PillColor.RED, PillColor.parseFromName(null));
    }

    @Test
    public void dosageFormParsesNamesNotPlurals() {
        assertEquals(DosageForm.DROP, DosageForm.parseFromName("drop"));
        // "drop" matches regardless of case, but the plural "DROPS" does not and falls back to
        // TABLET, as does an empty name.
        assertEquals(DosageForm.TABLET, DosageForm.parseFromName("DROPS"));
        assertEquals(DosageForm.TABLET, DosageForm.parseFromName(""));
    }
}
