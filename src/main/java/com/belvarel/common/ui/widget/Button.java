package com.belvarel.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's Button; it looks as the theme's does.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
