package com.belvarel.modules;

import com.belvarel.medical.home.LoginActivity;

import dagger.Module;

/**
 * The sign-in screen's graph: the application's, for that screen.
 */
@Module(
        injects = {
                LoginActivity.class,
        },
        addsTo = ApplicationModule.class,
        library = true
)
public class LoginActivityModule {

    private final LoginActivity mActivity;

    public LoginActivityModule(LoginActivity activity) {
        mActivity = activity;
    }
}
