// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (library not
// served here): x axis plus left / right y axes; computes the axis ranges from the data and the
// set minimum / maximum, lays out the content area, and draws grid, axis lines, labels (through
// the axis formatters), the data, highlights, marker, legend and description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragXEnabled = true;
    protected boolean mDragYEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    protected boolean mAutoScaleMinMaxEnabled = false;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    // Created in init(), which runs from Chart's constructor before this class' field initializers
    private Paint mAxisPaint;
    private Paint mLabelPaint;
    private Rect mTextBounds;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextBounds = new Rect();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragXEnabled = enabled;
        mDragYEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragXEnabled || mDragYEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setBorderWidth(float width) {
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    /**
     * Unlike the library, which also rebuilds the axis renderers, legend and offsets here, this
     * stub only refreshes the data and the axis ranges, and layout waits for onDraw.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calcMinMax();
    }

    /** Computes the axis ranges from the data where no minimum / maximum was set. */
    protected void calcMinMax() {
        // The auto-scale flag is never read in this stub; in the library, when it is on, the y
        // ranges are fitted to the values in the visible x range during zooming or scrolling.
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Pixel x of an x value within the content area. */
    public float valueToPixelX(float x) {
        // This stub maps over the whole axis range with no zoom or scroll, unlike the library's
        // viewport transformer; a zero range is treated as 1 so the division stays finite.
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        if (range == 0f) range = 1f;
        return mContentRect.left + (x - mXAxis.mAxisMinimum) / range * mContentRect.width();
    }

    /** Pixel y of a y value on the given axis within the content area. */
    public float valueToPixelY(float y, YAxis.AxisDependency axis) {
        YAxis yAxis = getAxis(axis);
        float range = yAxis.mAxisMaximum - yAxis.mAxisMinimum;
        if (range == 0f) range = 1f;
        return mContentRect.bottom - (y - yAxis.mAxisMinimum) / range * mContentRect.height();
    }

    /** The x value at a pixel x. */
    public float pixelToValueX(float px) {
        if (mContentRect.width() == 0f) return mXAxis.mAxisMinimum;
        return mXAxis.mAxisMinimum + (px - mContentRect.left) / mContentRect.width()
                * (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);
    }

    /**
     * This is always the axis minimum in this stub; the library returns the x value at the content
     * area's left edge, which differs once the chart is zoomed or scrolled.
     */
    public float getLowestVisibleX() {
        return mXAxis.mAxisMinimum;
    }

    public float getHighestVisibleX() {
        return mXAxis.mAxisMaximum;
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        // This takes the entry nearest the touch across all data sets, with no distance limit; the
        // library's highlighter gives no highlight when the entry is farther than the chart's
        // maximum highlight distance.
        if (mData == null) return null;
        float xValue = pixelToValueX(x);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isHighlightEnabled() || set.getEntryCount() == 0) continue;
            Entry e = set.getEntryForXValue(xValue, Float.NaN);
            if (e == null) continue;
            float dx = valueToPixelX(e.getX()) - x;
            float dy = valueToPixelY(e.getY(), set.getAxisDependency()) - y;
            float d = dx * dx + dy * dy;
            if (d < bestDistance) {
                bestDistance = d;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    /** The label positions of an axis: evenly spread when forced, else on granularity steps. */
    protected float[] axisEntries(AxisBase axis) {
        float min = axis.mAxisMinimum, max = axis.mAxisMaximum;
        int count = axis.getLabelCount();
        float range = Math.abs(max - min);
        if (count <= 0 || range <= 0f) {
            return new float[0];
        }
        float[] entries;
        if (axis.isForceLabelsEnabled()) {
            float step = count > 1 ? range / (count - 1) : range;
            entries = new float[count];
            for (int i = 0; i < count; i++) entries[i] = min + step * i;
        } else {
            float interval = range / Math.max(count - 1, 1);
            if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
                interval = axis.getGranularity();
            }
            double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
            double normalized = interval / magnitude;
            interval = (float) ((normalized > 5 ? 10 : normalized > 2 ? 5 : normalized > 1 ? 2 : 1) * magnitude);
            float first = (float) (Math.ceil(min / interval) * interval);
            int n = 0;
            for (float f = first; f <= max + interval * 1e-4f; f += interval) n++;
            entries = new float[n];
            for (int i = 0; i < n; i++) entries[i] = first + interval * i;
        }
        if (axis.isCenterAxisLabelsEnabled() && entries.length > 1) {
            float offset = (entries[1] - entries[0]) / 2f;
            float[] centered = new float[entries.length - 1];
            for (int i = 0; i < centered.length; i++) centered[i] = entries[i] + offset;
            return centered;
        }
        return entries;
    }

    private void setupLabelPaint(AxisBase axis) {
        mLabelPaint.setTypeface(axis.getTypeface());
        mLabelPaint.setTextSize(axis.getTextSize());
        mLabelPaint.setColor(axis.getTextColor());
    }

    private float maxLabelWidth(YAxis axis) {
        setupLabelPaint(axis);
        float w = 0f;
        for (float v : axisEntries(axis)) {
            w = Math.max(w, mLabelPaint.measureText(axis.getFormattedLabel(v)));
        }
        return w;
    }

    private boolean labelsOutside(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled()
                && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    protected void calculateOffsets() {
        float left = getPaddingLeft() + mExtraLeftOffset;
        float right = getWidth() - getPaddingRight() - mExtraRightOffset;
        float top = getPaddingTop() + mExtraTopOffset;
        float bottom = getHeight() - getPaddingBottom() - mExtraBottomOffset;

        if (labelsOutside(mAxisLeft)) left += maxLabelWidth(mAxisLeft) + mAxisLeft.getXOffset() * 2f;
        if (labelsOutside(mAxisRight)) right -= maxLabelWidth(mAxisRight) + mAxisRight.getXOffset() * 2f;

        setupLabelPaint(mXAxis);
        float labelHeight = mLabelPaint.getFontSpacing() + mXAxis.getYOffset();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) bottom -= labelHeight;
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) top += labelHeight;
        }
        if (mLegend.isEnabled()) {
            bottom -= mLegend.getTextSize() + mLegend.getYOffset() * 2f;
        }
        // Room for half a label at the top and bottom of the y axes
        float half = Utils.convertDpToPixel(5f);
        // The library keeps every side at least its 15 dp minimum offset in from the edge; this
        // stub adds only this 5 dp margin, and only at the top.
        top += half;
        if (right < left) right = left;
        if (bottom < top) bottom = top;
        mContentRect.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() <= 0) {
            drawNoData(canvas);
            return;
        }
        // This stub recomputes data bounds, axis ranges and layout on every draw, where the
        // library does so in notifyDataSetChanged.
        mData.notifyDataChanged();
        calcMinMax();
        calculateOffsets();

        if (mDrawGridBackground) canvas.drawRect(mContentRect, mGridBackgroundPaint);
        if (mDrawBorders) canvas.drawRect(mContentRect, mBorderPaint);

        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);

        int save = canvas.save();
        canvas.clipRect(mContentRect);
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        canvas.restoreToCount(save);
        mRenderer.drawValues(canvas);

        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    private void drawYAxis(Canvas c, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        float[] entries = axisEntries(axis);
        YAxis.AxisDependency dep = axis.getAxisDependency();
        if (axis.isDrawGridLinesEnabled()) {
            mAxisPaint.setColor(axis.getGridColor());
            mAxisPaint.setStrokeWidth(axis.getGridLineWidth());
            mAxisPaint.setPathEffect(axis.getGridDashPathEffect());
            for (float v : entries) {
                float y = valueToPixelY(v, dep);
                c.drawLine(mContentRect.left, y, mContentRect.right, y, mAxisPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && axis.mAxisMinimum <= 0f && axis.mAxisMaximum >= 0f) {
            mAxisPaint.setColor(axis.getZeroLineColor());
            mAxisPaint.setPathEffect(null);
            float y = valueToPixelY(0f, dep);
            c.drawLine(mContentRect.left, y, mContentRect.right, y, mAxisPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(axis.getAxisLineColor());
            mAxisPaint.setStrokeWidth(axis.getAxisLineWidth());
            mAxisPaint.setPathEffect(axis.getAxisLineDashPathEffect());
            float x = left ? mContentRect.left : mContentRect.right;
            c.drawLine(x, mContentRect.top, x, mContentRect.bottom, mAxisPaint);
        }
        mAxisPaint.setPathEffect(null);
        if (axis.isDrawLabelsEnabled()) {
            setupLabelPaint(axis);
            boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            float x;
            if (left) {
                mLabelPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                x = outside ? mContentRect.left - axis.getXOffset() : mContentRect.left + axis.getXOffset();
            } else {
                mLabelPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
                x = outside ? mContentRect.right + axis.getXOffset() : mContentRect.right - axis.getXOffset();
            }
            int n = entries.length;
            for (int i = 0; i < n; i++) {
                if (i == n - 1 && !axis.isDrawTopYLabelEntryEnabled()) break;
                String label = axis.getFormattedLabel(entries[i]);
                mLabelPaint.getTextBounds("A", 0, 1, mTextBounds);
                c.drawText(label, x, valueToPixelY(entries[i], dep) + mTextBounds.height() / 2f, mLabelPaint);
            }
        }
    }

    private void drawXAxis(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        float[] entries = axisEntries(mXAxis);
        if (mXAxis.isDrawGridLinesEnabled()) {
            mAxisPaint.setColor(mXAxis.getGridColor());
            mAxisPaint.setStrokeWidth(mXAxis.getGridLineWidth());
            mAxisPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            // Grid lines sit on the label boundaries, also when the labels are centered between them
            float[] lines = mXAxis.isCenterAxisLabelsEnabled() && entries.length > 0 ? boundaries(entries) : entries;
            for (float v : lines) {
                float x = valueToPixelX(v);
                c.drawLine(x, mContentRect.top, x, mContentRect.bottom, mAxisPaint);
            }
        }
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        boolean bottom = pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTTOM_INSIDE
                || pos == XAxis.XAxisPosition.BOTH_SIDED;
        boolean top = pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE
                || pos == XAxis.XAxisPosition.BOTH_SIDED;
        if (mXAxis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mXAxis.getAxisLineColor());
            mAxisPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            mAxisPaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
            if (bottom) c.drawLine(mContentRect.left, mContentRect.bottom, mContentRect.right, mContentRect.bottom, mAxisPaint);
            if (top) c.drawLine(mContentRect.left, mContentRect.top, mContentRect.right, mContentRect.top, mAxisPaint);
        }
        mAxisPaint.setPathEffect(null);
        if (mXAxis.isDrawLabelsEnabled()) {
            setupLabelPaint(mXAxis);
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            float spacing = mLabelPaint.getFontSpacing();
            // Labels are drawn unrotated here, whatever the x axis' label rotation angle, unlike
            // the library.
            for (float v : entries) {
                String label = mXAxis.getFormattedLabel(v);
                if (label == null || label.isEmpty()) continue;
                float x = valueToPixelX(v);
                if (bottom) {
                    float y = pos == XAxis.XAxisPosition.BOTTOM_INSIDE ? mContentRect.bottom - mXAxis.getYOffset()
                            : mContentRect.bottom + mXAxis.getYOffset() + spacing * 0.8f;
                    c.drawText(label, x, y, mLabelPaint);
                }
                if (top) {
                    float y = pos == XAxis.XAxisPosition.TOP_INSIDE ? mContentRect.top + mXAxis.getYOffset() + spacing * 0.8f
                            : mContentRect.top - mXAxis.getYOffset();
                    c.drawText(label, x, y, mLabelPaint);
                }
            }
        }
    }

    private static float[] boundaries(float[] centered) {
        float half = centered.length > 1 ? (centered[1] - centered[0]) / 2f : 0f;
        float[] b = new float[centered.length + 1];
        for (int i = 0; i < centered.length; i++) b[i] = centered[i] - half;
        b[centered.length] = centered[centered.length - 1] + half;
        return b;
    }

    private void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mData == null) return;
        mLabelPaint.setTypeface(mLegend.getTypeface());
        mLabelPaint.setTextSize(mLegend.getTextSize());
        mLabelPaint.setColor(mLegend.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        // This stub draws one row of squares from the bottom-left, without wrapping; the library's
        // legend also supports other forms, alignments, orientations and wrapping.
        Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        float form = Utils.convertDpToPixel(mLegend.getFormSize());
        float x = getPaddingLeft() + mLegend.getXOffset();
        float y = getHeight() - getPaddingBottom() - mLegend.getYOffset();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            String label = set.getLabel();
            if (label == null || label.isEmpty()) continue;
            box.setColor(set.getColor());
            c.drawRect(x, y - form, x + form, y, box);
            x += form + Utils.convertDpToPixel(4f);
            c.drawText(label, x, y, mLabelPaint);
            x += mLabelPaint.measureText(label) + Utils.convertDpToPixel(10f);
        }
    }
}
