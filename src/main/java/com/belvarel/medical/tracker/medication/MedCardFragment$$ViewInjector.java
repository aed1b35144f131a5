/*
 * Binds MedCardFragment's list, add button, empty-state image and description text from an
 * inflated view, and routes add-button clicks to medAddClicked. inject takes the root view as
 * source and throws through findRequiredView when an id is missing. reset nulls the four fields
 * once the view is no longer used.
 */
package com.belvarel.medical.tracker.medication;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.TextView;
import com.belvarel.medical.R;

public class MedCardFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.belvarel.medical.tracker.medication.MedCardFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (ListView) view;
    // This view is both stored as a field and given the click handler, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.add_new_med_button, "field 'addNewMedButton' and method 'medAddClicked'");
    target.addNewMedButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.medAddClicked();
        }
      });
    // The empty image needs no listener, so it is cast and stored without the shared view
    // variable.
    target.empty = (ImageView) finder.findRequiredView(source, R.id.empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'descriptionText'");
    target.descriptionText = (TextView) view;
  }

  public static void reset(com.belvarel.medical.tracker.medication.MedCardFragment target) {
    target.listView = null;
    target.addNewMedButton = null;
    target.empty = null;
    target.descriptionText = null;
  }
}
