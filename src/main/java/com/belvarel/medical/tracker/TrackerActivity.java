/*
 * Opens a tracker from the serialized CustomAction extra, which supplies the title, icon and
 * action-bar colour. Its card class is then instantiated by reflection into fragment_container;
 * failing that, its activity class is started and this screen finished.
 */
package com.belvarel.medical.tracker;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;

/**
 * Shows the card of the tracker that its ACTION names; an action without a card opens its
 * screen instead.
 */
public class TrackerActivity extends AxialBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomAction action = (CustomAction) getIntent().getSerializableExtra("ACTION");
        setTitle(action.getTitle());
        getActionBar().setIcon(action.getIconId());
        getActionBar().setBackgroundDrawable(new ColorDrawable(action.getColor()));
        try {
            if (!action.getCardClass().isEmpty()) {
                setContentView(R.layout.activity_tracker);
                // On re-creation the fragment manager already restores the card, so adding it only
                // on a fresh start avoids a second copy.
                if (savedInstanceState == null) {
                    // The class name must name a Fragment with a public no-arg constructor; a
                    // failed lookup ends in an IllegalStateException carrying the action title.
                    Fragment card = (Fragment) Class.forName(action.getCardClass()).newInstance();
                    getFragmentManager().beginTransaction().add(R.id.fragment_container, card).commit();
                }
            } else if (!action.getActivityClass().isEmpty()) {
                startActivity(new Intent(this, Class.forName(action.getActivityClass())));
                finish();
            } else {
                finish();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No tracker " + action.getTitle(), e);
        }
    }
}
