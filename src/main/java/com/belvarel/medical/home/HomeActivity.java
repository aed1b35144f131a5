/*
 * onCreate creates an HTTPService, requests interests or goals, and sends the migration upload for
 * a signed-in, unmigrated user. It then builds the tracker actions from resource arrays, adds the
 * snapshot fragment and asks for banner content over the bus. Menu ids 0..n-1 index the tracker
 * actions; fixed resource ids pick the other screens.
 */
package com.belvarel.medical.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.events.BannerItemEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.aco.CareTeamActivity;
import com.belvarel.medical.contactus.AppointmentActivity;
import com.belvarel.medical.contactus.ContactUsActivity;
import com.belvarel.medical.models.BannerItem;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.TrackerActivity;
import com.belvarel.medical.tracker.snapshot.HealthSnapshotFragment;
import com.belvarel.medical.utils.MenuConflater;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

/**
 * The home screen: the banner article, today's health snapshot, and a menu of the trackers and
 * the other screens. It migrates an old install's data, staying open for the upload's answer.
 */
public class HomeActivity extends AxialBaseActivity implements HealthSnapshotFragment.OnFragmentInteractionListener {

    @Inject
    Bus mBus;
    @Inject
    SharedPersistence mPersistence;
    @Inject
    UserProfile mUserProfile;

    private HTTPService mHTTPService;
    private List<CustomAction> mTrackerActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must be created first: getHTTPService on the next lines would otherwise return null.
        mHTTPService = new HTTPService(this, mPersistence);
        getHTTPService().getInterestsOrGoals();
        // This class never sets the migrated mark, so each creation repeats the upload until that
        // mark is set.
        if (mPersistence.isUserLoggedIn() && !mPersistence.isMigrated()) {
            getHTTPService().sendMRemedyDB(mUserProfile);
        }
        // The order of mTrackerActions fixes the menu ids: action i gets id i in
        // onCreateOptionsMenu.
        mTrackerActions = MenuConflater.inflateFromResources(this, R.array.tracker_menu, R.array.tracker_menu_activity,
                R.array.tracker_menu_tracker, R.array.tracker_menu_transparent_icons, R.array.tracker_menu_colors);

        // Only on a fresh start; after recreation the fragment manager restores the snapshot, and
        // adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.snapshot_container, HealthSnapshotFragment.newInstance())
                    .commit();
        }
        // Registering before the banner request ensures the answer posted on the bus finds this
        // subscriber.
        mBus.register(this);
        HTTPService.getBannerContent(this, mBus);
    }

    @Override
    protected void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onBannerContent(BannerItemEvent event) {
        // Drops missing or empty item lists and answers arriving while finishing; otherwise only
        // the first item is shown.
        if (event.bannerItems == null || event.bannerItems.isEmpty() || isFinishing()) return;
        BannerItem item = event.bannerItems.get(0);
        // commitAllowingStateLoss lets the replace proceed even after state was saved, when commit
        // would throw.
        getFragmentManager().beginTransaction()
                .replace(R.id.banner_container, BannerFragment.newInstance(item.imageUrl, item.url, item.title))
                .commitAllowingStateLoss();
    }

    public HTTPService getHTTPService() {
        return mHTTPService;
    }

    @Override
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tracker item i gets id i and order i; for example, three trackers get ids 0, 1 and 2.
        for (int i = 0; i < mTrackerActions.size(); i++) {
            menu.add(Menu.NONE, i, i, mTrackerActions.get(i).getTitle()).setIcon(mTrackerActions.get(i).getIconId());
        }
        // All fixed items use order n, the tracker count, so they follow every tracker.
        menu.add(Menu.NONE, R.id.menu_care_team, mTrackerActions.size(), R.string.care_team);
        menu.add(Menu.NONE, R.id.menu_contact_us, mTrackerActions.size(), R.string.contact_us);
        menu.add(Menu.NONE, R.id.menu_request_appointment, mTrackerActions.size(), R.string.request_an_appointment);
        menu.add(Menu.NONE, R.id.menu_profile, mTrackerActions.size(), R.string.profile);
        if (!mPersistence.isUserLoggedIn()) menu.add(Menu.NONE, R.id.menu_sign_in, mTrackerActions.size(), R.string.sign_in);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ids below the tracker count are tracker positions; generated R.id values are far larger,
        // so they never land here.
        if (id < mTrackerActions.size()) {
            startActivity(new Intent(this, TrackerActivity.class).putExtra("ACTION", mTrackerActions.get(id)));
            return true;
        }
        Class<?> screen = id == R.id.menu_care_team ? CareTeamActivity.class
                : id == R.id.menu_contact_us ? ContactUsActivity.class
                : id == R.id.menu_request_appointment ? AppointmentActivity.class
                : id == R.id.menu_profile ? ProfileActivity.class
                : id == R.id.menu_sign_in ? LoginActivity.class : null;
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
