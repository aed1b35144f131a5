/*
 * Run kind of ActivityGoal, parsed from activity_run_goal.
 */
package com.belvarel.medical.models;

public class ActivityRunGoal extends ActivityGoal {
}
