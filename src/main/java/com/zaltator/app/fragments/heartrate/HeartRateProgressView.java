/*
 * Draws a heartbeat-style line that scrolls sideways without end. Each size change splits the
 * padded width into pieces for the POINTS pattern. Each animation frame stores a horizontal
 * offset, and onDraw passes it to updatePath to rebuild the path. The animator is built once in
 * init, gets its range in startAnimate, stops on detach and restarts on attach while mAnimating is
 * set. The range comes from the measured width, so startAnimate needs a prior size change to move
 * the line.
 */
package com.zaltator.app.fragments.heartrate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 进度条
 */
public class HeartRateProgressView extends View {

    /**
     * Each pair is {width in pieces, height level}. The widths add up to 57 pieces spanning the
     * inner width. A level is halved against half the view height, so 0 is the top edge, 2 the
     * middle and 4 about the bottom.
     */
    private static final int[][] POINTS = {
            {8, 2},
            {1, 1},
            {2, 3},
            {2, 0},
            {2, 3},
            {1, 2},
            {10, 2},
            {1, 4},
            {2, 1},
            {2, 2},
            {14, 2},
            {1, 1},
            {2, 3},
            {1, 2},
            {8, 2}
    };

    private ValueAnimator mAnimator;

    private final RectF mRectF = new RectF();

    private Paint mPaint;
    private Path mPath;

    private float mPieceWidth;
    private float mInterWidth;
    private int mPieceCount;

    /**
     * Current sideways shift in pixels. It runs from 0 to mInterWidth while animating and goes
     * back to 0 when the animation ends.
     */
    private float offset = 0f;

    public HeartRateProgressView(Context context) {
        super(context);

        init();
    }

    public HeartRateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Sums the piece widths, 57 for this table, which onSizeChanged divides the width by.
        for (int[] point : POINTS) {
            mPieceCount += point[0];
        }

        createAnimator();
    }

    private void createAnimator() {
        // Keeps a second animator from being built, so the listeners are attached only once.
        if (mAnimator != null){
            return;
        }

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(2000); // 固定2秒， 速度将一直变化
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // cancel() also ends the animation, so stopping or detaching snaps the line back
                // to its unshifted position.
                offset = 0;
                invalidate();
            }
        });

        mAnimator = animator;
    }

    public void startAnimate(){
        if (mAnimator.isRunning()){
            return;
        }

        // The range is read from mInterWidth here and stays fixed until the next call, even if the
        // view is resized. Before the first size change it is 0 to 0.
        mAnimator.setFloatValues(0, mInterWidth);
        mAnimator.start();
        // Records the request so onAttachedToWindow can restart the animation when the view
        // returns to a window.
        mAnimating = true;
    }

    private boolean mAnimating = false;

    public void stopAnimate(){
        mAnimating = false;
        if (mAnimator.isRunning() || mAnimator.isStarted()){
            mAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after startAnimate and only if not already started. stopAnimate clears the
        // flag, so a stopped view stays still.
        if (mAnimating && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frame updates while off screen. mAnimating is left as is, so a later attach
        // resumes.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    public boolean isRunning(){
        return mAnimator.isRunning();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mRectF.set(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight(), h - getPaddingBottom());

        // One pass of the pattern and one animation cycle both cover this many pixels, e.g. 570 px
        // gives 10 px pieces.
        mInterWidth = mRectF.right - mRectF.left;

        mPieceWidth = mInterWidth / mPieceCount;

        // Diagonal gradient from the padded top-left to bottom-right, red through yellow to green
        // with even stops, clamped outside.
        Shader shader = new LinearGradient(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN}, null, Shader.TileMode.CLAMP);

        mPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int checkpoint = canvas.save();
        updatePath(offset);
        canvas.drawPath(mPath, mPaint);

        canvas.restoreToCount(checkpoint);
    }

    private void updatePath(float offset) {
        int h = getHeight() / 2;

        mPath.reset();

        // Starts one full width to the left and draws the pattern twice, so the path spans from
        // -width+offset to width+offset. At the wrap from width back to 0, the second copy sits
        // where the first began, hiding the jump.
        float x = - mInterWidth;
        mPath.moveTo(x + offset, h);

        int count = POINTS.length;
        int pieceCount = 0;
        // Walks the table twice with i % count and keeps a running piece total, so x keeps
        // increasing across both copies.
        for (int i = 0; i < count * 2; i++) {
            pieceCount += POINTS[i % count][0];
            mPath.lineTo(x + offset + pieceCount * mPieceWidth,
                    h * POINTS[i % count][1] / 2f);
        }
    }
}
