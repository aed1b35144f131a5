/*
 * Detail screen for one physician. The id and care-team state come from the intent; the physician
 * list is fetched onto a private bus, and the matching entry fills the name and specialty. The
 * button and the app bus's CareTeamUpdateEvent are handed to the CareTeamMemberActivity base,
 * which toggles membership and updates the button.
 */
package com.belvarel.medical.physician;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.TextView;
import com.belvarel.events.CareTeamUpdateEvent;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.aco.CareTeamMemberActivity;
import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * One physician, named by the selection id: name and specialty, and the button that adds them
 * to the care team or removes them from it.
 */
public class PhysicianInfoActivity extends CareTeamMemberActivity {

    @Inject Bus mBus;
    @Inject SharedPersistence mPersistence;
    @InjectView(R.id.physician_name) TextView mName;
    @InjectView(R.id.physician_specialty) TextView mSpecialty;
    @InjectView(R.id.add_careteam) Button mAddCareTeamButton;
    private String mPhysicianId;
    private UserProfile mUserProfile;

    /**
     * The physicians arrive as a raw ArrayList, so on a bus of their own (see PhysicianListActivity).
     */
    private final Bus mPhysicianBus = new Bus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app-bus registration lasts until onDestroy unregisters it, and it is what lets
        // handleCareTeamUpdate receive care-team results.
        mBus.register(this);
        setContentView(R.layout.activity_physician_info);
        ButterKnife.inject(this);
        setTitle(R.string.physicians);
        mUserProfile = mPersistence.readDefaultUserProfile();

        Intent i = getIntent();
        mPhysicianId = i.getStringExtra(Constants.BUNDLE_SELECTION_ID);
        // A missing extra means "not a member" with a null care-team id. Only a member gets the
        // button switched to delete mode, before any data loads.
        setIsCareTeamMember(i.getBooleanExtra("IS_CARETEAM_MEMBER", false));
        setCareTeamId(i.getStringExtra("CARETEAM_ID"));
        if (isCareTeamMember()) {
            setCareTeamButtonToDelete(mAddCareTeamButton);
        }

        // An anonymous subscriber keeps the ArrayList handler off this activity, so only
        // mPhysicianBus delivers the list. The whole list is scanned: with no matching id the
        // views keep their layout text, and with duplicate ids the last match wins.
        mPhysicianBus.register(new Object() {
            @Subscribe
            public void showPhysician(ArrayList<PhysicianSummary> physicians) {
                for (PhysicianSummary physician : physicians) {
                    if (physician.id.equals(mPhysicianId)) {
                        mName.setText(physician.name);
                        mSpecialty.setText(physician.specialty);
                    }
                }
            }
        });
        HTTPService.GetPhysicians(this, mPhysicianBus);
    }

    @Override
    protected void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.add_careteam)
    public void addCareTeamMember() {
        // Sends a CareTeamMember of type "physician" with this id, together with the stored
        // profile and the app bus, to the base toggle.
        toggleCareTeamMember(mAddCareTeamButton, new CareTeamMember("physician", mPhysicianId), mUserProfile, mBus);
    }

    @Subscribe
    public void handleCareTeamUpdate(CareTeamUpdateEvent e) {
        onCareTeamUpdate(e, mAddCareTeamButton);
    }
}
