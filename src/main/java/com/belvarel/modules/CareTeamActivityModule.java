package com.belvarel.modules;

import com.belvarel.medical.aco.CareTeamActivity;
import com.belvarel.medical.aco.CareTeamFragment;
import com.belvarel.medical.aco.ContactsFragment;

import dagger.Module;

/**
 * The care-team screen and the fragments it shows, on top of the application's graph.
 */
@Module(
        injects = {
                CareTeamActivity.class,
                CareTeamFragment.class,
                ContactsFragment.class,
        },
        addsTo = ApplicationModule.class,
        library = true
)
public class CareTeamActivityModule {

    private final CareTeamActivity mActivity;

    public CareTeamActivityModule(CareTeamActivity activity) {
        mActivity = activity;
    }
}
