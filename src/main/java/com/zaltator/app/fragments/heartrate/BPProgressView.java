/*
 * Draws a horizontal line with a row of coloured dots spaced evenly between fixed margins. While
 * animating, one dot at a time is enlarged and recoloured, stepping through all of them every two
 * seconds. The mAnimating flag records whether the animation is meant to run; it decides whether
 * onDraw highlights a dot and whether onAttachedToWindow restarts the animator, which
 * onDetachedFromWindow cancels.
 */
package com.zaltator.app.fragments.heartrate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltator.app.assistant.Dimens;

public class BPProgressView extends View {
    /**
     * One dot is drawn per entry, and both the animator's range and the modulo in onDraw follow
     * the array length, so adding a colour adds both a dot and an animation step.
     */
    private static final int[] DOT_COLORS = {
            0xFFFFFF3F,
            0xFF00FE37,
            0xFF00B5B0,
            0xFFF00221,
            0xFF00FE37,
            0xFF007B2D,
    };
    private static final int DOT_COLOR_ACTIVE = 0xFF3B99FC;
    private float mDotRadiusActive;
    private float mDotRadius;
    private float mDotMargin;
    private float offset;

    private Paint mLinePaint;

    private Paint mDotPaint;
    /**
     * Starts at -1, and in Java -1 % 6 is -1, so no dot matches until the first animation frame
     * arrives.
     */
    private int indexOffset = -1;

    public BPProgressView(Context context) {
        super(context);
        initialize();
    }

    public BPProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BPProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mLinePaint = new Paint();
        mDotPaint = new Paint();
        mDotRadius = Dimens.dp2px(getContext(), 5);
        mDotRadiusActive = Dimens.dp2px(getContext(), 6);
        mDotMargin = Dimens.dp2px(getContext(), 24);
        offset = mDotMargin;
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(0xFFFFFFFF);

        mDotPaint.setAntiAlias(true);
    }


    /**
     * Starts the animation when there is no animator or it is not running, and otherwise cancels
     * it.
     */
    public void toggleAnimate() {
        if (mAnimator == null || !mAnimator.isRunning())
            startAnimate();
        else {
            if (mAnimator.isStarted() || mAnimator.isRunning())
                stopAnimate();
        }
    }

    private ValueAnimator mAnimator;

    public void startAnimate() {
        // The animator is built lazily on the first start and reused afterwards, so its listeners
        // are only added once.
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            // With six colours the value runs from 0 to 6 over 2 s. Dots 0 to 5 are each lit for
            // about a sixth of the cycle, and the brief final value 6 wraps to dot 0 through the
            // modulo in onDraw.
            mAnimator.setIntValues(0, DOT_COLORS.length);
            mAnimator.setDuration(2000);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    indexOffset = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // cancel() also ends the animation, so stopping or detaching resets the
                    // highlight index to the first dot.
                    indexOffset = 0;
                    invalidate();
                }
            });
        }
        mAnimator.start();
        // Records that the animation should run, so a detach followed by a reattach resumes it.
        mAnimating = true;
    }

    private boolean mAnimating = false;

    public void stopAnimate() {
        if (mAnimator != null && (mAnimator.isRunning() || mAnimator.isStarted())) {
            mAnimator.cancel();
            mAnimating = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only what was running before the detach; an explicit stopAnimate has cleared
        // mAnimating, so it stays stopped.
        if (mAnimating && mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // Cancelling here leaves mAnimating set, which is what lets onAttachedToWindow resume
            // the animation later.
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getHeight() / 2 is integer division, so an odd height puts the line half a pixel above
        // the true centre.
        float cy = getHeight() / 2;
        canvas.drawLine(0, cy, getWidth(), cy, mLinePaint);
        int length = DOT_COLORS.length;
        // For example, with a width of 300 px, margins of 24 and a radius of 5, the gaps take 300
        // - 48 - 60 = 192 px, so each of the 5 gaps is 38.4 px wide. Dot 0 is centred at 29, and
        // dot 5 at 24 + 55 + 192 = 271, which leaves its right edge exactly at the right margin.
        float totalSpaceWidth = getWidth() - mDotMargin * 2 - (mDotRadius * 2 * length);
        float spaceWidth = totalSpaceWidth / (length - 1);
        int index = indexOffset % DOT_COLORS.length;
        for (int i = 0; i < DOT_COLORS.length; i++) {
            float x = offset + mDotRadius * (i * 2 + 1) + spaceWidth * i;
            // A dot is highlighted only while mAnimating is true. After a stop the index is 0, but
            // every dot keeps its own colour and radius.
            boolean active = i == index && mAnimating;
            if (active) {
                mDotPaint.setColor(DOT_COLOR_ACTIVE);
                canvas.drawCircle(x, cy, mDotRadiusActive, mDotPaint);
            } else {
                mDotPaint.setColor(DOT_COLORS[i]);
                canvas.drawCircle(x, cy, mDotRadius, mDotPaint);
            }
        }
    }
}
