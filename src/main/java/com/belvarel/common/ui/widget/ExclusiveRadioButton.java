package com.belvarel.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of radio buttons of which at most one is active; the active one's text is the answer.
 */
public class ExclusiveRadioButton extends RadioGroup {

    public ExclusiveRadioButton(Context context) {
        super(context);
    }

    public ExclusiveRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text of the active button, or "" when none is active. */
    public String getActive() {
        RadioButton active = (RadioButton) findViewById(getCheckedRadioButtonId());
        return active == null ? "" : active.getText().toString();
    }
}
