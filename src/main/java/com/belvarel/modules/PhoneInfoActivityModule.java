package com.belvarel.modules;

import com.belvarel.medical.contactus.PhoneInfoActivity;

import dagger.Module;

/**
 * The service screen, on top of the application's graph; it hosts no fragments.
 */
@Module(
        injects = {
                PhoneInfoActivity.class,
        },
        addsTo = ApplicationModule.class,
        library = true
)
public class PhoneInfoActivityModule {

    private final PhoneInfoActivity mActivity;

    public PhoneInfoActivityModule(PhoneInfoActivity activity) {
        mActivity = activity;
    }
}
