package com.belvarel.medical.home;

import android.content.Intent;
import android.os.Bundle;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.medical.NOTIFICATIONS;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.inject.Inject;

/**
 * The launcher: starts tracking, shows the end-of-life notice once, then opens the first-launch
 * screen for a newcomer or the home screen, which migrates an old install's data.
 */
public class LaunchActivity extends AxialBaseActivity {

    @Inject
    SharedPersistence mPersistence;

    private LaunchActivityUtils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtils = new LaunchActivityUtils(this, mPersistence);
        mUtils.track();
        if (mPersistence.isEOLNotify()) {
            NOTIFICATIONS.ShowEndOfLifeNotification(this);
            mPersistence.setEOLNotify(false);
        }

        if (!mPersistence.isUserLoggedIn() && !mPersistence.isSignupSkipped()) {
            startActivity(new Intent(this, FirstLaunchActivity.class));
        } else {
            Intent home = new Intent(this, HomeActivity.class);
            if (getIntent().getExtras() != null) home.putExtras(getIntent().getExtras());
            startActivity(home);
        }
        finish();
    }

    /**
     * After sign-up, sends the chosen interests, goals and weight goal.
     */
    void getInterestsOrGoals() {
        Intent intent = getIntent();
        if ("signup".equals(intent.getStringExtra("from"))) {
            JsonParser parser = new JsonParser();
            mUtils.updateInterestsOrGoals((JsonObject) parser.parse(intent.getStringExtra("interests")), "condition");
            mUtils.updateInterestsOrGoals((JsonObject) parser.parse(intent.getStringExtra("goals")), "goal");
            mUtils.updateWeightGoal(intent.getIntExtra("weight_goal", 0));
        }
    }
}
