/*
 * Draws and drives a circular value picker as a custom View. Its state is the options array and
 * the selected index; setters change them and call invalidate, and onDraw works out every radius
 * from the current view size. onTouchEvent turns the finger's angle into the nearest option
 * through selectAt, which is the only place that calls the listener. Because the geometry helpers
 * are recomputed on each call, a size change needs no extra bookkeeping.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring picker: the options sit clockwise around a ring starting at the top, and a thumb on the
 * ring marks the selected one. Dragging the thumb (or tapping the ring) selects the nearest
 * option and reports it to the OnValueChangedListener. Three free labels are drawn inside the
 * ring: topLabel, centerLabel and bottomLabel; call invalidate() after changing them.
 */
public class CirclePicker extends View {

    public interface OnValueChangedListener {
        void onValueChanged(CirclePicker picker);
    }

    public CharSequence topLabel;
    public CharSequence centerLabel;
    public CharSequence bottomLabel;
    /**
     * Draws a line from the centre to the thumb.
     */
    public boolean drawThumbLineEnable = true;

    /**
     * Never null: setOptions replaces null with an empty array, so the length checks below are
     * enough.
     */
    private String[] mOptions = new String[0];
    /**
     * Stays within 0 to length - 1 while options exist, and is 0 when there are none.
     */
    private int mSelectedIndex;
    /**
     * Every mLabelIncrement-th option gets its title drawn on the ring, the others a tick.
     */
    private int mLabelIncrement = 1;
    private OnValueChangedListener mListener;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePicker(Context context) {
        super(context);
        initialize();
    }

    public CirclePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CirclePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mBackgroundPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(0xFFE0E4EE);
        mThumbPaint.setColor(0xFF2F80ED);
        // Sizes are given in dp and converted to pixels so strokes and text scale with screen
        // density.
        mThumbPaint.setStrokeWidth(dp(2));
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(11));
        mCenterTextPaint.setColor(Color.DKGRAY);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    /**
     * Options min, min + step, ... up to max, as decimal strings. The selection goes back to the
     * first option.
     */
    public void setIntOptions(int min, int max, int step) {
        // For min 0, max 55, step 5 there are 55 / 5 + 1 = 12 options, "0" to "55"; integer
        // division drops a partial step, so max 58 still ends at 55, and a step of 0 or less, or
        // max below min, gives none.
        int count = step > 0 && max >= min ? (max - min) / step + 1 : 0;
        String[] options = new String[count];
        for (int i = 0; i < count; i++) {
            options[i] = Integer.toString(min + i * step);
        }
        setOptions(options);
    }

    private void setOptions(String[] options) {
        mOptions = options != null ? options : new String[0];
        mSelectedIndex = 0;
        invalidate();
    }

    public void setLabelIncrement(int labelIncrement) {
        // Values below 1 become 1, which also keeps i % mLabelIncrement in onDraw from dividing by
        // zero.
        mLabelIncrement = Math.max(1, labelIncrement);
        invalidate();
    }

    public void setCircleBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * An index outside the options is clamped to them. The listener is not called.
     */
    public void setSelectedIndex(int index) {
        // With 12 options, -3 becomes 0 and 20 becomes 11; with none, min gives -1 and max lifts
        // it to 0.
        mSelectedIndex = Math.max(0, Math.min(index, mOptions.length - 1));
        invalidate();
    }

    /**
     * The selected option's title; null without options.
     */
    public String getSelectedValue() {
        return mOptions.length > 0 ? mOptions[mSelectedIndex] : null;
    }

    /**
     * Selects the option with this title; an unknown value keeps the selection. The listener is
     * not called.
     */
    public void setSelectedValue(String value) {
        for (int i = 0; i < mOptions.length; i++) {
            // The first match wins if titles repeat; entries come from Integer.toString, so none
            // is null.
            if (mOptions[i].equals(value)) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // An unbounded width takes the height, or 240dp if both are unbounded; an exact height
        // takes the smaller side to stay square, so an at-most width of 400 and an exact height of
        // 300 give 300; otherwise the width decides, and resolveSize fits the result to each spec.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) dp(240) : height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            size = Math.min(width, height);
        } else {
            size = width;
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float outerRadius() {
        // Leaves a 2dp margin between the drawn circle and the view edge.
        return Math.min(getWidth(), getHeight()) / 2f - dp(2);
    }

    private float ringWidth() {
        // At least 16dp, otherwise a fifth of the outer radius: a radius of 150px on a density-1
        // screen gives a 30px ring.
        return Math.max(dp(16), outerRadius() / 5f);
    }

    /**
     * Radius of the ring's middle line.
     */
    private float ringRadius() {
        return outerRadius() - ringWidth() / 2f;
    }

    private double angleOfIndex(int index) {
        // Radians clockwise from the top: with 12 options, index 3 is pi/2, the right-hand side.
        // Screen y grows downward, which is why onDraw adds sin to x and subtracts cos from y.
        return mOptions.length == 0 ? 0 : 2 * Math.PI * index / mOptions.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        float radius = outerRadius();
        // A view 4dp or smaller has no positive radius, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mBackgroundPaint);
        // Set on each draw because ringWidth follows the current size.
        mRingPaint.setStrokeWidth(ringWidth());
        canvas.drawCircle(cx, cy, ringRadius(), mRingPaint);

        // Labels and ticks just inside the ring.
        float labelRadius = ringRadius() - ringWidth();
        for (int i = 0; i < mOptions.length; i++) {
            double angle = angleOfIndex(i);
            float x = cx + (float) (labelRadius * Math.sin(angle));
            float y = cy - (float) (labelRadius * Math.cos(angle));
            if (i % mLabelIncrement == 0) {
                // Subtracting half of ascent (negative) plus descent centres the text on the point
                // instead of resting its baseline there.
                canvas.drawText(mOptions[i], x, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            } else {
                // Options between labels get a 1dp dot.
                canvas.drawCircle(x, y, dp(1), mTextPaint);
            }
        }

        if (mOptions.length > 0) {
            double angle = angleOfIndex(mSelectedIndex);
            float tx = cx + (float) (ringRadius() * Math.sin(angle));
            float ty = cy - (float) (ringRadius() * Math.cos(angle));
            if (drawThumbLineEnable) {
                canvas.drawLine(cx, cy, tx, ty, mThumbPaint);
            }
            canvas.drawCircle(tx, ty, ringWidth() / 2f, mThumbPaint);
        }

        // The inner area ends 12dp inside the label circle; the top and bottom labels sit halfway
        // to its edge at a fifth of its radius as text size, the centre label at a third.
        float inner = labelRadius - dp(12);
        drawLabel(canvas, topLabel, cx, cy - inner / 2, inner / 5);
        drawLabel(canvas, centerLabel, cx, cy, inner / 3);
        drawLabel(canvas, bottomLabel, cx, cy + inner / 2, inner / 5);
    }

    private void drawLabel(Canvas canvas, CharSequence label, float x, float y, float textSize) {
        if (label == null || textSize <= 0) {
            return;
        }
        mCenterTextPaint.setTextSize(textSize);
        String text = label.toString();
        // Long labels (e.g. vibration names) shrink to stay inside the ring.
        float maxWidth = 2 * (outerRadius() - ringWidth() * 2);
        float width = mCenterTextPaint.measureText(text);
        if (width > maxWidth && width > 0) {
            mCenterTextPaint.setTextSize(textSize * maxWidth / width);
        }
        canvas.drawText(text, x, y - (mCenterTextPaint.ascent() + mCenterTextPaint.descent()) / 2, mCenterTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty picker does not take touches, which also keeps selectAt from taking
        // a modulo by zero options.
        if (!isEnabled() || mOptions.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float dx = event.getX() - centerX();
                float dy = event.getY() - centerY();
                double distance = Math.sqrt(dx * dx + dy * dy);
                // Only touches on (or near) the ring start a drag.
                if (distance < ringRadius() - ringWidth() * 1.5f || distance > outerRadius() + ringWidth()) {
                    return false;
                }
                // Keeps a scrolling parent from taking over the drag; UP or CANCEL releases it
                // again.
                getParent().requestDisallowInterceptTouchEvent(true);
                selectAt(event.getX(), event.getY());
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                selectAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions, such as extra pointers, get the default View handling.
        return super.onTouchEvent(event);
    }

    private void selectAt(float x, float y) {
        // atan2 of (dx, -dy) measures clockwise from the top, like angleOfIndex; its result lies
        // in -pi to pi, so negatives are moved into 0 to 2pi.
        double angle = Math.atan2(x - centerX(), centerY() - y);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        // Rounding picks the nearest option and the modulo wraps the top: with 12 options, an
        // angle just under 2pi rounds to 12, which becomes 0.
        int index = (int) Math.round(angle / (2 * Math.PI) * mOptions.length) % mOptions.length;
        // The listener fires only when the index changes, so moving within one option's slice
        // sends no repeated callbacks.
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            invalidate();
            if (mListener != null) {
                mListener.onValueChanged(this);
            }
        }
    }
}
