/*
 * Configures MPAndroidChart bar charts for the sport screens. Every chart first receives the
 * shared dark-theme styling from initSportChartBase: white dashed grid, labels only on the right
 * axis, and no zoom, drag or legend. The day chart is a fixed 24-hour step chart.
 * initIntervalChart selects a week, month or year distance chart, and each of these adds a marker
 * with its unit and a fixed value range. The hidden left axis and the shown right axis always get
 * the same min and max, so the right-hand labels match the scale the bars use.
 */
package com.zaltator.app.fragments.sport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class SportChartUtility extends ChartUtility {

    private static void initSportChartBase(Context context, BarChart chart) {
        // Loads the font from the app assets on each call; the file must exist under assets with
        // exactly this name.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        chart.getXAxis().setTypeface(tf);
        chart.getAxisLeft().setTypeface(tf);
        chart.getAxisRight().setTypeface(tf);

        chart.setNoDataText(context.getString(R.string.sport_no_data));
        chart.setNoDataTextColor(Color.parseColor("#ffffff"));
        chart.getDescription().setEnabled(false);

        chart.setFitBars(true);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);

        // Extra room on both sides keeps the outermost bars and their labels from touching the
        // chart edges.
        chart.setExtraLeftOffset(12);
        chart.setExtraRightOffset(12);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(context.getResources().getColor(R.color.white));

        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);

        // Dash length 5, gap 5 and phase 5 apply to both the grid lines and the axis line.
        xAxis.enableGridDashedLine(5f, 5f, 5f);
        xAxis.enableAxisLineDashedLine(5f, 5f, 5f);
        // Centered labels sit between grid lines, under the bars, instead of on the grid lines.
        xAxis.setCenterAxisLabels(true);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setDrawAxisLine(true);
        axisRight.setDrawLabels(true);
        axisRight.setDrawTopYLabelEntry(true);
        axisRight.setDrawZeroLine(true);

        axisRight.setDrawGridLines(true);
        axisRight.setGridColor(Color.WHITE);
        axisRight.setAxisLineColor(Color.WHITE);
        // Labels are drawn outside the plot area, so the bars keep the full inner width.
        axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisRight.setTextColor(context.getResources().getColor(R.color.home_bottom_text));

    }

    public static void initSportDayChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);

        BalloonMarker marker = new BalloonMarker(context);

        // The marker shows whole steps; for example 1234.6 is shown as 1235 followed by the steps
        // unit.
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_steps));
        chart.setMarker(marker);

        // x 轴
        XAxis xAxis = chart.getXAxis();
        // Bars sit on whole hours 0 to 23; the half-unit margins give the first and last bars
        // room.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(23.5f);
        // Forcing 25 labels over the 24-unit range spaces them exactly 1 apart, from -0.5 to 23.5.
        xAxis.setLabelCount(25, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Adding 0.5 before truncating maps each label value to an hour. For example, 2.5
                // gives 3, which is labelled, and 3.5 gives 4, which is blank. At the end, 23.5
                // gives 24 and fails the under-24 test, so it is blank.
                int v = (int) (value + 0.5f);
                // label every third hour only
                if (v >= 0 && v < 24 && v % 3 == 0)
                    return Integer.toString(v);
                else
                    return "";
            }
        });

        // y 轴
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setAxisMinimum(0);
        // Bars above 8000 steps do not stretch the axis, because the maximum is fixed.
        axisLeft.setAxisMaximum(8000);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setAxisMinimum(0);
        axisRight.setAxisMaximum(8000);
        // Five forced labels over 0 to 8000 give steps of 2000: 0, 2000, 4000, 6000 and 8000.
        axisRight.setLabelCount(5, true);
    }

    /**
     * Any interval other than 1, 2 or 3 leaves the chart untouched, without even the base styling.
     */
    public static void initIntervalChart(int interval, Context context, BarChart chart) {
        // 1 = week, 2 = month, 3 = year
        if (interval == 1) {
            initSportWeekChart(context, chart);
        } else if (interval == 2) {
            initSportMonthChart(context, chart);
        } else if (interval == 3) {
            initSportYearChart(context, chart);
        }
    }

    private static void initSportWeekChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);

        BalloonMarker marker = new BalloonMarker(context);

        // Distances are shown with two decimals; for example 3.456 is shown as 3.46 followed by
        // the km unit.
        marker.setFormat("%.2f");
        marker.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(marker);

        XAxis xAxis = chart.getXAxis();
        initWeekXAxis(xAxis);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(15);

        YAxis axisRight = chart.getAxisRight();
        // Six forced labels over 0 to 15 give steps of 3: 0, 3, 6, 9, 12 and 15.
        axisRight.setLabelCount(6, true);
        axisRight.setAxisMinimum(0);
        axisRight.setAxisMaximum(15);
    }

    private static void initSportMonthChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);

        BalloonMarker mv = new BalloonMarker(context);

        mv.setFormat("%.2f");
        mv.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(mv);

        XAxis xAxis = chart.getXAxis();
        xAxis.setCenterAxisLabels(true);

        // The month chart sets its x formatter directly, while the week and year charts use the
        // inherited helpers.
        xAxis.setValueFormatter(new MonthXAxisFormatter());

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(15);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setLabelCount(6, true);
        axisRight.setAxisMinimum(0);
        axisRight.setAxisMaximum(15);

    }

    private static void initSportYearChart(Context context, BarChart chart) {
        initSportChartBase(context, chart);

        BalloonMarker mv = new BalloonMarker(context);

        mv.setFormat("%.2f");
        mv.setSuffix(context.getText(R.string.unit_km));
        chart.setMarker(mv);

        initYearXAxis(chart);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(400);

        YAxis axisRight = chart.getAxisRight();
        // Five forced labels over 0 to 400 give steps of 100.
        axisRight.setLabelCount(5, true);
        axisRight.setAxisMinimum(0);
        axisRight.setAxisMaximum(400);
    }
}
