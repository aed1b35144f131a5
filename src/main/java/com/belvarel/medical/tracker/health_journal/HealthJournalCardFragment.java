/*
 * Shows a card with the newest three health-journal entries and lets the user add an event or open
 * the full history. onCreate registers on the bus and requests the events. Each GET reply of type
 * EVENT refills the list and the adapter. Adding opens AddHealthEventActivity for a result. A
 * result of 1 is turned back into a HealthEvent and posted, and any HealthEvent on the bus
 * triggers a new fetch. The bus registration lasts from onCreate to onDestroy, so replies are
 * handled while the card is paused.
 */
package com.belvarel.medical.tracker.health_journal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.adapters.HistoryAdapter;
import com.belvarel.events.HealthJournalEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthEvent;
import com.belvarel.medical.models.Tracker;
import com.belvarel.medical.models.UserLocation;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.CardFragment;
import com.belvarel.medical.tracker.TrackerReportActivity;
import com.belvarel.services.mixpanel.MixpanelService;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

public class HealthJournalCardFragment extends CardFragment {

    @InjectView(R.id.entry_list) ListView mEventList;
    @InjectView(android.R.id.empty) ImageView mEmptyImage;

    @Inject Bus mBus;
    @Inject SharedPersistence mPersistence;
    @Inject MixpanelService mMixpanelService;


    private UserProfile mUserProfile;

    /**
     * Refilled from scratch on every matching reply; it holds the reversed and then sorted event
     * list.
     */
    private ArrayList<Tracker> mHealthEvents = new ArrayList<>();
    private Activity mActivity;
    private HistoryAdapter mAdapter;

    private static final String TAG = "HealthJournalCard";
    /**
     * Compared with the result code, not the request code, in onActivityResult;
     * AddHealthEventFragment returns 1.
     */
    private static final int EVENT_ADD = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mUserProfile = mPersistence.readDefaultUserProfile();
        // Registered in onCreate, and only onDestroy unregisters, so bus events reach this card
        // while it is paused.
        mBus.register(this);
        // The reply arrives as a HealthJournalEvent in getHealthEvents.
        HTTPService.getHealthEvents(mActivity, mUserProfile, mBus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.health_journal_mainscreen, container, false);
        ButterKnife.inject(this, rootView);
        mEventList.setDivider(null);
        mEventList.setDividerHeight(0);
        mEventList.setClickable(false);

        return rootView;
    }

    @Override
    public ArrayList<String> getTags() {
        return null;
    }

    private void loadJournalData() {

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result 1 is handled. The easy-add path posts from the form itself and sets no
        // result.
        if(resultCode == EVENT_ADD) {
            Log.d(TAG, "Event Added ");
            HealthEvent healthEvent = new HealthEvent(
                    data.getStringExtra("category"),
                    data.getStringExtra("name"),
                    data.getStringExtra("start_date"));
            healthEvent.categoryDisplayName = data.getStringExtra("category_display_name");
            healthEvent.docUrl = data.getStringExtra("document_url");
            // createdAt takes the start date; the "created_at" extra sent by the form is not read
            // here.
            healthEvent.setCreatedAt(data.getStringExtra("start_date"));
            if (data.hasExtra("notes")) {
                healthEvent.notes = data.getStringExtra("notes");
            }

            if (data.hasExtra("end_date")) {
                healthEvent.endDate = data.getStringExtra("end_date");
            }

            // A location is attached only when "country" is present; a missing latitude or
            // longitude falls back to 100.0.
            if (data.getStringExtra("country") != null) {
                UserLocation location = new UserLocation();
                location.setLat(data.getDoubleExtra("latitude", 100.0));
                location.setLng(data.getDoubleExtra("longitude", 100.0));
                location.setCountry(data.getStringExtra("country"));
                location.setName(data.getStringExtra("city"));
                location.setState(data.getStringExtra("state"));
                healthEvent.setLocation(location);
            }

            HTTPService.postHealthEvent(mActivity, mUserProfile, healthEvent, mBus);
        }
    }

    @OnClick(R.id.add_health_event)
    public void addHealthEvent() {
        // Sent with request code EVENT_ADD; onActivityResult above checks the result code, not
        // this request code.
        startActivityForResult(new Intent(getActivity(), AddHealthEventActivity.class), EVENT_ADD);
    }

    @OnClick(R.id.history)
    public void openHistory() {
        startActivity(new Intent(mActivity, TrackerReportActivity.class).putExtra("TRACKER_TYPE", TrackerReportActivity.HEALTH_EVENT));
    }

    @Subscribe
    public void postHealthEvent(HealthEvent healthEvent) {
        // The posted event's content is not used; any HealthEvent on the bus triggers a full
        // refetch.
        HTTPService.getHealthEvents(mActivity, mUserProfile, mBus);
    }

    @Subscribe
    public void getHealthEvents(HealthJournalEvent healthJournalEvent) {
        // A null reply shows a connection toast and the empty image, and the current list is left
        // unchanged.
        if (healthJournalEvent == null) {
            Toast.makeText(getActivity(), getString(R.string.null_return_connection), Toast.LENGTH_LONG).show();
            mEmptyImage.setVisibility(View.VISIBLE);
            return;
        }

        // Replies with another HTTP method or type, such as CATEGORY replies, are ignored.
        if(healthJournalEvent.httpType == HealthJournalEvent.HTTPType.GET && healthJournalEvent.type == HealthJournalEvent.Type.EVENT) {
            mHealthEvents.clear();
            mHealthEvents.addAll(healthJournalEvent.healthEvents);
            // Reverses the received order: [A, B, C, D] becomes [D, C, B, A], so the card shows D,
            // C and B.
            Collections.reverse(mHealthEvents);

            if (mHealthEvents.size() > 0) {
                ArrayList<Tracker> subEntries = new ArrayList<>();
                subEntries.add(mHealthEvents.get(0));

                if (mHealthEvents.size() > 1) {
                    subEntries.add(mHealthEvents.get(1));
                }

                if (mHealthEvents.size() > 2) {
                    subEntries.add(mHealthEvents.get(2));
                }


                // Runs after subEntries is built, so only mHealthEvents is reordered and the shown
                // entries keep the reversed order. The sort relies on Tracker's natural ordering.
                Collections.sort(mHealthEvents);
                Collections.reverse(mHealthEvents);

                // A new adapter is built for each reply, holding at most three entries.
                mAdapter = new HistoryAdapter(mActivity, subEntries, mUserProfile);
                mAdapter.setHealthEventHistory(true);
                mEventList.setAdapter(mAdapter);
                mEmptyImage.setVisibility(View.GONE);
            } else {
                mEmptyImage.setVisibility(View.VISIBLE);
            }
        }

    }
}
