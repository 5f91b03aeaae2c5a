/*
 * Draws a progress ring: a full circle in the track color, then a round-capped arc in the tint
 * color sweeping clockwise from twelve o'clock by progress times 360 degrees. Defaults may be
 * overridden by styled attributes in the constructor. onDraw reads the fields again each frame
 * through one reused Paint. setProgressWithAnimation drives setProgress through an ObjectAnimator.
 */
package com.zaltator.app.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.boAt.wearables.R;

public class UICircularProgressBar extends View {
    private Paint mPaint;
    private int trackColor;
    private int tintColor;
    /**
     * Stroke width in pixels; half of it is also taken off the radius so the stroke stays inside
     * the view.
     */
    private int kLineWidth = 20;
    private float progress;

    private RectF ovalRectF = new RectF();

    /**
     * Runs before attributes are read, so any attribute absent from XML keeps these values;
     * progress starts half full.
     */
    private void setDefault() {

        trackColor = Color.GRAY;
        tintColor = Color.BLUE;
        kLineWidth = 20;
        progress = 0.5f;

    }
    public UICircularProgressBar(Context context) {
        this(context, null);
    }

    public UICircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefault();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.UICircularProgressBar);
        if (a != null) {
            // getIndex yields only attributes actually set, so absent ones are skipped and keep
            // their setDefault values.
            for (int i = 0; i < a.getIndexCount(); i++) {
                int index = a.getIndex(i);
                switch (index) {
                    case 0:
                    {
                        progress = a.getFloat(index,0);
                    }break;

                    case 1: {
                        kLineWidth = a.getDimensionPixelSize(index, 20);
                    }
                    break;
                    case 2: {
                        tintColor = a.getColor(index, Color.BLUE);
                    }
                    break;
                    case 3: {
                        trackColor = a.getColor(index, Color.GRAY);
                    }
                    break;


                }
            }
            a.recycle();
        }

        init();

    }

    private void init() {
        mPaint = new Paint();

    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public void setTrackColor(ColorStateList trackColor) {
        if(trackColor == null)
        {
            setTrackColor(Color.GRAY);
        }else
        {
            // Picks the color for the current drawable state; 0 is both the fallback and
            // transparent black, and either becomes gray below.
            this.trackColor = trackColor.getColorForState(getDrawableState(),0);
            if(this.trackColor == 0)
            {
                setTrackColor(Color.GRAY);
            }
        }


    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setTintColor(ColorStateList tintColor) {
        if(tintColor == null)
        {
            setTintColor(Color.BLUE);
        }else {
            this.tintColor = tintColor.getColorForState(getDrawableState(),0);
            if(this.tintColor == 0)
            {
                setTintColor(Color.BLUE);
            }
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        int height = this.getHeight();
        int width = this.getWidth();
        int radius = 0;
        if (width != height) {
            int min = Math.min(width, height);
            radius = min / 2;
        } else {
            radius = width / 2;
        }
        // A stroke is centered on its path, so half its width is removed; e.g. a 200x100 view with
        // width 20 gives 50 - 10 = 40, and the outer edge touches the 100-pixel side.
        radius = radius - kLineWidth / 2;
        mPaint.setColor(trackColor);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(kLineWidth);
        mPaint.setAntiAlias(true);

        // The center is radius + kLineWidth/2, which is half the shorter side, so on a non-square
        // view the ring sits in the top-left square.
        canvas.drawCircle(radius+kLineWidth/2, radius+kLineWidth/2, radius,mPaint);

        mPaint.setStrokeWidth(kLineWidth);
        mPaint.setColor(tintColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setStyle(Paint.Style.STROKE);


        ovalRectF.set(radius+kLineWidth/2-radius,radius+kLineWidth/2-radius,
                radius+kLineWidth/2+radius,radius+kLineWidth/2+radius);
        // -90 degrees is twelve o'clock and positive sweeps go clockwise, so progress 0.25 ends at
        // three o'clock.
        canvas.drawArc(ovalRectF,-90.f,progress*360,false,mPaint);

    }





    public synchronized float getProgress() {
        return progress;
    }

    /**
     * Synchronized with getProgress, and postInvalidate queues the redraw on the UI thread, so a
     * worker thread can call this.
     */
    public synchronized void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress > 1)
        {
            progress = 1.0f;
        }
        this.progress = progress;
        this.postInvalidate();
    }

    /**
     * The argument is a target progress, not a time: it is clamped like setProgress, and the
     * animation always lasts 1000 ms.
     */
    public void setProgressWithAnimation(float duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if(duration > 1)
        {
            duration = 1.0f;
        }

        this.progress = duration;

        AnimatorSet set = new AnimatorSet();
        // ObjectAnimator calls setProgress via the "progress" property name, so each frame
        // redraws, and the ring restarts from 0.
        ObjectAnimator animate = ObjectAnimator.ofFloat(this,"progress",0,progress);
        animate.setDuration(1000);
        animate.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(animate);
        set.start();

    }



}
