/*
 * Lets the user drag the topmost visible child sideways from a tracked edge, then slides it out or
 * back, using a ViewDragHelper fed from both touch hooks. An edge drag captures that child and
 * records it in mSwipeView. The callback keeps the child on a horizontal track, reports each
 * position as a ratio, and on release picks the settle target and sets mFinishing. computeScroll
 * drives the settle frame by frame. When the helper turns idle, mFinishing chooses between the
 * finished and reset dispatch, and both clear mSwipeView; while mFinishing is set, no new edge
 * drag is accepted.
 */
package app.ralnovan.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout whose top child can be dragged to the right from the left edge. Released past
 * {@link #setSwipeThreshold the threshold} (or flung right) it slides out and the listeners get
 * onSwipeFinished; otherwise it slides back and they get onSwipeReset.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Same value as ViewDragHelper.EDGE_LEFT, so it can be passed straight to
     * setEdgeTrackingEnabled.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * For each captured drag, listeners get onSwipeStarted, then position updates during both the
     * drag and the settle, then onSwipeReset or onSwipeFinished once the view comes to rest.
     */
    public interface SwipeBackListener {
        void onSwipeStarted(int edge);

        /**
         * dragRatio: left / width of the swiped view, 0 at rest, 1 when out.
         */
        void onSwipePositionChanged(View swipeView, int left, int top, float dragRatio);

        void onSwipeReset();

        void onSwipeFinished();
    }

    /**
     * No-op implementation, so a listener overrides only the callbacks it needs.
     */
    public static class SimpleSwipeBackListener implements SwipeBackListener {
        @Override
        public void onSwipeStarted(int edge) {
        }

        @Override
        public void onSwipePositionChanged(View swipeView, int left, int top, float dragRatio) {
        }

        @Override
        public void onSwipeReset() {
        }

        @Override
        public void onSwipeFinished() {
        }
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeBackListener> mListeners = new ArrayList<>();
    private boolean mSwipeEnable = true;
    private float mSwipeThreshold = 0.3f;
    private int mEdgeFlags = EDGE_LEFT;
    /**
     * The child captured by the current edge drag; it is non-null from capture until the idle
     * dispatch, and that check is what tells an ended drag from an idle state with nothing
     * captured.
     */
    private View mSwipeView;
    /**
     * Set on release when the view settles off-screen, and cleared in dispatchFinished.
     */
    private boolean mFinishing;

    public SwipeBackLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwipeBackLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(mEdgeFlags);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public boolean isSwipeEnable() {
        return mSwipeEnable;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    /**
     * Fraction of the width past which a release finishes the swipe (default 0.3).
     */
    public void setSwipeThreshold(float swipeThreshold) {
        // There is no range check. With width 1080 and 0.3, a release with left above 324
        // finishes; since left never exceeds the width, a value of 1 or more leaves only a fling
        // able to finish.
        mSwipeThreshold = swipeThreshold;
    }

    public void addSwipeListener(SwipeBackListener listener) {
        // Null and an already registered listener are ignored, so each listener is called once per
        // event.
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeBackListener listener) {
        mListeners.remove(listener);
    }

    private View topVisibleChild() {
        // Walks from the last child, which FrameLayout draws on top, and skips invisible and gone
        // children; returns null when none is visible.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable || getChildCount() == 0) return false;
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) return false;
        try {
            mDragHelper.processTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Claiming the event keeps the rest of the gesture coming here, so the helper can track
        // it.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each true return means the settle is still moving, so another frame is requested; when
        // it ends, the helper goes idle and onViewDragStateChanged dispatches.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void dispatchFinished() {
        final View swiped = mSwipeView;
        // State is cleared before the listeners run, so they see no swipe in progress and the next
        // edge drag is accepted.
        mSwipeView = null;
        mFinishing = false;
        // Iterates a copy, so a listener may add or remove listeners from inside its callback.
        for (SwipeBackListener listener : new ArrayList<>(mListeners)) {
            listener.onSwipeFinished();
        }
        // If nothing removed the swiped view, put it back in place.
        if (swiped != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the current pass, once listener changes have applied. Offsetting
                    // by -left (e.g. -1080 for a view left at 1080) moves the view back to 0
                    // without a new layout.
                    if (swiped.getParent() == SwipeBackLayout.this && swiped.getLeft() != 0) {
                        swiped.offsetLeftAndRight(-swiped.getLeft());
                    }
                }
            });
        }
    }

    private void dispatchReset() {
        mSwipeView = null;
        for (SwipeBackListener listener : new ArrayList<>(mListeners)) {
            listener.onSwipeReset();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only an edge drag (onEdgeDragStarted) captures.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View top = topVisibleChild();
            // If swiping is disabled, nothing is visible, or a finishing settle is still running,
            // the edge drag is ignored and nothing is captured.
            if (!mSwipeEnable || top == null || mFinishing) return;
            mSwipeView = top;
            for (SwipeBackListener listener : new ArrayList<>(mListeners)) {
                listener.onSwipeStarted(edgeFlags);
            }
            // Listeners hear onSwipeStarted before the capture, so they are called before any
            // position update of this drag.
            mDragHelper.captureChildView(top, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // Only the captured child reports a horizontal range (the full width); every other
            // child reports 0.
            return child == mSwipeView ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the view between rest and fully out: with width 1080, -20 becomes 0 and 1200
            // becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top blocks any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Guards a zero width before layout, which would make the division NaN or infinite;
            // for example, left 540 of width 1080 gives 0.5.
            float ratio = getWidth() > 0 ? (float) left / getWidth() : 0;
            for (SwipeBackListener listener : new ArrayList<>(mListeners)) {
                listener.onSwipePositionChanged(changedView, left, top, ratio);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // Finishes past the threshold, or on a rightward fling faster than four times the
            // helper's minimum velocity once the view has moved right at all. With width 1080 and
            // 0.3, left 200 finishes only when flung.
            boolean finish = releasedChild.getLeft() > width * mSwipeThreshold
                    || (xvel > mDragHelper.getMinVelocity() * 4 && releasedChild.getLeft() > 0);
            mFinishing = finish;
            // Settles fully out at the width or back to 0, keeping the top; invalidate starts the
            // computeScroll loop.
            mDragHelper.settleCapturedViewAt(finish ? width : 0, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Idle with a captured child means a drag has just come to rest; idle states with
            // nothing captured are ignored.
            if (state == ViewDragHelper.STATE_IDLE && mSwipeView != null) {
                if (mFinishing) {
                    dispatchFinished();
                } else {
                    dispatchReset();
                }
            }
        }
    }
}
