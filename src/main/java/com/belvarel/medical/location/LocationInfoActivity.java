/*
 * Shows one location from its intent extras, with tappable phone, web and map links. The care-team
 * button is handled by CareTeamMemberActivity. This screen stays on the bus from onCreate to
 * onDestroy, so care-team update events reach it and are passed to the base class with the button.
 * The profile is read once in onCreate for later toggles.
 */
package com.belvarel.medical.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.TextView;
import com.belvarel.events.CareTeamUpdateEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.aco.CareTeamMemberActivity;
import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * One location, as its extras give it: name, type, address (a tap shows it on a map), phone and
 * web site, and the button that adds it to the care team or removes it from it.
 */
public class LocationInfoActivity extends CareTeamMemberActivity {

    @Inject Bus mBus;
    @Inject SharedPersistence mPersistence;
    @InjectView(R.id.location_name) TextView mName;
    @InjectView(R.id.location_type) TextView mType;
    @InjectView(R.id.location_address) TextView mAddress;
    @InjectView(R.id.location_phone) TextView mPhone;
    @InjectView(R.id.location_web) TextView mWeb;
    @InjectView(R.id.add_careteam) Button mAddCareTeamButton;
    private String mLocationId;
    private UserProfile mUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any click can happen, so the update from a toggle is never missed. It
        // is unregistered in onDestroy.
        mBus.register(this);
        setContentView(R.layout.activity_location_info);
        // Views must be injected after setContentView and before the setText calls below.
        ButterKnife.inject(this);
        setTitle(R.string.locations);
        mUserProfile = mPersistence.readDefaultUserProfile();

        Intent i = getIntent();
        mLocationId = i.getStringExtra("LOCATION_ID");
        mName.setText(i.getStringExtra("HOSPITAL_NAME"));
        mType.setText(i.getStringExtra("HOSPITAL_TYPE"));
        mAddress.setText(i.getStringExtra("HOSPITAL_ADDRESS"));
        mPhone.setText(i.getStringExtra("HOSPITAL_PHONE"));
        // Linkify runs after setText, because it scans the text already present.
        Linkify.addLinks(mPhone, Linkify.PHONE_NUMBERS);
        mWeb.setText(i.getStringExtra("HOSPITAL_WEB"));
        Linkify.addLinks(mWeb, Linkify.WEB_URLS);
        // A missing IS_CARETEAM_MEMBER extra counts as false, and a missing CARETEAM_ID as null.
        setIsCareTeamMember(i.getBooleanExtra("IS_CARETEAM_MEMBER", false));
        setCareTeamId(i.getStringExtra("CARETEAM_ID"));
        // Only an existing member switches the button to its delete state; otherwise the layout's
        // label stays.
        if (isCareTeamMember()) {
            setCareTeamButtonToDelete(mAddCareTeamButton);
        }
    }

    @Override
    protected void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.location_address)
    public void showOnMap() {
        // LATITUDE "40.5", LONGITUDE "-73.9" and address "1 Main St" give
        // geo:40.5,-73.9?q=1%20Main%20St.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + getIntent().getStringExtra("LATITUDE") + ","
                + getIntent().getStringExtra("LONGITUDE") + "?q=" + Uri.encode(mAddress.getText().toString()))));
    }

    @OnClick(R.id.add_careteam)
    public void addCareTeamMember() {
        // Passes a new member of type "location", keyed by this location's id, to the base class's
        // toggle, along with the button, profile and bus.
        toggleCareTeamMember(mAddCareTeamButton, new CareTeamMember("location", mLocationId), mUserProfile, mBus);
    }

    @Subscribe
    public void handleCareTeamUpdate(CareTeamUpdateEvent e) {
        // Otto calls this for each CareTeamUpdateEvent posted while the screen is registered.
        onCareTeamUpdate(e, mAddCareTeamButton);
    }
}
