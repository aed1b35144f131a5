/*
 * Binds the views of MedEditActivity's layout to the activity's fields and wires its click
 * handlers. inject finds each view by id, casts it to the field's widget type and, for clickable
 * views, attaches a debouncing listener that calls the matching activity method. reset later
 * clears the view fields. inject can only work after the activity's layout is set, because every
 * lookup here is required.
 */
package com.belvarel.medical.tracker.medication;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvarel.medical.R;

public class MedEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.belvarel.medical.tracker.medication.MedEditActivity target, Object source) {
    View view;
    // findRequiredView throws when source has no view with this id, and the quoted text names the
    // field or method in that error. Each cast below throws ClassCastException if the layout
    // declares a different widget type.
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = (com.belvarel.common.ui.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.pill_name, "field 'pillName'");
    target.pillName = (com.belvarel.common.ui.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.reason_for_taking_button, "field 'reasonForTakingButton' and method 'reasonForTakingButtonClick'");
    target.reasonForTakingButton = (com.belvarel.common.ui.widget.TextView) view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap runs the handler once, for example starting only one child
    // screen or one save.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.reasonForTakingButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.form_color_button, "field 'formColorButton' and method 'appearanceButtonClick'");
    target.formColorButton = (com.belvarel.common.ui.widget.Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.appearanceButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.schedule_button, "field 'scheduleButton' and method 'scheduleButtonClick'");
    target.scheduleButton = (com.belvarel.common.ui.widget.TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.scheduleButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.start_date, "field 'startDate'");
    target.startDate = (com.belvarel.common.ui.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.end_date, "field 'endDate'");
    target.endDate = (com.belvarel.common.ui.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'saveButtonClick'");
    target.saveButton = (com.belvarel.common.ui.widget.Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.saveButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.med_edit_progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    // The close view has no field. It is looked up only to attach its listener, which is why reset
    // has nothing to clear for it.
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

  /**
   * Nulls every view field that inject set, so the activity stops referencing its views. The click
   * listeners stay attached to the views themselves.
   */
  public static void reset(com.belvarel.medical.tracker.medication.MedEditActivity target) {
    target.titleView = null;
    target.pillName = null;
    target.reasonForTakingButton = null;
    target.formColorButton = null;
    target.scheduleButton = null;
    target.startDate = null;
    target.endDate = null;
    target.saveButton = null;
    target.scrollView = null;
    target.progressBar = null;
  }
}
