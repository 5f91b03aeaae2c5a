/*
 * Lays out child views as evenly spaced items on a ring, lets the user turn the ring by dragging,
 * and reports which item sits at the top indicator. Touch moves in onInterceptTouchEvent and
 * onTouchEvent change mRotatedAngle through onRotated, which marks the selected item, notifies the
 * listener and requests a layout. onLayout then places each item at angleForItem. When a drag
 * ends, onFling or onRotateFinish animate the ring until an item sits exactly at the indicator.
 * Three lazily created animators share mRotatedAngle, and cancelAllAnimation stops all of them
 * when a new touch starts.
 */
package com.zaltator.app.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.assistant.ASAnimatorListenerAdapter;
import com.zaltator.app.assistant.SoundEffectHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * A Circle Menu
 */
public class CircleMenu extends ViewGroup {
    private static final String TAG = "CircleMenu";

    /**
     * Item 0's base angle; after ensureAnglePosition this becomes 270, which is where
     * includedAngleToIndicator measures zero, so it marks the indicator position.
     */
    private static final int TOP_DEGREES = -90;
    /**
     * Trigger values passed to the listener: NORMAL when rotation is at rest or set without a
     * drag, PRESSED while the user drags, ANIMATED for animator-driven frames.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_ANIMATED = 2;
    private static final int DEFAULT_TWIRL_WIDTH = 80;
    private static final int TRANSLUCENT = 0x77777777;

    /**
     * Source-only marker put on the trigger parameters that carry the STATE_* values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RotationState {

    }

    /**
     * Center and radii are recomputed on every onMeasure. radius is the middle line of the ring
     * where items sit, and min/max bound the touchable band.
     */
    private final CircleF mCircleF = new CircleF();
    private int mRingWidthInPx = 240;
    private View mCenterView = null;
    private final RectF mCenterRectF = new RectF();

    /**
     * Degrees between neighbouring items, set by integer division in onMenusChanged.
     */
    private int mSweepAngle = 0;

    private boolean mIsBeingDragged = false;

    /**
     * Angle of the last touch point in degrees from calcPointAngle, used to turn each move into a
     * rotation delta.
     */
    private double mLastTouchedAngle;
    /**
     * Net signed rotation since ACTION_DOWN. It is divided by the gesture duration on release to
     * get a velocity.
     */
    private double mRotatedSum;
    private ArrayList<View> mMenuItems = new ArrayList<>();

    private int mCurrentSelectedItem = 0;
    /**
     * Current ring rotation in degrees, kept within -360..360 by onRotated and added to every
     * item's base angle.
     */
    private double mRotatedAngle;
    private ValueAnimator mSettleAnimator;
    private OnMenuSelectionChangeListener mOnMenuSelectionChangeListener;
    private ValueAnimator mFlingAnimator;
    private ValueAnimator mSelectAnimator;
    /**
     * Signed rotation collected since the last gear sound. Turning back and forth cancels out, so
     * a sound needs 10 degrees of net movement.
     */
    private float mSoundEffectAngle = 0;

    /**
     * Tags hold the item's index from addMenuItem. Tapping another item turns the ring to it, and
     * tapping the current one only reports a reselection.
     */
    private View.OnClickListener mItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            if (tag != mCurrentSelectedItem) {
                animateToSelectedItem(tag);
            } else {
                notifyItemReselected();
            }
        }
    };
    /**
     * 是否显示滑动指令
     */
    private boolean isGuide;

    public CircleMenu(Context context) {
        super(context);
        initWithAttrs(null, 0);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
    }

    public CircleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs, defStyleAttr);
    }

    public CircleMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyleAttr) {
        setWillNotDraw(false);
        mRingWidthInPx = DimensionUtils.dp2px(getContext(), DEFAULT_TWIRL_WIDTH);
    }

    public void addMenuWithIcon(int iconRes) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(iconRes);
        addMenuItem(imageView);
    }

    public void addGuide(boolean isGuide) {
        this.isGuide = isGuide;
    }

    /**
     * The tag is the list size before adding, so indices run 0, 1, 2 in the order items are added.
     * Null items are ignored.
     */
    public void addMenuItem(View menuItem) {
        if (menuItem != null) {
            menuItem.setTag(mMenuItems.size());
            menuItem.setOnClickListener(mItemClickListener);
            mMenuItems.add(menuItem);
            addView(menuItem);
            onMenusChanged();
        }
    }

    /**
     * Runs only after an add, so the size is at least 1. With 7 items the integer result is 51, so
     * 7 × 51 = 357 and 3 degrees stay unused.
     */
    private void onMenusChanged() {
        mSweepAngle = 360 / mMenuItems.size();
        requestLayout();
    }

    public void setOnMenuSelectionChangeListener(OnMenuSelectionChangeListener listener) {
        mOnMenuSelectionChangeListener = listener;
    }

    /**
     * @param index index of menu item selected
     */
    public void setSelectedItem(int index) {
        // Out-of-range indices are ignored. A valid one is reached by a 300 ms animation, not an
        // instant jump.
        if (index >= 0 && index < mMenuItems.size()) {
            animateToSelectedItem(index);
        }
    }

    /**
     * Whatever child is at index 0 is treated as the center view, which is measured and laid out
     * into the inner square.
     */
    private void ensureCenterView() {
        if (getChildCount() > 0) {
            mCenterView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);

        // The ring band is a fifth of the side plus 1dp. For example, a 500 px side at density 2
        // gives 102 px, radius 250 - 51 = 199, minRadius 148 and maxRadius 250.
        mRingWidthInPx = size / 5 + DimensionUtils.dp2px(getContext(), 1);
        mCircleF.centerX = size / 2;
        mCircleF.centerY = size / 2;
        mCircleF.radius = size / 2 - mRingWidthInPx / 2;
        mCircleF.maxRadius = size / 2;
        mCircleF.minRadius = size / 2 - mRingWidthInPx;

        // Inner square inset by the ring width. For the 500 px case it is 102..398 on both axes.
        mCenterRectF.set(
                mRingWidthInPx
                , mRingWidthInPx
                , size - mRingWidthInPx
                , size - mRingWidthInPx);
        ensureCenterView();
        if (mCenterView != null) {
            mCenterView.measure(
                    (int) (mCenterRectF.right - mCenterRectF.left)
                    , (int) (mCenterRectF.bottom - mCenterRectF.top));
        }

        for (int i = 0; i < mMenuItems.size(); i++) {
            mMenuItems.get(i).measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mCenterView != null) {
            mCenterView.layout(
                    (int) mCenterRectF.left
                    , (int) mCenterRectF.top
                    , (int) mCenterRectF.right
                    , (int) mCenterRectF.bottom);
        }

        int mw, mh;
        for (int i = 0; i < mMenuItems.size(); i++) {
            View menuItem = mMenuItems.get(i);
            // Each item's center is put on the ring's middle line at its rotated angle, and the
            // view is centered there by half its measured size.
            float angle = angleForItem(i);
            double x = mCircleF.xWithAngle(angle);
            double y = mCircleF.yWithAngle(angle);
            mw = menuItem.getMeasuredWidth();
            mh = menuItem.getMeasuredHeight();

            menuItem.layout((int) x - mw / 2, (int) y - mh / 2, (int) x + mw / 2, (int) y + mh / 2);
        }
    }

    /**
     * For example, with 4 items (sweep 90) and no rotation, the items sit at -90, 0, 90 and 180
     * degrees. Rotating by +90 moves item 3 from 180 to 270, the indicator.
     */
    private float angleForItem(int i) {
        return (float) (mSweepAngle * i + TOP_DEGREES + mRotatedAngle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    /**
     * In guide mode every event is intercepted and then ignored by onTouchEvent, so the items
     * receive no clicks.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (isGuide) {
            return true;
        }
        double currentAngle;
        int action = e.getActionMasked();
        final float x = e.getX();
        final float y = e.getY();

        // A new finger down stops any fling, settle or select animation so the touch controls the
        // ring directly.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            cancelAllAnimation();
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mIsBeingDragged = false;
            mRotatedSum = 0;
            mLastTouchedAngle = calcPointAngle(e.getX(), e.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            currentAngle = calcPointAngle(x, y);
            double rotateAngle = currentAngle - mLastTouchedAngle;
            mLastTouchedAngle = currentAngle;
            // Dragging starts only once a single move turns more than 1 degree while the point is
            // inside the ring band. Until then, events keep going to the children.
            startDragging(rotateAngle, x, y);
            if (mIsBeingDragged) {
                mRotatedSum += rotateAngle;
                onRotated(mRotatedAngle + rotateAngle, false);
            }
            break;
        default:
            break;
        }
        // Returning true once dragging has begun takes the rest of the gesture away from the child
        // items.
        return mIsBeingDragged;
    }

    /**
     * Repeats the intercept logic for events that reach this view directly. It also plays sounds
     * while dragging and decides between a fling and a settle on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isGuide) {
            return true;
        }

        double currentAngle;
        int action = e.getActionMasked();
        final float x = e.getX();
        final float y = e.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            cancelAllAnimation();
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mIsBeingDragged = false;
            mRotatedSum = 0;
            mLastTouchedAngle = calcPointAngle(e.getX(), e.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            currentAngle = calcPointAngle(x, y);
            double rotateAngle = currentAngle - mLastTouchedAngle;
            mLastTouchedAngle = currentAngle;
            startDragging(rotateAngle, x, y);
            if (mIsBeingDragged) {
                mRotatedSum += rotateAngle;
                playSoundEffect(rotateAngle);
                onRotated(mRotatedAngle + rotateAngle, false);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                // The time since the down event covers the whole gesture, so velocity is the
                // average in degrees per second. For example, 60 degrees over 200 ms gives 300,
                // which is above 250 and flings.
                long timeSpan = e.getEventTime() - e.getDownTime();
                double velocity = mRotatedSum / timeSpan * 1000;
                if (Math.abs(velocity) > 250) {
                    onFling(velocity);
                } else {
                    onRotateFinish();
                }
                mIsBeingDragged = false;
            }
            break;
        default:
            break;
        }
        // Always consumes, so a gesture that starts here keeps sending its moves to this view.
        return true;
    }

    private boolean isRingTouched(float x, float y) {
        double distance = mCircleF.distanceToCenter(x, y);
        return distance >= mCircleF.minRadius && distance <= mCircleF.maxRadius;
    }

    private void startDragging(double rootateAngle, float x, float y) {
        if (!mIsBeingDragged && isRingTouched(x, y)) {
            if (Math.abs(rootateAngle) > 1) {
                mIsBeingDragged = true;
            }
        }
    }

    /**
     * Plays one gear sound each time the accumulated turn reaches 10 degrees in either direction,
     * then starts counting again from zero.
     */
    private void playSoundEffect(double rotateAngle) {
        mSoundEffectAngle += rotateAngle;
        if (Math.abs(mSoundEffectAngle) >= 10) {
            mSoundEffectAngle = 0;
            SoundEffectHelper.getInstance().playGearSound(getContext());
        }
    }

    /**
     * An item counts as selected when it is within half a sweep of the indicator. At exactly half
     * a sweep, two neighbours both qualify, and the later one in list order is notified last.
     */
    private boolean isMenuItemSelected(View menuItem) {
        double angle = ensureAnglePosition(angleForItem((int) menuItem.getTag()));
        return includedAngleToIndicator(angle) <= mSweepAngle / 2;
    }

    /**
     * Called on every drag step and animation frame. The listener may get the same index many
     * times in a row, and mCurrentSelectedItem always tracks the last item notified.
     */
    private void onRotated(double angle, boolean isAnimation) {
        mRotatedAngle = ensureRotatedAngle(angle);
        for (View menuItem : mMenuItems) {
            if (isMenuItemSelected(menuItem)) {
                menuItem.setSelected(true);
                int index = (int) menuItem.getTag();
                if (isAnimation) {
                    notifyItemSelected(index, STATE_ANIMATED);
                } else {

                    if (mIsBeingDragged) {
                        notifyItemSelected(index, STATE_PRESSED);
                    } else {
                        notifyItemSelected(index, STATE_NORMAL);
                    }
                }
            } else {
                menuItem.setSelected(false);
            }
        }
        requestLayout();
    }

    /**
     * The duration comes from decaying the absolute velocity. If it is under 100 ms, the ring just
     * snaps to the nearest item.
     */
    private void onFling(double velocity) {
        final int duration = computeFlingDuration(Math.abs(velocity));
        if (duration < 100) {
            onRotateFinish();
            return;
        }
        if (mFlingAnimator == null) {
            mFlingAnimator = new ValueAnimator();
            mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Each frame adds a thirty-third of the decaying velocity. At 400 degrees per
                    // second the first frame adds about 12 degrees, so the total turn depends on
                    // how many frames run.
                    float newAngle = (float) (mRotatedAngle + value / 33);
                    onRotated(newAngle, true);
                }
            });
            mFlingAnimator.addListener(new ASAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cancelled flings skip the snap, because a new touch that cancelled them
                    // takes over.
                    if (!isCanceled()) {
                        onRotateFinish();
                    }
                }
            });
        }
        mFlingAnimator.setDuration(duration);
        mFlingAnimator.setFloatValues((float) velocity, 0);
        mFlingAnimator.start();
    }

    /**
     * Snaps the rotation to the nearest multiple of the sweep. The int cast drops fractions, so
     * 90.7 counts as aligned and is left as it is.
     */
    private void onRotateFinish() {
        int current = (int) ensureRotatedAngle(mRotatedAngle);
        int remain = current % mSweepAngle;
        int absRemain = Math.abs(remain);
        if (absRemain == 0) {
            notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
            return;
        }
        int settled;
        // Java's % keeps the dividend's sign. With sweep 90: current 140 gives remain 50 and
        // settles at 180; -130 gives remain -40 and settles at -90; -140 gives abs 50 and settles
        // at -140 + (50 - 90) = -180.
        if (current < 0) {
            if (absRemain > mSweepAngle / 2) {
                settled = current + (absRemain - mSweepAngle);
            } else {
                settled = current - remain;
            }
        } else {
            if (remain > mSweepAngle / 2) {
                settled = current + (mSweepAngle - remain);
            } else {
                settled = current - remain;
            }
        }
        if (absRemain < 1) {
            onRotated(ensureRotatedAngle(settled), false);
            return;
        }
        // The animator is created once and reused. Only its start and end values change on each
        // call.
        if (mSettleAnimator == null) {
            mSettleAnimator = new ValueAnimator();
            mSettleAnimator.setDuration(300);
            mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int angle = (int) animation.getAnimatedValue();
                    onRotated(angle, true);
                }
            });
            mSettleAnimator.addListener(new ASAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled()) {
                        notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
                    }
                }
            });
        }
        mSettleAnimator.setIntValues(current, settled);
        mSettleAnimator.start();
    }

    /**
     * Both isStarted and isRunning are checked so an animator still in its start delay is also
     * cancelled.
     */
    private void cancelAllAnimation() {
        if (mSettleAnimator != null && (mSettleAnimator.isRunning() || mSettleAnimator.isStarted())) {
            mSettleAnimator.cancel();
        }
        if (mFlingAnimator != null && (mFlingAnimator.isStarted() || mFlingAnimator.isRunning())) {
            mFlingAnimator.cancel();
        }
        if (mSelectAnimator != null && (mSelectAnimator.isStarted() || mSelectAnimator.isRunning())) {
            mSelectAnimator.cancel();
        }
    }

    private void notifyItemSelected(int index, @RotationState int trigger) {
        int oldSelectedItem = mCurrentSelectedItem;
        mCurrentSelectedItem = index;
        if (mOnMenuSelectionChangeListener != null) {
            mOnMenuSelectionChangeListener.onMenuItemSelected(index, oldSelectedItem, trigger);
        }
    }

    private void notifyItemReselected() {
        if (mOnMenuSelectionChangeListener != null) {
            mOnMenuSelectionChangeListener.onMenuItemReselected(mCurrentSelectedItem);
        }
    }

    /**
     * Turns the ring the short way. An item left of the indicator (between 90 and 270) needs a
     * positive turn. For example, item 3 of 4 at 180 turns +90, while item 1 at 0 turns -90.
     */
    private void animateToSelectedItem(int index) {
        double targetAngle = ensureAnglePosition(angleForItem(index));
        double angleToIndicator = includedAngleToIndicator(targetAngle);
        if (targetAngle > 90 && targetAngle < 270) {
            animateWithAngle((float) angleToIndicator);
        } else {
            animateWithAngle(-(float) angleToIndicator);
        }
    }

    /**
     * Goes from the current rotation to current plus angle with a decelerating 300 ms animation.
     * Selection updates along the way through onRotated.
     */
    private void animateWithAngle(float angle) {
        float start = (float) mRotatedAngle;
        float target = (float) (mRotatedAngle + angle);
        if (mSelectAnimator == null) {
            mSelectAnimator = new ValueAnimator();
            mSelectAnimator.setDuration(300);
            mSelectAnimator.setInterpolator(new DecelerateInterpolator());
            mSelectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    onRotated(value, true);
                }
            });
            mSelectAnimator.addListener(new ASAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isCanceled()) {
                        notifyItemSelected(mCurrentSelectedItem, STATE_NORMAL);
                    }
                }
            });
        }
        mSelectAnimator.setFloatValues(start, target);
        mSelectAnimator.start();
    }

    /**
     * @param x the point's x coordinate
     * @param y the point's y coordinate
     *
     * @return -180～180
     */
    private double calcPointAngle(double x, double y) {
        // atan2 works in view coordinates where y grows downward, so -90 points straight above the
        // center. The result lies within -180..180.
        double angle = Math.toDegrees(Math.atan2(y - mCircleF.centerY, x - mCircleF.centerX));
        return angle;
    }

    /**
     * Each 30 ms step divides the velocity by 1.0666 until it is 20 or less. For example, 400
     * needs 47 steps, giving 1410 ms.
     */
    private int computeFlingDuration(double velocity) {
        final double friction = 1.0666;
        double v = velocity;
        int duration = 0;
        while (v > 20) {
            v = v / friction;
            duration += 30;
        }
        return duration;
    }

    /**
     * @param angle degrees
     *
     * @return 0~360
     */
    private double ensureAnglePosition(double angle) {
        while (angle < 0) {
            angle += 360;
        }
        while (angle > 360) {
            angle -= 360;
        }
        return angle;
    }

    /**
     * @param angle degrees
     *
     * @return -360~360
     */
    private double ensureRotatedAngle(double angle) {
        // Keeps the rotation within one turn either way without losing its sign. For example, 400
        // becomes 40 and -370 becomes -10.
        while (angle < -360) {
            angle += 360;
        }
        while (angle > 360) {
            angle -= 360;
        }
        return angle;
    }

    /**
     * compute the included angle between target and the indicator
     *
     * @param targetAngle angle of menu item
     *
     * @return included angle
     */
    private double includedAngleToIndicator(double targetAngle) {
        // Expects an angle in 0..360 and returns the unsigned gap to 270, from 0 to 180. For
        // example, 200 gives 70, 300 gives 30, and 10 gives -260 + 360 = 100.
        double angle;
        if (targetAngle < 270 && targetAngle > 90) {
            angle = 270 - targetAngle;
        } else {
            angle = targetAngle - 270;
            if (angle < 0) {
                angle += 360;
            }
        }
        return angle;
    }


    /**
     * onMenuItemSelected fires on every rotation step that finds a selected item and again when an
     * animation or snap finishes. onMenuItemReselected fires only for a tap on the current item.
     */
    public interface OnMenuSelectionChangeListener {
        void onMenuItemSelected(int selectedIndex, int oldIndex, @RotationState int trigger);

        void onMenuItemReselected(int index);
    }
}
