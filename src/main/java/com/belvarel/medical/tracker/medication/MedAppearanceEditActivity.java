/*
 * Lets the user change the shape and color of a medication passed in the intent, previews the
 * pill, and returns the edited medication. onCreate reads the Med from the "Medication" extra,
 * fills both fields with display names, and attaches a picker dialog to each field. It then
 * redraws the preview whenever either field's text changes. Saving upper-cases both texts into the
 * Med, sends it with HTTPService.UpdateMedication and returns it under the same extra with
 * RESULT_OK. close returns RESULT_CANCELED with no medication.
 */
package com.belvarel.medical.tracker.medication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.common.ui.widget.Button;
import com.belvarel.common.ui.widget.EditText;
import com.belvarel.db.Med;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.tracker.medication.enums.PillColor;
import com.belvarel.medical.tracker.medication.enums.PillEditType;
import com.belvarel.medical.tracker.medication.enums.PillShape;
import com.belvarel.services.network.HTTPService;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class MedAppearanceEditActivity extends AxialBaseActivity {
    private static final String TAG = "MedPillForm";

    private Med medication;

    @InjectView(R.id.save_button) Button saveButton;
    @InjectView(R.id.pill_color_edit_text) EditText colorEditText;
    @InjectView(R.id.pill_shape_edit_text) EditText shapeEditText;
    @InjectView(R.id.pill_image) ImageView pillImage;
    @InjectView(R.id.title) TextView titleView;

    @Inject
    Bus mBus;

    @Inject
    UserProfile userProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.med_pill_edit_image_activity);
        // Views must be bound here, after setContentView and before titleView and the edit fields
        // are used below.
        ButterKnife.inject(this);

        titleView.setText(getString(R.string.card_medication));

        // Precondition: the caller puts a serializable Med under "Medication", because the next
        // line dereferences it at once.
        medication = (Med) getIntent().getSerializableExtra("Medication");
        final PillShape pillShape = PillShape.parseFromName(medication.getShape());
        final PillColor pillColor = PillColor.parseFromName(medication.getColor());

        shapeEditText.setText(pillShape.getDisplayName());
        colorEditText.setText(pillColor.getDisplayName());

        showMedEditDialog(shapeEditText, PillEditType.SHAPE);
        showMedEditDialog(colorEditText, PillEditType.COLOR);

        // The watchers are not registered yet when the fields are first filled, so the first
        // preview is drawn here explicitly.
        setPillImage();

        shapeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including a choice from the picker, redraws the preview from both
                // fields' current text.
                setPillImage();
            }
        });

        colorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPillImage();
            }
        });
    }

    @OnClick(R.id.save_button)
    public void saveButtonClick() {
        // Text is upper-cased before it is stored, so "Round" is saved as "ROUND".
        String editedColor = colorEditText.getText().toString().toUpperCase();
        String editedShape = shapeEditText.getText().toString().toUpperCase();
        medication.setColor(editedColor);
        medication.setShape(editedShape);
        HTTPService.UpdateMedication(this,userProfile,medication);
        final Intent i = new Intent();
        // The returned Med is the locally edited object, not a value read back from the update
        // request.
        i.putExtra("Medication", medication);
        setResult(RESULT_OK, i);
        finish();
    }

    @OnClick(R.id.close)
    public void close() {
        final Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }

    private void setPillImage() {
        // parseFromName gets the raw field text here, which may be a display name or a picker
        // entry.
        PillShape pillShape = PillShape.parseFromName(shapeEditText.getText().toString());
        PillColor pillColor = PillColor.parseFromName(colorEditText.getText().toString());
        // A new drawable replaces the previous one on every call instead of updating it.
        MedPillView drawable = new MedPillView(this, pillShape, pillColor, 0);
        pillImage.setImageDrawable(drawable);
    }

    // Opens a single-choice picker for the shape or color whenever the field is touched.
    private void showMedEditDialog(final EditText editText, final PillEditType editType) {
        // One builder is made per field and kept by the touch listener; each show call creates a
        // fresh dialog from it.
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.drawable.icon);
        // The title is built from editType's string form.
        builderSingle.setTitle("Select A " + editType);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        // Any type other than SHAPE gets the color names.
        if (editType.equals(PillEditType.SHAPE)) {
            arrayAdapter.addAll(PillShape.getPillShapeNames());
        } else {
            arrayAdapter.addAll(PillColor.getPillColorNames());
        }

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row, so it maps straight to the adapter entry.
                String strName = arrayAdapter.getItem(which);
                if (editType.equals(PillEditType.SHAPE)) {
                    // Setting the text fires that field's watcher, which redraws the preview.
                    shapeEditText.setText(strName);
                } else {
                    colorEditText.setText(strName);
                }
                dialog.dismiss();
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    // Only ACTION_DOWN opens the picker, so one touch gesture shows one dialog.
                    // Returning true consumes the down event so the EditText's own touch handling
                    // does not receive it.
                    case MotionEvent.ACTION_DOWN:
                        builderSingle.show();
                        handled = true;
                        break;

                    default:
                        break;
                }
                return handled;
            }
        });
    }

}
