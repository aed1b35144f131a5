package com.belvarel.medical.physician;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The hospital's physicians; a tap opens the physician's screen, where they can be added to the
 * care team.
 */
public class PhysicianListActivity extends ListActivity {

    /**
     * A bus of its own: the physicians arrive as a raw ArrayList, which Otto would also hand to
     * the care team's ArrayList subscriber on the app's bus.
     */
    private final Bus mPhysicianBus = new Bus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.physicians);
        mPhysicianBus.register(this);
        HTTPService.GetPhysicians(this, mPhysicianBus);
    }

    @Subscribe
    public void showPhysicians(ArrayList<PhysicianSummary> physicians) {
        setListAdapter(new ArrayAdapter<PhysicianSummary>(this, android.R.layout.simple_list_item_1, physicians));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        PhysicianSummary physician = (PhysicianSummary) l.getItemAtPosition(position);
        startActivity(new Intent(this, PhysicianInfoActivity.class)
                .putExtra(Constants.BUNDLE_SELECTION_ID, physician.id));
    }
}
