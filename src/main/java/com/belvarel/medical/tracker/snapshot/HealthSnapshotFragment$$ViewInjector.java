/*
 * Binds the three views the snapshot screen needs onto the fragment's fields and clears them
 * again: inject looks each view up by id in source, and reset nulls the fields.
 */
package com.belvarel.medical.tracker.snapshot;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belvarel.common.ExpandableHeightListView;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.medical.R;

public class HealthSnapshotFragment$$ViewInjector {
  /**
   * Each lookup carries a description of its field for the error report, and the found view is
   * cast to the field's type, so a layout view of another type fails here with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.belvarel.medical.tracker.snapshot.HealthSnapshotFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mSnapshotList'");
    target.mSnapshotList = (ExpandableHeightListView) view;
    view = finder.findRequiredView(source, R.id.snapshot_wrapper, "field 'mSnapshotContainer'");
    target.mSnapshotContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.setup_health, "field 'mSetupHealthButton'");
    target.mSetupHealthButton = (Button) view;
  }

  /**
   * After this the fragment holds no views; it must not touch them until inject runs again.
   */
  public static void reset(com.belvarel.medical.tracker.snapshot.HealthSnapshotFragment target) {
    target.mSnapshotList = null;
    target.mSnapshotContainer = null;
    target.mSetupHealthButton = null;
  }
}
