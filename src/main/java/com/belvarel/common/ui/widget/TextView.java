package com.belvarel.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's TextView; it looks as the theme's does.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
