/*
 * Shows a chart highlight marker as a black-tinted balloon with smaller white text, sized, placed
 * and clamped inside the chart the same way BalloonMarker does. For non-candle entries the text
 * differs: it uses the entry's X index to look up the high and low readings in the static bloodHs
 * and bloodLs arrays and shows them as "high/low". Both arrays are shared by every instance and
 * need an element for each X index the chart plots. If either array is null, the label is left as
 * it was.
 */
package com.zaltator.app.fragments.chart;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.app.assistant.ColorUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BloodMarker extends FrameLayout implements IMarker {
    protected TextView mTextView;
    private MPPointF mOffset = new MPPointF();
    private MPPointF mOffset2 = new MPPointF();
    private WeakReference<Chart> mWeakChart;
    private CharSequence mSuffix = null;
    private String mFormat = "%.1f";
    /**
     * Public and static, so one array serves every instance; it holds high readings indexed by the
     * entry's X truncated to int.
     */
    public static int[] bloodHs = null;
    /**
     * Low readings, indexed the same way as bloodHs.
     */
    public static int[] bloodLs = null;

    public BloodMarker(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setBackgroundResource(R.drawable.bg_chart_marker);
        ColorStateList tintList = ColorUtils.colors(Color.BLACK);
        setBackgroundTintList(tintList);

        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(10.0f);
        mTextView.setMinimumWidth(getBackground().getIntrinsicWidth());
        mTextView.setGravity(Gravity.CENTER);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(mTextView, lp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Sets the format applied to the marker value; defaults to one decimal place.
     * @param format
     */
    public void setFormat(String format) {
        mFormat = format;
    }

    public void setSuffix(CharSequence suffix) {
        mSuffix = suffix;
    }

    public void setOffset(MPPointF offset) {
        mOffset = offset;
        if (offset == null) {
            mOffset = new MPPointF();
        }
    }

    public void setOffset(float offsetX, float offsetY) {
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    @Override
    public MPPointF getOffset() {
        // An 80 by 30 view gives (-40, -30), which centres the balloon above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    public void setChartView(Chart chart) {
        mWeakChart = new WeakReference<Chart>(chart);
    }

    public Chart getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        mOffset2.x = offset.x;
        mOffset2.y = offset.y;

        Chart chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        // posX 5 with offset -40 would start the balloon at -35, so the offset becomes -5 and the
        // balloon begins at the chart's left edge.
        if (mOffset2.x + posX < 0) {
            mOffset2.x = -posX;
        } else if (chart != null && posX + width + mOffset2.x > chart.getWidth()) {
            mOffset2.x = chart.getWidth() - posX - width;
        }

        if (mOffset2.y + posY < 0) {
            mOffset2.y = -posY;
        } else if (chart != null && posY + height + mOffset2.y > chart.getHeight()) {
            mOffset2.y = chart.getHeight() - posY - height;
        }

        return mOffset2;
    }

    /**
     * callbacks every time the MarkerView is redrawn, can be used to update the
     * content (user-interface)
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The size set here is what getWidth and getHeight return when the offset is worked out in
        // draw.
        measure(MeasureSpec.makeMeasureSpec(getSuggestedMinimumWidth(), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        updateContent(e);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        int saveId = canvas.save();
        // translate to the correct position and draw
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    protected void updateContent(Entry e) {
        String text = null;
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            text = String.format(Locale.getDefault(), mFormat, ce.getHigh());
            if(mSuffix != null) {
                text += mSuffix;
            }
            mTextView.setText(text);
        } else {
            // Returning here skips setText, so the previously shown label stays.
            if(bloodHs == null || bloodLs == null) return;
            // Show the pair as high/low, formatting whichever value this entry holds
            if (bloodHs[(int)e.getX()] == (int)e.getY()) {
                text = String.format(Locale.getDefault(), mFormat, e.getY());
                text += "/";
                text += bloodLs[(int)e.getX()];
            } else {
                // The entry counts as the low point here, so the high is printed as a plain
                // integer in front of it.
                text = String.valueOf(bloodHs[(int)e.getX()]);
                text += "/";
                text += String.format(Locale.getDefault(), mFormat, e.getY());
            }
            if(mSuffix != null) {
                text += mSuffix;
            }
            mTextView.setText(text);
        }
    }
}
