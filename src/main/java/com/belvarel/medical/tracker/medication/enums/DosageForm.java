/*
 * Enumerates the forms a medication dose can take, each paired with an uppercase plural label, and
 * turns stored text back into a constant by case-insensitive name match, falling back to TABLET.
 */
package com.belvarel.medical.tracker.medication.enums;

import android.util.Log;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

public enum DosageForm {
    NONE("NONE"),
    TABLET("TABLETS"),
    PILL("PILLS"),
    UNIT("UNITS"),
    SUPPOSITORY("SUPPOSITORIES"),
    DROP("DROPS"),
    PATCH("PATCHES"),
    GUMMY("GUMMIES"),
    SPRAY("SPRAYS");

    private static final String TAG = "DosageForm";
    private final String plural;

    DosageForm(String plural){
        this.plural = plural;
    }

    public String getPlural(){
        return plural;
    }

    /**
     * Matches against the constant name, not the plural, so "tablets" finds nothing and yields
     * TABLET after a warning; blank input returns TABLET without logging.
     */
    public static DosageForm parseFromName(String dosageForm) {
        if (!StringUtils.isBlank(dosageForm)) {
            for (DosageForm form : DosageForm.values()) {
                if (dosageForm.equalsIgnoreCase(form.name())) return form;
            }
            Log.w(TAG, "Failure to get DosageForm: " + dosageForm);
            return getDefault();
        }
        return getDefault();
    }

    public String getDisplayName() {
        return WordUtils.capitalizeFully(this.name());
    }

    public static DosageForm getDefault() {
        return TABLET;
    }
}
