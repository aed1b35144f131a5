package com.belvarel.events;

import com.belvarel.medical.models.ActivityGoal;

import java.util.ArrayList;

/**
 * The user's goals of one activity type, as the server holds them.
 */
public class ActivityGoalEvent {

    public enum GoalType {WALK, BIKE, RUN}

    public final ArrayList<? extends ActivityGoal> goals;
    public final GoalType goalType;

    public ActivityGoalEvent(ArrayList<? extends ActivityGoal> goals, GoalType goalType) {
        this.goals = goals;
        this.goalType = goalType;
    }
}
