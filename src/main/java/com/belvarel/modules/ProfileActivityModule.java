package com.belvarel.modules;

import com.belvarel.medical.home.ProfileActivity;
import com.belvarel.medical.user.SmallUserImageFragment;
import com.belvarel.medical.user.UserImageFragment;

import dagger.Module;

/**
 * The profile screen's graph: the application's, for that screen and its user image fragments.
 */
@Module(
        injects = {
                ProfileActivity.class,
                SmallUserImageFragment.class,
                UserImageFragment.class,
        },
        addsTo = ApplicationModule.class,
        library = true
)
public class ProfileActivityModule {

    private final ProfileActivity mActivity;

    public ProfileActivityModule(ProfileActivity activity) {
        mActivity = activity;
    }
}
