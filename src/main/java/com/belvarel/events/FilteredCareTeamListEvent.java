package com.belvarel.events;

import java.util.ArrayList;

/**
 * The care-team members of one type: 0 Physician, 1 Service, 2 Location, 3 Contact.
 */
public class FilteredCareTeamListEvent {

    public final int type;
    public final ArrayList<MemberWrapper> filteredCareTeamList;
    public final ArrayList<String> filteredCareTeamTypeIds = new ArrayList<String>();

    public FilteredCareTeamListEvent(int type, ArrayList<MemberWrapper> filteredCareTeamList) {
        this.type = type;
        this.filteredCareTeamList = filteredCareTeamList;
        for (MemberWrapper member : filteredCareTeamList) {
            filteredCareTeamTypeIds.add(member.typeId);
        }
    }

    /**
     * A care-team record id with the id of the physician, service, place or contact it names.
     */
    public static class MemberWrapper {

        public final String id;
        public final String typeId;

        public MemberWrapper(String id, String typeId) {
            this.id = id;
            this.typeId = typeId;
        }
    }
}
