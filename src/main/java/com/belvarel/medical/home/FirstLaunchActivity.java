/*
 * Offers three buttons. Sign in and sign up open their screens on top of this one. Skip records in
 * SharedPersistence that sign-up was skipped and goes straight to the home screen.
 */
package com.belvarel.medical.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.onboarding.SignupActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;

import javax.inject.Inject;

/**
 * The first screen of a new install: sign in, sign up, or skip to the home screen.
 */
public class FirstLaunchActivity extends AxialBaseActivity {

    @Inject
    SharedPersistence mPersistence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_launch);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstLaunchActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstLaunchActivity.this, SignupActivity.class));
            }
        });
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before leaving, so LaunchActivity, which checks it together
                // with the login state, routes later launches past this screen.
                mPersistence.setSignupSkipped(true);
                startActivity(new Intent(FirstLaunchActivity.this, HomeActivity.class));
                // finish keeps Back on the home screen from returning here; sign in and sign up
                // leave this screen on the stack.
                finish();
            }
        });
    }
}
