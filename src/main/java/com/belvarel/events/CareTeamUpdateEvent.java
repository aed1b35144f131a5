package com.belvarel.events;

import com.belvarel.medical.models.CareTeamMember;

/**
 * A member was added to the care team (with the member as the server stored it) or removed.
 */
public class CareTeamUpdateEvent {

    public enum Action {ADD, REMOVE}

    public final Action action;
    public final CareTeamMember member;

    public CareTeamUpdateEvent(Action action, CareTeamMember member) {
        this.action = action;
        this.member = member;
    }

    public CareTeamUpdateEvent(Action action) {
        this(action, null);
    }
}
