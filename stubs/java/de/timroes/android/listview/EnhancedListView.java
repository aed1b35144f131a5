package de.timroes.android.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for timroes' EnhancedListView, 0.3.x API (swipe-to-dismiss with the should-swipe and
 * dismiss callbacks, and one pending Undoable that undo() restores or that is discarded after
 * 5 s or on the next dismiss, are rebuilt; the undo popup, the undo styles' behaviour, and the
 * dismiss animations are not: a swiped row only follows the finger until it is let go).
 */
public class EnhancedListView extends ListView {

    public interface OnShouldSwipeCallback {
        boolean onShouldSwipe(EnhancedListView listView, int position);
    }

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        public String getTitle() {
            return null;
        }

        public void discard() {
        }
    }

    public enum UndoStyle {
        SINGLE_POPUP,
        MULTILEVEL_POPUP,
        COLLAPSED_POPUP
    }

    private static final long UNDO_TIMEOUT_MS = 5000;
    // A fling is judged on the finger's speed over this last stretch of the swipe.
    private static final long FLING_WINDOW_MS = 100;
    private static final int RECENT_SAMPLES = 8;

    private OnShouldSwipeCallback mShouldSwipeCallback;
    private OnDismissCallback mDismissCallback;
    private UndoStyle mUndoStyle = UndoStyle.SINGLE_POPUP;
    private boolean mSwipeEnabled;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Undoable mPendingUndoable;
    private final Runnable mDiscardRunnable = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    // State of the touch being tracked; mDownPosition is the list position (headers counted).
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private View mDownView;
    private boolean mSwiping;
    private final float[] mRecentX = new float[RECENT_SAMPLES];
    private final long[] mRecentTime = new long[RECENT_SAMPLES];
    private int mRecentCount;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        // The platform minimum is meant for scrolling; a dismissing fling has to be faster.
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 16;
    }

    public void setShouldSwipeCallback(OnShouldSwipeCallback callback) {
        mShouldSwipeCallback = callback;
    }

    public void setDismissCallback(OnDismissCallback callback) {
        mDismissCallback = callback;
    }

    public void setUndoStyle(UndoStyle undoStyle) {
        mUndoStyle = undoStyle;
    }

    public void enableSwipeToDismiss() {
        mSwipeEnabled = true;
    }

    public void disableSwipeToDismiss() {
        mSwipeEnabled = false;
        resetSwipe();
    }

    /**
     * Undoes the pending dismissal, if there is one.
     */
    public void undo() {
        mHandler.removeCallbacks(mDiscardRunnable);
        Undoable undoable = mPendingUndoable;
        mPendingUndoable = null;
        if (undoable != null) {
            undoable.undo();
        }
    }

    /**
     * Discards the pending dismissal at once, if there is one, so it can no longer be undone.
     */
    public void discardUndo() {
        mHandler.removeCallbacks(mDiscardRunnable);
        Undoable undoable = mPendingUndoable;
        mPendingUndoable = null;
        if (undoable != null) {
            undoable.discard();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSwipeEnabled && mDismissCallback != null) {
            // Rows with clickable children take the touch themselves, so a horizontal swipe is
            // taken away from them here.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startTracking(ev);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownView != null) {
                recordSample(ev);
                if (isHorizontalSwipe(ev.getX() - mDownX, ev.getY() - mDownY) && beginSwipe()) {
                    cancelListTouch(ev);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || mDismissCallback == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return super.onTouchEvent(ev);

            case MotionEvent.ACTION_MOVE: {
                if (mDownView == null) {
                    break;
                }
                recordSample(ev);
                float dx = ev.getX() - mDownX;
                if (!mSwiping && isHorizontalSwipe(dx, ev.getY() - mDownY)) {
                    if (!beginSwipe()) {
                        break;
                    }
                    cancelListTouch(ev);
                }
                if (mSwiping) {
                    mDownView.setTranslationX(dx);
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mDownView == null) {
                    break;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                boolean dismiss = false;
                if (Math.abs(dx) > Math.abs(dy)) {
                    float vx = horizontalVelocity(ev);
                    boolean farEnough = Math.abs(dx) > mDownView.getWidth() / 2f;
                    boolean flung = Math.abs(dx) > mTouchSlop && Math.abs(vx) >= mMinFlingVelocity
                            && (vx < 0) == (dx < 0);
                    // A swipe that had no move events in between is asked about only now.
                    dismiss = (farEnough || flung) && (mSwiping || beginSwipe());
                }
                boolean wasSwiping = mSwiping;
                int position = mDownPosition - getHeaderViewsCount();
                resetSwipe();
                if (dismiss) {
                    dismiss(position);
                    return true;
                }
                if (wasSwiping) {
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                resetSwipe();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        resetSwipe();
        mDownX = ev.getX();
        mDownY = ev.getY();
        int position = pointToPosition((int) mDownX, (int) mDownY);
        // Header and footer rows are never swiped.
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return;
        }
        mDownPosition = position;
        mDownView = getChildAt(position - getFirstVisiblePosition());
        if (mDownView == null) {
            return;
        }
        recordSample(ev);
    }

    /**
     * Once a row is being swiped, the list stops scrolling and does not take the touch as a click.
     */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void recordSample(MotionEvent ev) {
        int slot = mRecentCount % RECENT_SAMPLES;
        mRecentX[slot] = ev.getX();
        mRecentTime[slot] = ev.getEventTime();
        mRecentCount++;
    }

    /**
     * Horizontal speed in pixels per second over the last FLING_WINDOW_MS before the finger
     * lifted; 0 when the finger rested longer than that before lifting.
     */
    private float horizontalVelocity(MotionEvent up) {
        float fromX = up.getX();
        long fromTime = up.getEventTime();
        int count = Math.min(mRecentCount, RECENT_SAMPLES);
        for (int i = 1; i <= count; i++) {
            int slot = (mRecentCount - i) % RECENT_SAMPLES;
            if (up.getEventTime() - mRecentTime[slot] > FLING_WINDOW_MS) {
                break;
            }
            fromX = mRecentX[slot];
            fromTime = mRecentTime[slot];
        }
        long elapsed = up.getEventTime() - fromTime;
        return elapsed <= 0 ? 0 : (up.getX() - fromX) * 1000f / elapsed;
    }

    /**
     * Asks the should-swipe callback about the touched row. A row that may not be swiped is
     * dropped, and the touch goes on as an ordinary list touch.
     */
    private boolean beginSwipe() {
        int position = mDownPosition - getHeaderViewsCount();
        if (mShouldSwipeCallback != null && !mShouldSwipeCallback.onShouldSwipe(this, position)) {
            resetSwipe();
            return false;
        }
        mSwiping = true;
        return true;
    }

    private boolean isHorizontalSwipe(float dx, float dy) {
        return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void resetSwipe() {
        if (mDownView != null) {
            mDownView.setTranslationX(0);
        }
        mRecentCount = 0;
        mDownView = null;
        mDownPosition = INVALID_POSITION;
        mSwiping = false;
    }

    private void dismiss(int position) {
        Undoable undoable = mDismissCallback.onDismiss(this, position);
        if (undoable != null) {
            // Only one dismissal can be undone at a time: a newer one discards the older.
            discardUndo();
            mPendingUndoable = undoable;
            mHandler.postDelayed(mDiscardRunnable, UNDO_TIMEOUT_MS);
        }
    }
}
