package com.belvarel.medical.user;

import android.app.Activity;
import android.widget.Toast;

import com.belvarel.Application;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Signs a user in or up at the server: the profile it answers is stored as the signed-in user
 * and reported to the listener.
 */
public class AuthenticationManager {

    private final Application mApplication;
    private final OnAuthenticationComplete mListener;

    public AuthenticationManager(Application application, OnAuthenticationComplete listener) {
        mApplication = application;
        mListener = listener;
    }

    /**
     * Asks the server to sign in the user with this address.
     */
    public void executeSendEmail(Activity activity, String email) {
        executeServerLogin(activity, email, null, null);
    }

    /**
     * Signs in with the address and, when given, the password; with sign-up fields, creates the
     * account from them instead.
     */
    public void executeServerLogin(final Activity activity, String email, String password, JsonObject signupFields) {
        JsonObject body = signupFields != null ? signupFields : new JsonObject();
        body.addProperty("email", email);
        if (password != null) {
            body.addProperty("password", password);
        }
        String url = String.format(activity.getString(R.string.oakz_uri), signupFields != null ? "signup" : "login");
        Ion.with(activity)
                .load(url)
                .setJsonObjectBody(body)
                .as(new TypeToken<UserProfile>() {
                })
                .setCallback(new FutureCallback<UserProfile>() {
                    @Override
                    public void onCompleted(Exception e, UserProfile userProfile) {
                        if (e != null || userProfile == null || userProfile.getUserId() == null) {
                            Toast.makeText(activity, R.string.error_with_server, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Constants.getPersistence(mApplication).addUserProfile(userProfile);
                        mListener.authenticationComplete(userProfile);
                    }
                });
    }

    public interface OnAuthenticationComplete {
        void authenticationComplete(UserProfile userProfile);
    }
}
