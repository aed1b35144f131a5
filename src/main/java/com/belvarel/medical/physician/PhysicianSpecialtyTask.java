package com.belvarel.medical.physician;

import android.os.AsyncTask;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the specialties of the given physicians, each once, in the order they first appear.
 */
public class PhysicianSpecialtyTask extends AsyncTask<List<PhysicianSummary>, Void, String[]> {

    @Override
    protected String[] doInBackground(List<PhysicianSummary>... physicians) {
        Set<String> specialties = new LinkedHashSet<>();
        for (PhysicianSummary physician : physicians[0]) {
            specialties.add(physician.specialty);
        }
        return specialties.toArray(new String[specialties.size()]);
    }
}
