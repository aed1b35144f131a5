/*
 * Bike kind of ActivityGoal, parsed from the activity_goal resource.
 */
package com.belvarel.medical.models;

public class ActivityBikeGoal extends ActivityGoal {
}
