/*
 * Static helpers that give MPAndroidChart bar and line charts a shared font and set up their X
 * axes for week, month and year views. Each axis setup pins the range half a unit beyond the first
 * and last index, so bars at whole-number positions fit fully inside. The formatters turn
 * positions back into day or month labels by rounding to the nearest index.
 */
package com.zaltator.app.fragments.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.zaltator.app.utils.CalendarUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.lang.reflect.Field;

public class ChartUtility {
    protected static final int EXTRA_OFFSET_LEFT = 12;
    protected static final int EXTRA_OFFSET_RIGHT = 12;

    public static final int CHART_ANIMATE_Y = 700;

    protected static void initGeneralChart(Context context, BarChart chart) {
        // The font is read from the app's assets on every call; createFromAsset throws if the file
        // is not there.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        chart.getXAxis().setTypeface(typeface);
        chart.getAxisLeft().setTypeface(typeface);
        chart.getAxisRight().setTypeface(typeface);
    }

    protected static void initGeneralChart(Context context, LineChart chart) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        chart.getXAxis().setTypeface(typeface);
        chart.getAxisLeft().setTypeface(typeface);
        chart.getAxisRight().setTypeface(typeface);
    }

    protected static void initWeekXAxis(XAxis xAxis) {
        xAxis.setCenterAxisLabels(true);
        // Eight forced labels span -0.5 to 6.5 around the seven day slots 0 to 6.
        xAxis.setLabelCount(8, true);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(6.5f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new WeekXAxisFormatter());
    }

    public static void initMonthXAxis(BarChart chart, final int days) {
        XAxis xAxis = chart.getXAxis();
        // One more label than days, so 30 days give 31 labels across -0.5 to 29.5.
        int labelCount = days + 1;
        xAxis.setLabelCount(labelCount, true);
        xAxis.setAxisMinimum(-0.5f); // 这里设置为0.5f是防止第一个值被裁切掉一半
        xAxis.setAxisMaximum(days - 0.5f);

        // Force the label count directly, bypassing the axis' own limit
        try {
            // If reflection fails, the error is only printed and the count stays as setLabelCount
            // left it.
            final Field field = AxisBase.class.getDeclaredField("mLabelCount");
            field.setAccessible(true);
            field.setInt(xAxis, labelCount);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected static void initYearXAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelCount(13, true);
        xAxis.setAxisMinimum(-0.5f); // 这里设置为0.5f是防止第一个值被裁切掉一半
        xAxis.setAxisMaximum(11.5f);
        xAxis.setCenterAxisLabels(true);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Adding 0.5 and truncating maps a position to its month index, so 0 shows "1" and
                // 11 shows "12". Anything outside 0 to 11 gets an empty label.
                int index = (int)(value + 0.5f);
                if(index < 0 || index >= 12) return "";
                return Integer.toString(index + 1);
            }
        });
    }

    public static class WeekXAxisFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // The position is rounded to a weekday index into CalendarUtils.SHORT_WEEK_SYMBOLS;
            // positions outside 0 to 6 get no label.
            int index = (int)(value + 0.5f);
            if(index < 0 || index >= 7) return "";
            return CalendarUtils.SHORT_WEEK_SYMBOLS[index];
        }
    }

    public static class MonthXAxisFormatter extends ValueFormatter {

        /**
         * Upper bound on the day indices that can get a label.
         */
        int days = 30;

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            int index = (int)(value + 0.5);
            // Only every third day is labelled: indices 0, 3 and 6 show "1", "4" and "7", up to 27
            // showing "28". Index 29 stays blank.
            if(index < 0 || index >= days || index % 3 != 0) return "";
            return Integer.toString(index + 1);
        }
    }
}
