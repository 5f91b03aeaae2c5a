/*
 * A view that draws one IndicatorDrawable centred in its bounds and turns pull offsets into the
 * drawable's fill percent. Every pull and release callback goes through updatePercent, which
 * divides the absolute offset by the view height. startRefreshing fixes the percent at 1 and
 * starts the drawable, and stopRefreshing stops it and empties it again.
 */
package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.ralnovan.assistant.refreshlayout.IndicatorDrawable;

/**
 * Pull-down spinner: draws the refresh IndicatorDrawable centred, filled in proportion to the pull
 * distance over the spinner height.
 */
public class HeaderSpinner extends View {

    protected final IndicatorDrawable mIndicatorDrawable;

    public HeaderSpinner(Context context) {
        this(context, null);
    }

    public HeaderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicatorDrawable = new IndicatorDrawable(context, IndicatorDrawable.StyleNormal);
        // The callback, together with verifyDrawable, lets the drawable's own invalidations redraw
        // this view while it runs.
        mIndicatorDrawable.setCallback(this);
        mIndicatorDrawable.setPercent(0f);
    }

    public IndicatorDrawable getIndicatorDrawable() {
        return mIndicatorDrawable;
    }

    /**
     * offset: pull distance in px (positive while pulling down).
     */
    public void onPullingDown(float offset) {
        updatePercent(offset);
    }

    /**
     * offset: the remaining distance while the release animation runs.
     */
    public void onReleaseAnimating(float offset) {
        updatePercent(offset);
    }

    public void startRefreshing() {
        mIndicatorDrawable.setPercent(1f);
        mIndicatorDrawable.start();
    }

    public void stopRefreshing() {
        mIndicatorDrawable.stop();
        mIndicatorDrawable.setPercent(0f);
        invalidate();
    }

    protected void updatePercent(float offset) {
        // Before layout the height is 0, so the drawable's height is used instead. For example, a
        // height of 120 and an offset of -60 give 0.5. The ratio is not clamped here, so pulling
        // past the height gives values above 1.
        float height = getHeight() > 0 ? getHeight() : mIndicatorDrawable.getIntrinsicHeight();
        mIndicatorDrawable.setPercent(height > 0 ? Math.abs(offset) / height : 0f);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired height is twice the indicator's height, for example 30 gives 60. resolveSize
        // then fits it to the parent's constraint.
        int size = Math.max(mIndicatorDrawable.getIntrinsicHeight(), 0) * 2;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == mIndicatorDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = mIndicatorDrawable.getIntrinsicWidth();
        int h = mIndicatorDrawable.getIntrinsicHeight();
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        // Bounds are set on every draw at the intrinsic size, so the indicator stays centred after
        // size changes and is never scaled.
        mIndicatorDrawable.setBounds(left, top, left + w, top + h);
        mIndicatorDrawable.draw(canvas);
    }
}
