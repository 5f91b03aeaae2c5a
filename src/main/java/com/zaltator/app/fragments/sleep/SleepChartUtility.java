/*
 * Configures MPAndroidChart charts for the sleep screens and supplies their axis formatters and
 * day marker. The day, week, month and year bar-chart initializers each start from
 * initSleepChartBase, then add a marker, an X-axis scheme and fixed Y ranges. initSleepHrChart
 * sets up a separate heart-rate line chart whose data setSleepHrData installs or refreshes. The
 * day chart's X labels count from an evening start hour of 20 and wrap past midnight.
 * analysisSleepRating maps a score ratio to a rating from 0 to 5.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.zaltator.app.fragments.exercise.ExerciseUtility;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class SleepChartUtility extends ChartUtility
{
    /**
     * Sets up 17 hourly slots, indices 0 to 16, widened by half a slot on each side so the bars
     * centred on the first and last index fit inside the range.
     */
    private static void initSleepHoursXAxis(BarChart chart)
    {
        XAxis xAxis = chart.getXAxis();

        xAxis.setCenterAxisLabels(true);
        // 18 forced labels over a width of 17 give 17 intervals, one label per unit step.
        xAxis.setLabelCount(18, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(17 - 0.5f);
        xAxis.setValueFormatter(new SleepHoursXAxisFormatter());

    }

    /**
     * The axis runs from 0 to 960 minutes, 16 hours after the 20:00 start, and 17 forced labels
     * split it into 16 steps of 60 minutes.
     */
    private static void initSleepMinutesXAxis(BarChart chart)
    {
        XAxis xAxis = chart.getXAxis();

        xAxis.setCenterAxisLabels(true);
        xAxis.setLabelCount(17, true);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(16 * 60);
        xAxis.setValueFormatter(new SleepMinutesXAxisFormatter());

    }

    /**
     * Shared look for every sleep bar chart: no zoom, scale, drag, description or legend, with
     * white dashed grid lines. Callers run it first and then add their own marker, X axis and Y
     * ranges.
     */
    private static void initSleepChartBase(Context context, BarChart chart)
    {
        // The typeface is loaded from the assets on every call and applied to the X axis and both
        // Y axes.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        chart.getXAxis().setTypeface(tf);
        chart.getAxisLeft().setTypeface(tf);
        chart.getAxisRight().setTypeface(tf);

        chart.setNoDataText(context.getString(R.string.sleep_no_data));
        chart.setNoDataTextColor(Color.parseColor("#ffffff"));
        chart.getDescription().setEnabled(false);
        chart.setFitBars(true);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);

        // Extra space on both sides of the chart
        float offset = 12.f;
        chart.setExtraLeftOffset(offset);
        chart.setExtraRightOffset(offset);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(context.getResources().getColor(R.color.white));
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.enableGridDashedLine(5, 5, 5);
        xAxis.enableAxisLineDashedLine(5, 5, 5);

        // Only the right axis shows Y labels in these charts; callers hide the left axis but still
        // give it a range.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawTopYLabelEntry(true);
        rightAxis.setDrawZeroLine(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridColor(Color.WHITE);
        rightAxis.setAxisLineColor(Color.WHITE);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setTextColor(context.getResources().getColor(R.color.home_bottom_text));
    }

    /**
     * orientation 0 selects the hourly X axis with both Y axes at 0 to 60, so bars, which plot
     * against the hidden left axis by default, line up with the right-hand labels 0, 15, 30, 45,
     * 60. Any other value selects the minute axis, sets the left range to 0 to 20 and disables the
     * right axis, so no Y labels show.
     */
    public static void initSleepDayChart(Context context, BarChart chart, int orientation)
    {
        initSleepChartBase(context, chart);
        // The day marker's setChartView also installs the chart's long-press handler, so it must
        // receive this chart.
        SleepDayMarker marker = new SleepDayMarker(context);
        marker.setChartView(chart);
        chart.setMarker(marker);

        if (orientation == 0)
        {
            initSleepHoursXAxis(chart);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(60);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setLabelCount(5, true);
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(60);
        }
        else
        {
            initSleepMinutesXAxis(chart);
            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setAxisMaximum(20);
            leftAxis.setAxisMinimum(0);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);
        }
    }

    /**
     * Heart-rate line chart with dragging on and zooming off. The X axis spans 0 to 96 with 17
     * forced labels, one every 6 units; the left Y axis shows 40, 80, 120, 160, 200, and the right
     * axis is hidden.
     */
    public static void initSleepHrChart(Context context, LineChart chart)
    {
        chart.setNoDataText(context.getString(R.string.heartrate_no_data));
        chart.setNoDataTextColor(Color.parseColor("#ffffff"));
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);


        // Marker
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        chart.setMarker(marker);

        // X-Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1);
        xAxis.setTextColor(context.getResources().getColor(R.color.home_bottom_text));
        xAxis.setLabelCount(17, true);

        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(24 * 4);
        xAxis.setValueFormatter(new SleepXAxisFormatter());

        // Y-Axis
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(context.getResources().getColor(R.color.white));
        leftAxis.setDrawLabels(true);
        leftAxis.setAxisLineWidth(1);
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMinimum(40);
        leftAxis.setAxisMaximum(200);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * When the chart has no data set, it builds and styles a new LineDataSet and applies the
     * gradient. Later calls only swap the values of data set 0, so the first call's styling is
     * kept; the cast relies on that set having been made here. Either way, the chart is
     * invalidated to redraw.
     */
    public static void setSleepHrData(LineChart chart, ArrayList<Entry> entries)
    {
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0)
        {
            LineDataSet dataSet =
                    (LineDataSet) chart.getData().getDataSetByIndex(0);

            dataSet.setValues(entries);

            // Both levels are notified so their cached minimum and maximum values are recomputed
            // for the new entries.
            dataSet.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
        }
        else
        {
            LineDataSet dataSet = new LineDataSet(entries, "");

            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setHighLightColor(Color.RED);
            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawFilled(false);
            dataSet.setLineWidth(2f);
            dataSet.setFormLineWidth(1f);
            dataSet.setFormSize(15.f);
            dataSet.setValueTextSize(9f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the datasets

            ExerciseUtility.setLineChartGradient(chart);

            // create a data object with the datasets
            LineData lineData = new LineData(dataSets);

            // set data
            chart.setData(lineData);
            chart.notifyDataSetChanged();
        }

        chart.invalidate();
    }

    /**
     * A totalScore of 0 returns 0 before any division. Otherwise, the rounded percentage, capped
     * at 100, picks the rating: 25 and up gives 5, 20 to 24 gives 4, 15 to 19 gives 3, 10 to 14
     * gives 2, and anything lower, negatives included, gives 1.
     */
    public static int analysisSleepRating(int sleepScore, int totalScore)
    {
        if (totalScore == 0)
        {
            return 0;
        }

        // For example, 1 of 8 is 12.5, which rounds to 13 and rates 2.
        int percent = Math.round(sleepScore / (float) totalScore * 100);

        if (percent > 100)
        {
            percent = 100;
        }

        if (percent >= 25)
        {
            return 5;
        }
        else
        if (percent >= 20)
        {
            return 4;
        }
        else
        if (percent >= 15)
        {
            return 3;
        }
        else
        if (percent >= 10)
        {
            return 2;
        }
        else
        {
            return 1;
        }

    }

    /**
     * Marker values get one decimal and the unit_hours_long suffix, and both Y axes span 0 to 15
     * with 6 forced labels, one every 3.
     */
    public static void initSleepWeekChart(Context context, BarChart chart)
    {
        initSleepChartBase(context, chart);

        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.1f");
        marker.setSuffix(context.getText(R.string.unit_hours_long));
        chart.setMarker(marker);

        initWeekXAxis(chart.getXAxis());

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(15);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(6, true);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(15);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Same marker and Y range as the week chart; the X axis only gets centred labels and
     * MonthXAxisFormatter.
     */
    public static void initSleepMonthChart(Context context, BarChart chart)
    {
        initSleepChartBase(context, chart);

        // Marker
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.1f");
        marker.setSuffix(context.getText(R.string.unit_hours_long));
        chart.setMarker(marker);

        // X-Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new MonthXAxisFormatter());

        // Y-Axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(15);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(6, true);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(15);

        // Legend
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Both Y axes span 0 to 400 with 5 forced labels, one every 100.
     */
    public static void initSleepYearChart(Context context, BarChart chart)
    {
        initSleepChartBase(context, chart);

        // Marker
        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.1f");
        marker.setSuffix(context.getText(R.string.unit_hours_long));
        chart.setMarker(marker);

        // X-Axis
        initYearXAxis(chart);

        // Y-Axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(400);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(5, true);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(400);

        // Legend
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * The value is rounded to the nearest slot index, and indices outside 0 to 16 give an empty
     * label. Only every third index is named, as an hour counted from 20 and wrapped at 24: 0
     * gives 20, 3 gives 23, 6 gives 2, and 15 gives 11.
     */
    static class SleepHoursXAxisFormatter extends ValueFormatter
    {
        @Override
        public String getAxisLabel(float value, AxisBase axis)
        {

            // Adding 0.5 before the cast rounds non-negative positions to the nearest index, so
            // 5.6 becomes 6.
            int value_int = (int)(value + 0.5f);
            if (value_int < 0 || value_int >= 17)
            {
                return "";
            }

            // Label every third hour, starting at 20:00
            if (value_int % 3 == 0)
            {
                value_int = value_int + 20;
                if (value_int >= 24)
                {
                    value_int = value_int - 24;
                }
                return StringUtils.format("%d", value_int);
            }
            return "";
        }
    }

    /**
     * Positions are minutes since the 20:00 start; only whole multiples of 60 get a label. For
     * example, 300 gives 20 plus 5, which is 25 and wraps to 1.
     */
    static class SleepMinutesXAxisFormatter extends ValueFormatter
    {
        private int sleep_start_hour = 20;

        @Override
        public String getAxisLabel(float value, AxisBase axis)
        {

            int value_int = (int) value;

            int minutes = value_int % 60;

            if (minutes == 0)
            {
                // One subtraction of 24 covers this axis, whose largest value 960 gives 36 and
                // wraps to 12.
                int hours = sleep_start_hour + value_int / 60;
                if (hours >= 24)
                {
                    hours = hours - 24;
                }
                return StringUtils.format("%d", hours);
            }

            return "";
        }
    }

    static class SleepDayMarker extends BalloonMarker
    {
        public SleepDayMarker(Context context) {
            super(context);
        }

        @Override
        public void setChartView(final Chart chart)
        {
            super.setChartView(chart);

            if (chart != null)
            {
                // A long press clears any highlight and consumes the event; with nothing
                // highlighted it returns false, leaving the press to other handlers.
                chart.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        if (chart.valuesToHighlight())
                        {
                            chart.highlightValues(null);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        protected void updateContent(Entry e)
        {
            if (e instanceof SleepStatusBarEntry)
            {
                SleepStatusBarEntry statusBarEntry = (SleepStatusBarEntry) e;
                String markerLabel = statusBarEntry.getMarkerLabel(getContext());
                mTextView.setText(markerLabel);
            }
        }
    }
}
