// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.LineChartRenderer (library not
// served here): draws each line data set as a linear, stepped or bezier path, with fill and circles.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Takes the chart alone, not the library's ChartAnimator and ViewPortHandler too, so no animation
 * phase is applied.
 */
public class LineChartRenderer extends DataRenderer {
    protected final LineChart mChart;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart) {
        super();
        mChart = chart;
        mCirclePaint.setStyle(Paint.Style.FILL);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    private float px(Entry e) {
        return mChart.valueToPixelX(e.getX());
    }

    private float py(ILineDataSet set, Entry e) {
        return mChart.valueToPixelY(e.getY(), set.getAxisDependency());
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() < 1) continue;
            Path path = new Path();
            int count = set.getEntryCount();
            Entry first = set.getEntryForIndex(0);
            path.moveTo(px(first), py(set, first));
            for (int i = 1; i < count; i++) {
                Entry prev = set.getEntryForIndex(i - 1);
                Entry cur = set.getEntryForIndex(i);
                float x0 = px(prev), y0 = py(set, prev), x1 = px(cur), y1 = py(set, cur);
                LineDataSet.Mode mode = set.getMode();
                if (mode == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x1, y0);
                    path.lineTo(x1, y1);
                } else if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float mid = (x0 + x1) / 2f;
                    path.cubicTo(mid, y0, mid, y1, x1, y1);
                } else if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                    Entry before = set.getEntryForIndex(Math.max(i - 2, 0));
                    Entry next = set.getEntryForIndex(Math.min(i + 1, count - 1));
                    float intensity = set.getCubicIntensity();
                    float d0x = (x1 - px(before)) * intensity, d0y = (y1 - py(set, before)) * intensity;
                    float d1x = (px(next) - x0) * intensity, d1y = (py(set, next) - y0) * intensity;
                    path.cubicTo(x0 + d0x, y0 + d0y, x1 - d1x, y1 - d1y, x1, y1);
                } else {
                    path.lineTo(x1, y1);
                }
            }

            // Fills to the content area's bottom edge; the library fills to its fill formatter's
            // line, by default zero or an axis limit.
            if (set.isDrawFilledEnabled() && count > 1) {
                Path fill = new Path(path);
                float bottom = mChart.getContentRect().bottom;
                fill.lineTo(px(set.getEntryForIndex(count - 1)), bottom);
                fill.lineTo(px(first), bottom);
                fill.close();
                mFillPaint.setColor(set.getFillColor());
                mFillPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mFillPaint);
            }

            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor());
            c.drawPath(path, mRenderPaint);

            if (set.isDrawCirclesEnabled()) {
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    mCirclePaint.setColor(set.getCircleColor(i));
                    c.drawCircle(px(e), py(set, e), set.getCircleRadius(), mCirclePaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mCirclePaint.setColor(set.getCircleHoleColor());
                        c.drawCircle(px(e), py(set, e), set.getCircleHoleRadius(), mCirclePaint);
                    }
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled()) continue;
            mValuePaint.setTextSize(set.getValueTextSize());
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTypeface(set.getValueTypeface());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Text sits the circle radius plus 4 px above the point; the library offsets by
                // 1.75 radii, halved when circles are off.
                c.drawText(set.getValueFormatter().getPointLabel(e), px(e), py(set, e) - set.getCircleRadius() - 4f, mValuePaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getData();
        if (data == null || indices == null) return;
        for (Highlight h : indices) {
            ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(h.getX(), h.getY());
            if (e == null) continue;
            float x = px(e), y = py(set, e);
            h.setDraw(x, y);
            mHighlightPaint.setColor(set.getHighLightColor());
            // Zero becomes gray and the stroke stays 2 px wide; the library uses the set's
            // highlight line width and dash effect.
            mHighlightPaint.setColor(set.getHighLightColor() == 0 ? Color.GRAY : set.getHighLightColor());
            c.drawLine(x, mChart.getContentRect().top, x, mChart.getContentRect().bottom, mHighlightPaint);
            c.drawLine(mChart.getContentRect().left, y, mChart.getContentRect().right, y, mHighlightPaint);
        }
    }
}
