/*
 * Panel states change at once here: setPanelState shows or hides the panel and calls the listener
 * before it returns, whereas the library slides the panel and reports the new state only once the
 * slide has settled.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout, 3.0.0 API (the two-child layout,
 * panel states and state listener are rebuilt; dragging, sliding animation, panel/shadow heights
 * and XML attributes are not: a shown panel is laid out whole over the bottom of the content,
 * a HIDDEN one is GONE).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN
    }

    public interface PanelSlideListener {
        /**
         * This stub never calls onPanelSlide, unlike the library, which calls it repeatedly as the
         * panel moves.
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * The panel starts EXPANDED here, whereas the library starts it COLLAPSED.
     */
    private PanelState mState = PanelState.EXPANDED;
    private PanelSlideListener mListener;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public PanelState getPanelState() {
        return mState;
    }

    public void setPanelState(PanelState state) {
        if (state == null) {
            throw new IllegalArgumentException("Panel state cannot be null");
        }
        boolean changed = state != mState;
        mState = state;
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        applyVisibility(panel);
        if (!changed || mListener == null) {
            return;
        }
        switch (state) {
            case EXPANDED:
                mListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                mListener.onPanelCollapsed(panel);
                break;
            case ANCHORED:
                mListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                mListener.onPanelHidden(panel);
                break;
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void applyVisibility(View panel) {
        panel.setVisibility(mState == PanelState.HIDDEN ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout must have exactly 2 children");
        }
        applyVisibility(getPanel());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childTop = i == 0 ? top : Math.max(top, bottom - child.getMeasuredHeight());
            child.layout(left, childTop, left + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
        }
    }
}
