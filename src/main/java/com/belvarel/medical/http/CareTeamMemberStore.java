/*
 * Lists the user's care team members and adds new ones. Both calls go through UserDataStore, under
 * the care_team_members resource.
 */
package com.belvarel.medical.http;

import android.content.Context;

import com.belvarel.medical.models.CareTeamMember;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CareTeamMemberStore extends UserDataStore {

    public CareTeamMemberStore(Context context, UserProfile userProfile) {
        super(context, userProfile);
    }

    public void getHistory(ArrayResponse<CareTeamMember> response) {
        getList("care_team_members", new TypeToken<ArrayList<CareTeamMember>>() {}, response);
    }

    /**
     * Answers the member as the server stored it, with its id.
     */
    public void addCareTeamMember(CareTeamMember member, ObjectResponse<CareTeamMember> response) {
        // The member goes out as a JSON object body. The reply is parsed back into a
        // CareTeamMember.
        add("care_team_members", member, CareTeamMember.class, response);
    }
}
