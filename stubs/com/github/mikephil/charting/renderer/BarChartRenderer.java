// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.BarChartRenderer (library not
// served here): draws each bar (stack segments in the set's colours) from zero to its value.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Takes the chart alone, not the library's ChartAnimator and ViewPortHandler too, so no animation
 * phase or bar shadow is applied.
 */
public class BarChartRenderer extends DataRenderer {
    protected final BarChart mChart;
    private final RectF mBar = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart) {
        super();
        mChart = chart;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStyle(Paint.Style.FILL);
    }

    private void barRect(IBarDataSet set, float x, float from, float to, float barWidth) {
        float left = mChart.valueToPixelX(x - barWidth / 2f);
        float right = mChart.valueToPixelX(x + barWidth / 2f);
        float top = mChart.valueToPixelY(Math.max(from, to), set.getAxisDependency());
        float bottom = mChart.valueToPixelY(Math.min(from, to), set.getAxisDependency());
        mBar.set(left, top, right, bottom);
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getData();
        if (data == null) return;
        float barWidth = data.getBarWidth();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] vals = e.getYVals();
                if (vals == null) {
                    barRect(set, e.getX(), 0f, e.getY(), barWidth);
                    mRenderPaint.setColor(set.getColor(i));
                    c.drawRect(mBar, mRenderPaint);
                    drawBorder(c, set);
                } else {
                    float pos = 0f, neg = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float v = vals[k];
                        if (v >= 0) {
                            barRect(set, e.getX(), pos, pos + v, barWidth);
                            pos += v;
                        } else {
                            barRect(set, e.getX(), neg, neg + v, barWidth);
                            neg += v;
                        }
                        mRenderPaint.setColor(set.getColor(k));
                        c.drawRect(mBar, mRenderPaint);
                        drawBorder(c, set);
                    }
                }
            }
        }
    }

    private void drawBorder(Canvas c, IBarDataSet set) {
        if (set.getBarBorderWidth() > 0f) {
            mBorderPaint.setColor(set.getBarBorderColor());
            mBorderPaint.setStrokeWidth(set.getBarBorderWidth());
            c.drawRect(mBar, mBorderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getData();
        if (data == null) return;
        for (IBarDataSet set : data.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled()) continue;
            mValuePaint.setTextSize(set.getValueTextSize());
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTypeface(set.getValueTypeface());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // Labels sit 4 px above the bar top, or above zero for negative bars; the library
                // places negative values below the bar with a 4.5 dp offset.
                float y = mChart.valueToPixelY(Math.max(e.getY(), 0f), set.getAxisDependency()) - 4f;
                c.drawText(set.getValueFormatter().getBarLabel(e), mChart.valueToPixelX(e.getX()), y, mValuePaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getData();
        if (data == null || indices == null) return;
        for (Highlight h : indices) {
            IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            BarEntry e = set.getEntryForXValue(h.getX(), h.getY());
            if (e == null) continue;
            // Always tints the whole bar from zero with alpha 120; the library uses the set's
            // highlight alpha and can mark one stack segment.
            barRect(set, e.getX(), 0f, e.getY(), data.getBarWidth());
            int color = set.getHighLightColor();
            mHighlightPaint.setColor(Color.argb(120, Color.red(color), Color.green(color), Color.blue(color)));
            c.drawRect(mBar, mHighlightPaint);
            h.setDraw(mBar.centerX(), mBar.top);
        }
    }
}
