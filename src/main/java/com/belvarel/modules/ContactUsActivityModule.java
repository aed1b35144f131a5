package com.belvarel.modules;

import com.belvarel.medical.contactus.ContactUsActivity;

import dagger.Module;

/**
 * The contact-us screen's module: it adds the screen to the application graph.
 */
@Module(
        injects = ContactUsActivity.class,
        addsTo = ApplicationModule.class,
        library = true
)
public class ContactUsActivityModule {

    private final ContactUsActivity mActivity;

    public ContactUsActivityModule(ContactUsActivity activity) {
        mActivity = activity;
    }
}
