/*
 * Binds the care team fragment's annotated view fields and click handlers to views in its layout,
 * then clears the fields again. inject finds each required view by id, casts it into the matching
 * field of the target, and attaches a listener that calls the matching fragment method. reset sets
 * the same five fields back to null. inject must run before any of these fields are used, and
 * reset once the view hierarchy is gone.
 */
package com.belvarel.medical.aco;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvarel.common.ui.widget.Button;

import de.timroes.android.listview.EnhancedListView;

public class CareTeamFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.belvarel.medical.aco.CareTeamFragment target, Object source) {
    View view;
    // The third argument names the field and method that need this id; ButterKnife puts it in the
    // error it raises when the view is missing from the layout.
    view = finder.findRequiredView(source, com.belvarel.medical.R.id.add_phys, "field 'mAddPhysician' and method 'openPhysList'");
    target.mAddPhysician = (Button) view;
    // ButterKnife's debouncing listener drops a repeat tap that arrives before the previous one is
    // handled, so openPhysList does not start its screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openPhysList();
        }
      });
    view = finder.findRequiredView(source, com.belvarel.medical.R.id.add_service, "field 'mAddService' and method 'openServiceList'");
    target.mAddService = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openServiceList();
        }
      });
    view = finder.findRequiredView(source, com.belvarel.medical.R.id.add_loc, "field 'mAddLocation' and method 'openLocations'");
    target.mAddLocation = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openLocations();
        }
      });
    view = finder.findRequiredView(source, com.belvarel.medical.R.id.add_contact, "field 'mAddContact' and method 'openContacts'");
    target.mAddContact = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openContacts();
        }
      });
    view = finder.findRequiredView(source, com.belvarel.medical.R.id.careteam_list, "field 'mCareTeamListView' and method 'openCareTeamMemberCard'");
    // The list takes an item click listener rather than a click listener, so the view is cast to
    // AdapterView to attach it.
    target.mCareTeamListView = (EnhancedListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // p2 is the raw list position, which still counts the header row; openCareTeamMemberCard
          // turns it into a member index.
          target.openCareTeamMemberCard(p2);
        }
      });
  }
  /**
   * ButterKnife.reset reaches this from the fragment's onDestroyView, so the fragment holds no
   * views after its view is destroyed.
   */
  public static void reset(com.belvarel.medical.aco.CareTeamFragment target) {
    target.mAddPhysician = null;
    target.mAddService = null;
    target.mAddLocation = null;
    target.mAddContact = null;
    target.mCareTeamListView = null;
  }
}
