package com.belvarel.medical.aco;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.events.CareTeamUpdateEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;

/**
 * A screen about one possible care-team member (a service, physician or location). It keeps
 * the member's care-team record id, or the member as the server stored it, and whether it is on
 * the care team; its add button adds while it is not, and removes while it is.
 */
public class CareTeamMemberActivity extends AxialBaseActivity {

    private boolean mIsCareTeamMember;
    private String mCareTeamId;
    private CareTeamMember mCareTeamMember;

    public boolean isCareTeamMember() {
        return mIsCareTeamMember;
    }

    public void setIsCareTeamMember(boolean isCareTeamMember) {
        mIsCareTeamMember = isCareTeamMember;
    }

    public void setCareTeamId(String careTeamId) {
        mCareTeamId = careTeamId;
    }

    /**
     * The member stored from the server's answer or, when none was, one carrying only the
     * care-team record id, which is all that removal needs.
     */
    public CareTeamMember getCareTeamMember() {
        if (mCareTeamMember != null) {
            return mCareTeamMember;
        }
        CareTeamMember member = new CareTeamMember();
        member.id = mCareTeamId;
        return member;
    }

    public void setCareTeamMember(CareTeamMember careTeamMember) {
        mCareTeamMember = careTeamMember;
    }

    /**
     * The member is on the care team: the button now removes it.
     */
    public void setCareTeamButtonToDelete(Button button) {
        mIsCareTeamMember = true;
        button.setText(R.string.remove_from_care_team);
    }

    /**
     * The member is not on the care team: the button now adds it.
     */
    public void setCareTeamButtonToAdd(Button button) {
        mIsCareTeamMember = false;
        button.setText(R.string.add_to_care_team);
    }

    /**
     * Adds the candidate to the care team while it is not a member, and removes the member while
     * it is.
     */
    protected void toggleCareTeamMember(Button button, CareTeamMember candidate, UserProfile profile, Bus bus) {
        if (!isCareTeamMember()) {
            HTTPService.postCareTeamMember(this, profile, candidate, bus);
        } else {
            HTTPService.removeCareTeamMember(this, profile, getCareTeamMember(), bus);
            setCareTeamButtonToAdd(button);
        }
    }

    /**
     * A member the server added becomes this screen's member; the button then removes it.
     */
    protected void onCareTeamUpdate(CareTeamUpdateEvent e, Button button) {
        if (e.action == CareTeamUpdateEvent.Action.ADD) {
            setCareTeamButtonToDelete(button);
            setCareTeamMember(e.member);
        }
    }
}
