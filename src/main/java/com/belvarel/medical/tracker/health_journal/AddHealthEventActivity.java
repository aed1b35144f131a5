/*
 * Hosts the screen for adding a health event, choosing its first content from the optional
 * "action" extra. With no action it adds the event grid. With an action it requests the category
 * list over HTTP, and when the reply arrives on the bus it opens the form for the category whose
 * display name matches. If the system recreated the activity, the fragment it restored is kept and
 * no new one is added. The bus stays registered from onCreate to onDestroy, so a reply that
 * arrives at any point in between is handled.
 */
package com.belvarel.medical.tracker.health_journal;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.belvarel.common.LocationActivity;
import com.belvarel.events.HealthJournalEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthEventCategory;
import com.belvarel.medical.models.UserLocation;
import com.belvarel.medical.models.Weather;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.services.mixpanel.MixpanelService;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

public class AddHealthEventActivity extends LocationActivity {
    /**
     * Used for the grid and form transactions and for back handling; each transaction targets
     * R.id.fragment_container.
     */
    private FragmentManager mFragmentManager = getFragmentManager();
    /**
     * Holds the requested category display name; an empty string means the grid flow.
     */
    private String action = "";

    @Inject Bus mBus;
    @Inject SharedPersistence mPersistence;
    @Inject MixpanelService mMixpanelService;
    @InjectView(R.id.progress_bar_add_health_event) ProgressBar progressBar;

    private final String TAG = AddHealthEventActivity.class.getSimpleName();
    /**
     * Set only on the action path and passed to the form, which then posts the event itself
     * instead of returning it as a result.
     */
    private boolean mIsFromEasyAdd = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_health_event);
        overridePendingTransition(R.anim.right_trans_in, R.anim.left_trans_out);
        ButterKnife.inject(this);
        // Shown by default. The first two branches hide it at once; the action branch leaves it
        // visible until the form is committed.
        progressBar.setVisibility(View.VISIBLE);
        // Registered before the HTTP request below so the category reply can be received.
        mBus.register(this);

        // defaultIfEmpty turns a missing extra into "", so the later isBlank checks never see
        // null.
        action = StringUtils.defaultIfEmpty(getIntent().getStringExtra("action"), "");
        if (mFragmentManager.findFragmentById(R.id.fragment_container) != null) {
            // Recreated: the system restored the grid or the form.
            progressBar.setVisibility(View.GONE);
        } else if (StringUtils.isBlank(action)) {
            progressBar.setVisibility(View.GONE);
            eventGridStart();
        } else {
            mIsFromEasyAdd = true;
            HTTPService.getHealthEventCategories(this, mBus);
        }
    }

    @Override
    protected void updateLocation(UserLocation location) {

    }

    @Override
    protected void updateWeather(Weather weather) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Subscribe
    public void getEventCategories(HealthJournalEvent healthJournalEvent) {

        // Ignores events of other types, and any event when no action was requested. The match
        // ignores case: an action of "abc" opens a category displayed as "ABC". If nothing
        // matches, no form opens and the progress bar stays visible.
        if (healthJournalEvent.type == HealthJournalEvent.Type.CATEGORY && !StringUtils.isBlank(action)) {
            for (HealthEventCategory hc : healthJournalEvent.healthEventCategories) {
                if (hc.getDisplayName().equalsIgnoreCase(action)) {
                    openActionView(hc);
                }
            }
        }
    }

    private void openActionView(HealthEventCategory category) {
        try {
            // The back stack entry is named TAG so that onBackPressed can pop it by name.
            mFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                    .replace(R.id.fragment_container, AddHealthEventFragment.newInstance(category, mIsFromEasyAdd), "ADD_EVENT")
                    .addToBackStack(TAG)
                    .commit();
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            // A failed transaction is only logged, and the progress bar stays visible.
            Log.e(TAG, "Category error", e);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops the entry named TAG and everything above it, then finish closes the activity
        // whichever fragment was showing.
        mFragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        finish();
    }


    private void eventGridStart() {
        EventGridFragment eventGridFragment = EventGridFragment.newInstance();
        // Uses add without a back stack entry, so Back from the grid leaves the activity.
        mFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                .add(R.id.fragment_container, eventGridFragment, "EVENT_GRID")
                .commit();
    }



}
