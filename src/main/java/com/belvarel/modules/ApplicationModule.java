/*
 * Dagger module at the root of the app's object graph. It is built around the Application, offers
 * it as the Context, and supplies one Bus, SharedPersistence, MixpanelService and JobManager per
 * graph, plus a UserProfile read fresh on each request. Screen modules such as the care-team and
 * profile ones add to this graph through addsTo, so their classes receive these same singletons.
 * library = true keeps Dagger from reporting bindings that no listed class injects.
 */
package com.belvarel.modules;

import android.content.Context;

import com.belvarel.Application;
import com.belvarel.medical.home.FirstLaunchActivity;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.home.LaunchActivity;
import com.belvarel.medical.home.PersonalizeNewsActivity;
import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.location.LocationInfoActivity;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.onboarding.SignupActivity;
import com.belvarel.medical.physician.PhysicianInfoActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.TrackerActivity;
import com.belvarel.medical.tracker.TrackerReportActivity;
import com.belvarel.medical.tracker.health_journal.AddHealthEventActivity;
import com.belvarel.medical.tracker.health_journal.AddHealthEventFragment;
import com.belvarel.medical.tracker.health_journal.EventGridFragment;
import com.belvarel.medical.tracker.health_journal.HealthJournalCardFragment;
import com.belvarel.medical.tracker.mood.AddMoodActivity;
import com.belvarel.medical.tracker.medication.DosageActivity;
import com.belvarel.medical.tracker.medication.MedAppearanceEditActivity;
import com.belvarel.medical.tracker.medication.MedCardFragment;
import com.belvarel.medical.tracker.medication.MedEditActivity;
import com.belvarel.medical.tracker.medication.MedicationSuggestionActivity;
import com.belvarel.medical.tracker.medication.MedicationSuggestionFragment;
import com.belvarel.medical.tracker.medication.ReasonsForTakingActivity;
import com.belvarel.services.mixpanel.MixpanelService;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * What the whole app shares. injects lists each injected screen that has no module of its own,
 * and SharedPersistence, which Constants hands out.
 */
@Module(
        injects = {
                LaunchActivity.class,
                FirstLaunchActivity.class,
                HomeActivity.class,
                WebViewerActivity.class,
                TrackerActivity.class,
                SharedPersistence.class,
                AddMoodActivity.class,
                AddHealthEventActivity.class,
                AddHealthEventFragment.class,
                EventGridFragment.class,
                HealthJournalCardFragment.class,
                TrackerReportActivity.class,
                DosageActivity.class,
                MedAppearanceEditActivity.class,
                MedEditActivity.class,
                MedicationSuggestionActivity.class,
                ReasonsForTakingActivity.class,
                MedCardFragment.class,
                MedicationSuggestionFragment.class,
                SignupActivity.class,
                PersonalizeNewsActivity.class,
                PhysicianInfoActivity.class,
                LocationInfoActivity.class,
        },
        library = true
)
public class ApplicationModule {

    // Every provider here uses this one Application. Any Context injected from this graph is
    // therefore the application and not an activity.
    private final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    Context provideContext() {
        return mApplication;
    }

    /** Any thread may post: the contacts job posts from its own. */
    @Provides
    @Singleton
    Bus provideBus() {
        // With ThreadEnforcer.ANY, Otto delivers an event on the thread that posted it, so
        // subscribers may run off the main thread.
        return new Bus(ThreadEnforcer.ANY);
    }

    @Provides
    @Singleton
    SharedPersistence provideSharedPersistence() {
        // A singleton, so every injected class and the MixpanelService below share the same
        // persistence object.
        return new SharedPersistence(mApplication);
    }

    @Provides
    @Singleton
    MixpanelService provideMixpanelService(SharedPersistence persistence) {
        // Takes the singleton persistence as an argument, so the tracking opt-out is read from the
        // same store the rest of the app writes.
        return new MixpanelService(persistence);
    }

    @Provides
    @Singleton
    JobManager provideJobManager() {
        // One job queue for the whole app, bound to the application context.
        return new JobManager(mApplication);
    }

    /** Read anew for each screen, so it is the profile of whoever is signed in now. */
    @Provides
    UserProfile provideUserProfile(SharedPersistence persistence) {
        // This provider has no @Singleton, so Dagger calls it on every injection. A profile
        // injected earlier keeps the values it was read with.
        return persistence.readDefaultUserProfile();
    }
}
