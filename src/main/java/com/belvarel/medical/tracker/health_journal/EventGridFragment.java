/*
 * Grid of health-event categories. The view is built with an empty adapter; the categories are
 * requested through HTTPService and arrive on the bus as a HealthJournalEvent of type CATEGORY,
 * which replaces the adapter's contents. A tap swaps this fragment for AddHealthEventFragment with
 * that category, on the back stack so Back returns to the grid.
 */
package com.belvarel.medical.tracker.health_journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.events.HealthJournalEvent;
import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthEventCategory;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * The health-event categories from the server as a grid; a tap opens that category's form.
 */
public class EventGridFragment extends AxialBaseFragment {

    @Inject Bus mBus;

    /**
     * Created in onCreateView before the bus registration, so onCategories always has an adapter
     * to fill.
     */
    private ArrayAdapter<HealthEventCategory> mAdapter;

    public static EventGridFragment newInstance() {
        return new EventGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_event_grid, container, false);
        mAdapter = new ArrayAdapter<HealthEventCategory>(getActivity(), R.layout.event_grid_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base getView inflates event_grid_item or reuses convertView, so that layout
                // must be a bare TextView. The text and top icon are then set from the category,
                // replacing ArrayAdapter's toString text.
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setText(getItem(position).getDisplayName());
                cell.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).getOnIconResource(), 0, 0);
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                        .replace(R.id.fragment_container, AddHealthEventFragment.newInstance(mAdapter.getItem(position), false), "ADD_EVENT")
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Registered per view and unregistered in onDestroyView, so a reply that arrives after the
        // view is gone is not delivered here.
        mBus.register(this);
        HTTPService.getHealthEventCategories(getActivity(), mBus);
        return grid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBus.unregister(this);
    }

    @Subscribe
    public void onCategories(HealthJournalEvent event) {
        if (event.type == HealthJournalEvent.Type.CATEGORY) {
            // Clearing first makes a repeated reply replace the categories rather than append to
            // them.
            mAdapter.clear();
            mAdapter.addAll(event.healthEventCategories);
        }
    }
}
