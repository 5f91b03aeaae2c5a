/*
 * Draws a 24-step ring and lets the user drag two thumbs around it to pick a start and an end
 * hour. The ring geometry (centre, stroke width, radius) is recomputed from the current view size
 * on every call, so onDraw, drawThumb and hourAt always agree with each other. A touch-down picks
 * the nearer thumb into mDraggingThumb, and each move turns the touch angle into an hour with
 * hourAt. moveThumbTo then stores that hour, redraws and calls the listener. The public setters
 * only normalize, store and redraw; they never reach the listener.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 24-hour ring with two thumbs: the start hour (thumb 0, getSelectedValue) and the end hour
 * (thumb 1, getEndSelectedValue). Hour 0 is at the top, hours run clockwise, and the arc from
 * start to end (past midnight when end &lt; start) is highlighted. Style 1 colours it as a sleep
 * period, style 2 as a general time period. Dragging a thumb reports each new hour to the
 * OnValueChangedListener with the thumb's index.
 */
public class CircleSlider extends View {

    /**
     * Called after the new hour is already stored and a redraw requested, so getSelectedValue or
     * getEndSelectedValue returns it; thumbIndex is 0 for the start thumb and 1 for the end thumb.
     */
    public interface OnValueChangedListener {
        void onValueChanged(CircleSlider circleSlider, int thumbIndex);
    }

    public static final int STYLE_SLEEP = 1;
    public static final int STYLE_PERIOD = 2;

    /**
     * Each hour step is 360 / 24 = 15 degrees of the ring.
     */
    private static final int HOURS = 24;

    private int mStyle = STYLE_PERIOD;
    private int mStartValue;
    private int mEndValue;
    private boolean mGradientEnable;
    /**
     * -1 while no drag is active; ACTION_DOWN sets it to 0 or 1, and ACTION_UP or ACTION_CANCEL
     * sets it back to -1.
     */
    private int mDraggingThumb = -1;
    private OnValueChangedListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public CircleSlider(Context context) {
        super(context);
        initialize();
    }

    public CircleSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CircleSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(0xFFE0E4EE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(11));
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    public void setStyle(int style) {
        mStyle = style;
        invalidate();
    }

    public void setGradientEnable(boolean gradientEnable) {
        mGradientEnable = gradientEnable;
        invalidate();
    }

    public int getSelectedValue() {
        return mStartValue;
    }

    /**
     * The start hour, taken modulo 24. The listener is not called.
     */
    public void setSelectedValue(int value) {
        mStartValue = normalize(value);
        invalidate();
    }

    public int getEndSelectedValue() {
        return mEndValue;
    }

    /**
     * The end hour, taken modulo 24. The listener is not called.
     */
    public void setEndSelectedValue(int value) {
        mEndValue = normalize(value);
        invalidate();
    }

    /**
     * Java's % keeps the sign of the dividend, so 24 is added before the second modulo: -1 gives
     * (-1 + 24) % 24 = 23, and 25 gives (1 + 24) % 24 = 1.
     */
    private static int normalize(int hour) {
        return ((hour % HOURS) + HOURS) % HOURS;
    }

    /**
     * Any style other than STYLE_SLEEP, including unknown values, gets the period colour.
     */
    private int arcColor() {
        return mStyle == STYLE_SLEEP ? 0xFF5B4FD8 : 0xFF2F80ED;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the ring falls back to 240dp; otherwise the width is used, capped by
        // an exact height so the view stays square, and resolveSize then fits each side to its own
        // spec.
        int size = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) dp(240) : width;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    /**
     * The stroke is a twelfth of the shorter side but never thinner than 16dp: 480 px at density 2
     * gives max(32, 40) = 40 px.
     */
    private float ringWidth() {
        return Math.max(dp(16), Math.min(getWidth(), getHeight()) / 12f);
    }

    private float ringRadius() {
        // Keeps the whole stroke inside the view with a 2dp margin; continuing the example, 480 /
        // 2 - 40 / 2 - 4 = 216 px.
        return Math.min(getWidth(), getHeight()) / 2f - ringWidth() / 2f - dp(2);
    }

    /**
     * Degrees clockwise from the top.
     */
    private static float angleOfHour(int hour) {
        // Hour 6 gives 90 degrees (3 o'clock) and hour 18 gives 270.
        return hour * 360f / HOURS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        float radius = ringRadius();
        // Before layout the size is 0, so the radius is negative and nothing is drawn.
        if (radius <= 0) {
            return;
        }
        float width = ringWidth();
        mTrackPaint.setStrokeWidth(width);
        canvas.drawCircle(cx, cy, radius, mTrackPaint);

        float start = angleOfHour(mStartValue);
        // The sweep always runs clockwise from start to end: start 22 and end 6 give 90 - 330 =
        // -240, which becomes 120 degrees, that is 8 hours.
        float sweep = angleOfHour(mEndValue) - start;
        if (sweep < 0) {
            sweep += 360;
        }
        mArcPaint.setStrokeWidth(width);
        if (mGradientEnable) {
            // The mask keeps the RGB bits and lowers the alpha byte, so the gradient runs from a
            // translucent to a fully opaque arc colour around the circle.
            SweepGradient gradient = new SweepGradient(cx, cy, new int[]{arcColor() & 0x66FFFFFF, arcColor()},
                    null);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // The gradient starts at the start thumb (canvas angles start at 3 o'clock).
            matrix.setRotate(start - 90, cx, cy);
            gradient.setLocalMatrix(matrix);
            mArcPaint.setShader(gradient);
        } else {
            mArcPaint.setShader(null);
            mArcPaint.setColor(arcColor());
        }
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Equal start and end hours give a sweep of 0, so no arc is drawn rather than a full ring.
        if (sweep > 0) {
            canvas.drawArc(mArcRect, start - 90, sweep, false, mArcPaint);
        }

        // Labels sit one stroke width inside the ring's centre line, clear of the arc.
        float labelRadius = radius - width;
        for (int hour = 0; hour < HOURS; hour += 6) {
            double angle = Math.toRadians(angleOfHour(hour));
            float x = cx + (float) (labelRadius * Math.sin(angle));
            float y = cy - (float) (labelRadius * Math.cos(angle));
            // ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // until the text is centred vertically on the computed point.
            canvas.drawText(Integer.toString(hour), x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }

        // Drawn last so the thumbs cover the arc ends; when both hours are equal the end thumb is
        // drawn over the start thumb.
        drawThumb(canvas, mStartValue);
        drawThumb(canvas, mEndValue);
    }

    private void drawThumb(Canvas canvas, int hour) {
        double angle = Math.toRadians(angleOfHour(hour));
        float x = centerX() + (float) (ringRadius() * Math.sin(angle));
        float y = centerY() - (float) (ringRadius() * Math.cos(angle));
        // The thumb is 2dp smaller than half the stroke so it stays inside the ring.
        canvas.drawCircle(x, y, ringWidth() / 2f - dp(2), mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider does not consume the touch, so it reaches the views beneath.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int hour = hourAt(event.getX(), event.getY());
                // The thumb nearer (around the ring) to the touch is dragged.
                mDraggingThumb = ringDistance(hour, mStartValue) <= ringDistance(hour, mEndValue) ? 0 : 1;
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A tap alone already moves the chosen thumb to the touched hour.
                moveThumbTo(hour);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDraggingThumb >= 0) {
                    moveThumbTo(hourAt(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggingThumb = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The shorter way around the ring: hours 23 and 1 give d = 22, and min(22, 24 - 22) = 2.
     */
    private static int ringDistance(int a, int b) {
        int d = Math.abs(a - b);
        return Math.min(d, HOURS - d);
    }

    private int hourAt(float x, float y) {
        // atan2(dx, -dy) measures clockwise from the top because screen y grows downwards: a touch
        // straight right of centre gives atan2(dx, 0) = 90 degrees.
        double angle = Math.toDegrees(Math.atan2(x - centerX(), centerY() - y));
        if (angle < 0) {
            angle += 360;
        }
        // Rounds to the nearest hour and wraps: 352.5 degrees gives 23.5, which rounds to 24 and
        // normalizes to 0.
        return normalize((int) Math.round(angle * HOURS / 360));
    }

    private void moveThumbTo(int hour) {
        int current = mDraggingThumb == 0 ? mStartValue : mEndValue;
        // Moves that stay within the same hour cause no redraw and no repeated listener calls.
        if (hour == current) {
            return;
        }
        if (mDraggingThumb == 0) {
            mStartValue = hour;
        } else {
            mEndValue = hour;
        }
        invalidate();
        if (mListener != null) {
            // The listener may move the thumb back (e.g. a period too short).
            mListener.onValueChanged(this, mDraggingThumb);
        }
    }
}
