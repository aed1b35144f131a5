/*
 * Binds the views of MedAppearanceEditActivity's layout to its fields and wires two click
 * handlers, using ButterKnife's Finder to look up each id in source. inject must run after the
 * layout is set, because findRequiredView throws when an id is missing; the quoted text names the
 * field or method for that error. reset clears the five view fields but leaves the click listeners
 * on the views.
 */
package com.belvarel.medical.tracker.medication;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.EditText;
import com.belvarel.medical.R;

public class MedAppearanceEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.belvarel.medical.tracker.medication.MedAppearanceEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'saveButtonClick'");
    target.saveButton = (Button) view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap on save reaches saveButtonClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.saveButtonClick();
        }
      });
    target.colorEditText = (EditText) finder.findRequiredView(source, R.id.pill_color_edit_text, "field 'colorEditText'");
    view = finder.findRequiredView(source, R.id.pill_shape_edit_text, "field 'shapeEditText'");
    target.shapeEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.pill_image, "field 'pillImage'");
    target.pillImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = (TextView) view;
    // The close view is not kept in a field; only its clicks are routed to close.
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.close();
        }
      });
  }

  public static void reset(com.belvarel.medical.tracker.medication.MedAppearanceEditActivity target) {
    target.saveButton = null;
    target.colorEditText = null;
    target.shapeEditText = null;
    target.pillImage = null;
    target.titleView = null;
  }
}
