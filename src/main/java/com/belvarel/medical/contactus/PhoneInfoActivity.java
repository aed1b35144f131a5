/*
 * Shows one service's name and phone number taken from intent extras, and lets the user dial it or
 * add it to or remove it from their care team. The care-team flag, id and member come from
 * CareTeamMemberActivity helpers. Add and remove send HTTP requests with the stored user profile.
 * A CareTeamUpdateEvent posted on the bus then switches the button and records the added member.
 */
package com.belvarel.medical.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;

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
import com.belvarel.modules.PhoneInfoActivityModule;
import com.belvarel.services.mixpanel.MixpanelService;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class PhoneInfoActivity extends CareTeamMemberActivity {
    private PhoneDirectory mPhoneDirItem;
    @Inject Bus mBus;
    @InjectView(R.id.service_name) TextView mServiceName;
    @InjectView(R.id.service_number) TextView mServiceNumber;
    private String mServicePhoneNumber;
    @InjectView(R.id.add_careteam) Button mAddCareTeamButton;
    private String mServiceId;
    private UserProfile mUserProfile;
    @Inject MixpanelService mMixpanelService;
    @Inject SharedPersistence mPersistence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus.register(this);
        setContentView(R.layout.activity_phone_info);
        ButterKnife.inject(this);
        setTitle(getString(R.string.services));

        // Read once here and passed to every care-team request.
        mUserProfile = mPersistence.readDefaultUserProfile();

        Intent i = getIntent();
        // Every extra is optional; when SERVICE_PHONE is missing, mServicePhoneNumber stays null
        // and callService does nothing.
        if(i.hasExtra("SERVICE_ID")){
            mServiceId = i.getStringExtra("SERVICE_ID");
        }
        if(i.hasExtra("SERVICE_NAME")){
            mServiceName.setText(i.getStringExtra("SERVICE_NAME"));
        }
        if(i.hasExtra("SERVICE_PHONE")){
            mServicePhoneNumber = i.getStringExtra("SERVICE_PHONE");
            mServiceNumber.setText(mServicePhoneNumber);
            Linkify.addLinks(mServiceNumber, Linkify.ALL);
        }
        if(i.hasExtra("IS_CARETEAM_MEMBER")){
            setIsCareTeamMember(i.getBooleanExtra("IS_CARETEAM_MEMBER", false));
        }
        if(i.hasExtra("CARETEAM_ID")){
            // An empty CARETEAM_ID is ignored, so no id is set.
            if(i.getStringExtra("CARETEAM_ID").length() > 0){
                setCareTeamId(i.getStringExtra("CARETEAM_ID"));
            }
        }
        // The button starts in its delete state for a service already on the care team.
        if (this.isCareTeamMember()) {
            setCareTeamButtonToDelete(mAddCareTeamButton);
        }
    }

    @Override
    protected void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public List<Object> getModules() {
     return Arrays.<Object>asList(new PhoneInfoActivityModule(this));
    }

    @OnClick(R.id.service_number)
    public void callService() {
        if(mServicePhoneNumber != null) {
            // Hyphens are removed before dialing, so "212-555-0100" becomes "tel:2125550100";
            // ACTION_DIAL opens the dialer without placing the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mServicePhoneNumber.replace("-", ""))));
        }
    }
    @OnClick(R.id.add_careteam)
    public void addCareTeamMember() {
        // Adding waits for the ADD event before switching the button, while removing switches it
        // at once.
        if (!this.isCareTeamMember()) {
            HTTPService.postCareTeamMember(this, mUserProfile, new CareTeamMember("service", mServiceId), mBus);
        } else {
            Log.d("SERV_ID", String.valueOf(mServiceId));
            HTTPService.removeCareTeamMember(this, mUserProfile, getCareTeamMember(), mBus);
            setCareTeamButtonToAdd(mAddCareTeamButton);
        }
    }

    @Subscribe
    public void handleCareTeamUpdate(CareTeamUpdateEvent e) {
        switch (e.action) {
            case ADD:
                setCareTeamButtonToDelete(mAddCareTeamButton);
                setCareTeamMember(e.member);
                break;
            case REMOVE:
                setCareTeamButtonToAdd(mAddCareTeamButton);
                break;
        }
    }
}
