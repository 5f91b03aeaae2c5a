/*
 * Sets up the heart-rate and blood-pressure line charts of the measurement screen. Each public
 * init runs the shared initDetectionChart first, then sets that chart's no-data text, marker,
 * x-axis label formatter and fixed y range. The formatter reads the static label arrays each time
 * it is asked for a label, so refilling an array changes the labels on the next redraw without
 * re-initialising the chart.
 */
package com.zaltator.app.fragments.heartrate;

import android.content.Context;
import android.graphics.Color;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.BloodMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Chart setup of the measurement screen (DetectionFragment). The x axis is the reading's index;
 * stringsHeart / stringsBlood hold the time label of each index and are refilled by the fragment
 * with every new set of readings.
 */
public class DetectionUtility extends ChartUtility {

    /**
     * Read when labels are drawn; null or too short arrays give blank labels rather than errors.
     */
    public static String[] stringsHeart;
    public static String[] stringsBlood;

    public static void initHeartReatLineChar(Context context, LineChart chart) {
        // Must run first: it clears the chart and sets the shared look, which the lines below
        // refine.
        initDetectionChart(context, chart);
        chart.setNoDataText(context.getString(R.string.heartrate_no_data));

        BalloonMarker marker = new BalloonMarker(context);
        // Zero decimals, e.g. 72.4 shows as 72 followed by the bpm suffix.
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        chart.setMarker(marker);

        // true makes the formatter read stringsHeart.
        chart.getXAxis().setValueFormatter(new IndexLabelFormatter(true));

        YAxis leftAxis = chart.getAxisLeft();
        // A fixed range keeps the scale from jumping as readings change.
        leftAxis.setAxisMinimum(HeartRateUtility.HEART_RATE_MIN);
        leftAxis.setAxisMaximum(HeartRateUtility.HEART_RATE_MAX);
    }

    public static void initBloodLineChar(Context context, LineChart chart) {
        initDetectionChart(context, chart);
        chart.setNoDataText(context.getString(R.string.detection_no_blood_data));

        BloodMarker marker = new BloodMarker(context);
        marker.setChartView(chart);
        chart.setMarker(marker);

        chart.getXAxis().setValueFormatter(new IndexLabelFormatter(false));

        YAxis leftAxis = chart.getAxisLeft();
        // Fixed 40 to 200 range for the blood chart.
        leftAxis.setAxisMinimum(40);
        leftAxis.setAxisMaximum(200);
    }

    /**
     * Common look: no zoom, no legend or description, white labels; cleared data so a re-init
     * starts over.
     */
    private static void initDetectionChart(Context context, LineChart chart) {
        // Removes previous data so a repeated init starts from an empty chart.
        chart.clear();
        chart.setNoDataTextColor(Color.WHITE);
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setExtraLeftOffset(EXTRA_OFFSET_LEFT);
        chart.setExtraRightOffset(EXTRA_OFFSET_RIGHT);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole indices, which the formatter can map to time
        // strings.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE);

        chart.getAxisRight().setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.WHITE);
        // Forces 5 evenly spaced labels from the minimum to the maximum, e.g. 40, 80, 120, 160,
        // 200 on the blood chart.
        leftAxis.setLabelCount(5, true);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Index i is labelled with the i-th time string of its array; anything else is blank.
     */
    private static class IndexLabelFormatter extends ValueFormatter {
        private final boolean mHeart;

        IndexLabelFormatter(boolean heart) {
            mHeart = heart;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Chosen at call time, so a refilled array is used on the next draw.
            String[] labels = mHeart ? stringsHeart : stringsBlood;
            int index = Math.round(value);
            // Values more than 0.01 away from a whole number are left blank, e.g. 2.5 gives ""
            // while 3.004 gives labels[3].
            if (labels == null || index < 0 || index >= labels.length || Math.abs(value - index) > 0.01f) {
                return "";
            }
            return labels[index];
        }
    }
}
