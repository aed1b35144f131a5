/*
 * Shows the care team screen. onCreate sets the layout, loads the default user profile, registers
 * with the event bus, swaps in CareTeamFragment and records a screen-view analytics event. When
 * persistence holds no user ID, it resets the per-user settings and opens the first-launch screen.
 */
package com.belvarel.medical.aco;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvarel.common.AxialBaseFragmentActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.home.FirstLaunchActivity;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.modules.CareTeamActivityModule;
import com.belvarel.services.mixpanel.MixpanelService;
import com.squareup.otto.Bus;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class CareTeamActivity extends AxialBaseFragmentActivity {
    private FragmentManager mFragmentManager = getFragmentManager();
    private UserProfile mUserProfile;


    @Inject
    Bus mBus;

    @Inject
    SharedPersistence mPersistence;

    @Inject
    MixpanelService mMixpanelService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected fields are read right after this call, so they must be filled in by the
        // time it returns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_care_team);

        mUserProfile = mPersistence.readDefaultUserProfile();

        mBus.register(this);
        // The tag "CARETEAM" lets the fragment be found again through the fragment manager.
        mFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.left_in,
                        R.anim.right_out)
                .replace(R.id.fragment_container, CareTeamFragment.newInstance(), "CARETEAM")
                .commit();

        if (getIntent().hasExtra("SOURCE")) {
            getIntent().getStringExtra("SOURCE");
        }
        mMixpanelService.addEvent("Screen Viewed").
                withProperty("Screen Name", "Care Team").track();

        // A null or empty user ID both count as signed out.
        if (mPersistence.getUserID() == null || mPersistence.getUserID().length() == 0 ) {
            // The stored ID is read again here, so the null or empty value is what gets removed
            // and saved as the previous ID.
            mPersistence.removeUserProfile(mPersistence.getUserID());
            mPersistence.setPreviousUserID(mPersistence.getUserID());
            mPersistence.setNewsPersonalized(false);
            mPersistence.setAutoSync(false);
            mPersistence.setNewUserSignIn(false);
            mPersistence.clearUserID();
            showFirstLaunchScreen();
        }
    }


    private void showFirstLaunchScreen(){
        Intent configIntent = new Intent(this, FirstLaunchActivity.class)
                .putExtra("from", "trackers")
                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(configIntent);
    }


    @Override
    public List<Object> getModules() {
        // The cast to Object makes Arrays.asList return a List<Object> with this one module.
        return Arrays.asList((Object) new CareTeamActivityModule(this));
    }

    @Nullable
    @Override
    public ComponentName getCallingActivity() {
        return super.getCallingActivity();

    }
}
