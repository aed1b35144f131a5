/*
 * Binds DosageActivity's views from an inflated layout through a ButterKnife Finder. It assigns
 * listView, updateMedSchedule and titleView, and wires the update and close views to
 * updateMedClicked and close. findRequiredView fails when an id is absent, and each message string
 * names the field or method affected. reset clears the three fields but leaves the listeners in
 * place.
 */
package com.belvarel.medical.tracker.medication;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvarel.common.ui.widget.Button;
import com.belvarel.medical.R;

public class DosageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DosageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.update_med_schedule, "field 'updateMedSchedule' and method 'updateMedClicked'");
    target.updateMedSchedule = (Button) view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does not
    // start two updates.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.updateMedClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.close();
        }
      });
  }

  
  public static void reset(DosageActivity target) {
    target.listView = null;
    target.updateMedSchedule = null;
    target.titleView = null;
  }
}
