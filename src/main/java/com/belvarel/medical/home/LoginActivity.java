/*
 * Sign-in screen where the user enters an e-mail address, or else skips or goes to signup. The
 * address is checked against the platform e-mail pattern and handed to AuthenticationManager to
 * send a login e-mail. Dependencies come from the module returned by getModules, and the activity
 * passes itself to AuthenticationManager as the OnAuthenticationComplete listener. On completion
 * it updates stored flags and restarts the app from its launcher activity.
 */
package com.belvarel.medical.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.Application;
import com.belvarel.common.DeprecatedAxialBaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.onboarding.SignupActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.user.AuthenticationManager;
import com.belvarel.modules.LoginActivityModule;
import com.belvarel.services.mixpanel.MixpanelService;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Sign-in screen that sends a login e-mail to the entered address.
 *
 */
public class LoginActivity extends DeprecatedAxialBaseActivity implements AuthenticationManager.OnAuthenticationComplete {
	
	/**
	 * Bound by ButterKnife.inject in onCreate and used for its window token when the keyboard is
	 * hidden.
	 */
	@InjectView(R.id.email) 
	@SuppressWarnings("unused") //Injected by 3rd party library
	EditText mEmail;
	
	@Inject
	MixpanelService mMixpanelService;
	
	@Inject
	SharedPersistence mSharedPersistence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		overridePendingTransition(R.anim.right_trans_in, R.anim.left_trans_out);
		
		// Must follow setContentView, because it binds views from the inflated layout.
		ButterKnife.inject(this);
		
		// Relies on mMixpanelService already being injected at this point.
		mMixpanelService.trackOnboardingScreenView("Sign In - Onboarding");
	}

	@Override
	public List<Object> getModules() {
		// Hands the base class a single LoginActivityModule built around this activity.
		return Arrays.<Object>asList(new LoginActivityModule(this));
	}

	@OnClick({R.id.connect_button, R.id.dont_have_account, R.id.skip})
	@SuppressWarnings("unused") //Injected by ButterKnife
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.connect_button:
			InputMethodManager imm = (InputMethodManager) getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
			validateInputsAndSendEmail();
			break;
			
		// Skip only closes this screen, without signing in.
		case R.id.skip:
			finish();
			break;
			
		case R.id.dont_have_account:
			startActivity(new Intent(this, SignupActivity.class));
			break;
		}
	}
	
	private void startPersonalizeNewsActivity(int selection) {
		startActivityForResult(new Intent(
				this, PersonalizeNewsActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
				.putExtra(Constants.BUNDLE_SELECTION_ID, selection)
				.putExtra("from", "signup"),
				Constants.RESULT_CODE_REFRESH_ACTIVITY);
	}

	private void validateInputsAndSendEmail() {
		TextView mEmailText = (TextView) findViewById(R.id.email);

		String email = String.valueOf(mEmailText.getText());
		// An empty or malformed address fails the platform e-mail pattern.
		boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();

		if (!validEmail) {
			// Invalid input is recorded as an analytics error event carrying the same message the
			// toast shows.
			mMixpanelService.addEvent(
					"Error Presented")
					.withProperty("Screen Name", "Sign In - Onboarding")
					.withProperty("Cause", "Data Validation")
					.withProperty("Details", getString(R.string.please_enter_valid_email))
					.track();
			Toast.makeText(this, R.string.please_enter_valid_email, Toast.LENGTH_LONG).show();
		} 
		else {
			// A new AuthenticationManager is made for each attempt, with this activity passed in
			// as the listener.
			AuthenticationManager authenticationManager = 
					new AuthenticationManager((Application) getApplication(), this);
			authenticationManager.executeSendEmail(this,email);
		}
	}
	
	@SuppressWarnings("unused")
	private void validateInputsAndSignIn() {
		TextView mEmailText = (TextView) findViewById(R.id.email);
		
		String email = String.valueOf(mEmailText.getText());
		boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		
		if (!validEmail) {
            new AccentAlertDialog.Builder(this).setMessage(R.string.please_enter_valid_email).show();
		} else {
			AuthenticationManager authenticationManager = 
					new AuthenticationManager((Application) getApplication(), this);
			authenticationManager.executeServerLogin(this, email, null, null);
		}
	}

	/**
	 * Upon successful authentication of user, update the stored flags and
	 * relaunch the app from its launcher activity.
	 */
	@Override
	public void authenticationComplete(UserProfile userProfile) {
		// These flags are written before the relaunch, so the launcher activity starts with them
		// already set.
		mSharedPersistence.setUpgraded(true);
		mSharedPersistence.setPolling(false);
		//Upon successfully sign-in set to false
		mSharedPersistence.setSignupSkipped(false);
		
		//Relaunch the app's launcher activity
		Intent intent = getPackageManager().getLaunchIntentForPackage( getPackageName() )
                .putExtra("from", "login");
		// The "from" extra set to "login" marks where the relaunch came from, and finish removes
		// this screen so Back does not return to it.
		startActivity(intent);
		finish();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Drops the base class's object graph reference once the activity is destroyed.
		mObjectGraph = null;
	}

}
