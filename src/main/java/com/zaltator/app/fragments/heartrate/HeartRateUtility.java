/*
 * Sets up an MPAndroidChart line chart for one day of heart-rate samples and turns a sample index
 * into a clock-style time string. The x axis runs 0 to 144 and the y axis is fixed at 40 to 200.
 * findValuesTimes finds where a value first occurs and formats that index with indexToTimeStr.
 */
package com.zaltator.app.fragments.heartrate;

import android.content.Context;
import android.graphics.Color;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public class HeartRateUtility extends ChartUtility {


    /**
     * Fixed bounds for the left axis, in the bpm unit shown by the marker.
     */
    public static final int HEART_RATE_MIN = 40;
    public static final int HEART_RATE_MAX = 200;

    public static void initHeartLineChart(Context context, LineChart chart) {
        initGeneralChart(context, chart);

        chart.setNoDataText(context.getString(R.string.heartrate_no_data));
        chart.setNoDataTextColor(context.getResources().getColor(R.color.white));
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);

        // enable dragging, disable scaling
        chart.setDragEnabled(true);
        // Dragging stays on while every scaling gesture is off, so the chart can be panned but
        // never zoomed.
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleYEnabled(false);

        chart.setExtraLeftOffset(12);
        chart.setExtraRightOffset(12);
        chart.setExtraBottomOffset(12);

        BalloonMarker marker = new BalloonMarker(context);
        // The marker shows the touched value with no decimals, followed by the bpm unit text.
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        chart.setMarker(marker);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);

        xAxis.setTextColor(context.getColor(R.color.home_bottom_text));
        /*
         * 0   00:00
         * 12  02:00
         * 24  04:00
         * 36  06:00
         * 48  08:00
         * 60  10:00
         * 72  12:00
         * 84  14:00
         * 96  16:00
         * 108 18:00
         * 120 20:00
         * 132 22:00
         * 144 24:00
         */
        xAxis.setLabelCount(25, true);
        // With 25 forced labels over 0 to 144, a label falls every 6 units, matching the steps in
        // the table above.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(144f);

        xAxis.setValueFormatter(new HeartXAxisFormatter());

        YAxis right = chart.getAxisRight();
        right.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLabels(true);
        // Five forced labels over 40 to 200 give ticks at 40, 80, 120, 160 and 200.
        leftAxis.setLabelCount(5, true);
        leftAxis.setAxisMaximum(HEART_RATE_MAX);
        leftAxis.setAxisMinimum(HEART_RATE_MIN);

        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Scans in order and returns the time for the first index whose value equals value, or null
     * when none matches. static_hearts must not be null.
     */
    public static String findValuesTimes(int value, int[] static_hearts) {
        for(int i = 0; i < static_hearts.length; i++)
        {
            if(value == static_hearts[i]) {
                return indexToTimeStr(i);
            }
        }
        return null;
    }

    public static String indexToTimeStr(int index) {
        // Each index counts 10, split by 60 into two fields. Index 12 gives 120, formatted
        // "02:00", and index 13 gives "02:10", matching the axis table.
        int total_sc = index * 10;

        int min = total_sc / 60;
        int sec= total_sc % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
