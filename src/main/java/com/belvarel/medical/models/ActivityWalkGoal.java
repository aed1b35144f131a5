/*
 * Walk kind of ActivityGoal, parsed from activity_walk_goal.
 */
package com.belvarel.medical.models;

public class ActivityWalkGoal extends ActivityGoal {
}
