package com.belvarel.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's EditText; it looks as the theme's does.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
