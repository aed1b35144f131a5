/*
 * Lists a tracker's history: the TRACKER_TYPE extra picks the request, and the result comes back
 * on the app bus as a TrackerEvent. onHistory puts its trackers in a HistoryAdapter set to
 * health-event mode. Only HEALTH_EVENT (0) is handled; any other type leaves the list empty and
 * the default title.
 */
package com.belvarel.medical.tracker;

import android.os.Bundle;
import android.widget.ListView;

import com.belvarel.adapters.HistoryAdapter;
import com.belvarel.common.AxialBaseActivity;
import com.belvarel.events.TrackerEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * The whole history of the tracker that its TRACKER_TYPE names, newest first.
 */
public class TrackerReportActivity extends AxialBaseActivity {

    public static final int HEALTH_EVENT = 0;

    @Inject Bus mBus;
    @Inject UserProfile mUserProfile;

    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_report);
        mList = (ListView) findViewById(R.id.history_list);
        mBus.register(this);
        // A missing extra reads as -1, which matches no type.
        if (getIntent().getIntExtra("TRACKER_TYPE", -1) == HEALTH_EVENT) {
            setTitle(R.string.event_app_name);
            HTTPService.getHealthEvents(this, mUserProfile, mBus);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Subscribe
    public void onHistory(TrackerEvent event) {
        // Both checks are needed because the app bus carries every TrackerEvent; any other kind is
        // ignored here.
        if (event.type == TrackerEvent.EventType.GET_EVENT && event.trackerType == TrackerEvent.TrackerType.HEALTH_EVENT) {
            HistoryAdapter adapter = new HistoryAdapter(this, event.trackers, mUserProfile);
            adapter.setHealthEventHistory(true);
            mList.setAdapter(adapter);
        }
    }
}
