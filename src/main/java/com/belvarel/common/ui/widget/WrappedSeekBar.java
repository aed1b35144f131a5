/*
 * Wraps a SeekBar built in code that fills the frame's width and runs from 0 to 100. It forwards
 * each progress change, together with whether the user caused it, to a single listener. Touch
 * start and stop are not forwarded, and any change made while no listener is set is dropped.
 */
package com.belvarel.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A SeekBar from 0 to 100 in a frame, reporting each change to its listener.
 */
public class WrappedSeekBar extends FrameLayout {

    public interface OnWrappedSeekBarChangeListener {
        void onWrappedSeekBarChangeListener(SeekBar seekBar, int progress, boolean fromUser);
    }

    private OnWrappedSeekBarChangeListener mListener;

    public WrappedSeekBar(Context context) {
        this(context, null);
    }

    public WrappedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        SeekBar seekBar = new SeekBar(context);
        // With a range of 0 to 100, progress reads as a percentage; a thumb at the midpoint
        // reports 50.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) mListener.onWrappedSeekBarChangeListener(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnWrappedSeekBarChangeListener(OnWrappedSeekBarChangeListener listener) {
        mListener = listener;
    }
}
