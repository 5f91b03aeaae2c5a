/*
 * Chart and label helpers for the exercise screens. initExerciseHeartLineChart sets up a
 * non-interactive heart-rate line chart, and generateExerciseLineData builds the single smoothed
 * line it displays. setLineChartGradient colors that line by height once the chart has been laid
 * out. The remaining methods turn exercise mode codes into string and icon resources: one pair for
 * the codes in StatisticResult.keys and an S_ pair for S_keys.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class ExerciseUtility extends ChartUtility
{
    /**
     * Top of the heart-rate y axis; the bottom is fixed at 40.
     */
    private static final int HEART_RATE_LIMIT_VALUE4 = 200;

    /**
     * Turns off zoom, drag and scaling, and hides the x axis, right axis, legend and description.
     * Shows a marker with whole-number values and the bpm unit. An empty chart shows the
     * no-heart-rate text in white.
     */
    static void initExerciseHeartLineChart(Context context, LineChart lineChart)
    {
        lineChart.setNoDataText(context.getString(R.string.sport_no_exercise_heartrate_data));
        lineChart.setNoDataTextColor(Color.parseColor("#ffffff"));
        lineChart.getDescription().setEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);

        BalloonMarker marker = new BalloonMarker(context);
        marker.setFormat("%.0f");
        marker.setSuffix(context.getText(R.string.unit_bpm));
        lineChart.setMarker(marker);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawGridLines(true);
        yAxis.setDrawAxisLine(true);
        yAxis.setTextColor(Color.RED);
        yAxis.setDrawLabels(true);
        // force = true places exactly five evenly spaced labels over the fixed 40 to 200 range:
        // 40, 80, 120, 160, 200.
        yAxis.setLabelCount(5, true);
        yAxis.setAxisLineWidth(1);
        yAxis.setAxisMinimum(40f);
        yAxis.setAxisMaximum((float) HEART_RATE_LIMIT_VALUE4);

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * A null name becomes an empty label. The data set draws a cubic-bezier line with no circles,
     * fill or value text, so only the line and its highlight are visible.
     */
    public static LineData generateExerciseLineData(ArrayList<Entry> values, String name) {
        if (name == null) name = "";
        ColorsLineDataSet lineDateSet = new ColorsLineDataSet(values, name);
        lineDateSet.setDrawValues(false);
        lineDateSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDateSet.setHighLightColor(Color.GREEN);
        lineDateSet.setDrawCircles(false);
        lineDateSet.setDrawCircleHole(false);
        lineDateSet.setDrawFilled(false);
        lineDateSet.setLineWidth(2f);
        lineDateSet.setFormLineWidth(1f);
        lineDateSet.setFormSize(15.f);
        lineDateSet.setValueTextSize(9f);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDateSet);
        LineData data = new LineData(dataSets);
        return data;
    }

    /**
     * Must run after layout, because before it the height is 0 and nothing is set. The gradient
     * runs down the view in pixels. With a height of 500, the paint is red above y = 200, blends
     * to yellow at 300 and to green at 450, and stays green below that under CLAMP. Higher values
     * sit higher on the chart, so high heart rates are drawn red. The gradient is fixed to the
     * height read here, so a later resize needs another call.
     */
    public static void setLineChartGradient(LineChart lineChart) {
        int height = lineChart.getHeight();
        if (height == 0) return;

        int[] colors = new int[] {
                0xffff0000, 0xffffff00, 0xff00ff00,  };
        float[] positions = new float[] {0.4f, 0.6f, 0.9f, };
        LinearGradient gradient = new LinearGradient(0f, 0f, 0f, (float) height, colors, positions, Shader.TileMode.CLAMP);
        lineChart.getRenderer().getPaintRender().setShader(gradient);
    }


    /**
     * Labels for the S_keys codes. 0x07 and any code without a case fall through to the walking
     * string, so an unknown mode is shown as walking instead of failing.
     */
    static CharSequence S_exerciseName(Context context, int exercise_type) {
        switch (exercise_type) {
            case 0x02:
                return context.getString(R.string.exercise_biking);
            case 0X05:
                return context.getString(R.string.exercise_running);
            case 0x0A:
                return context.getString(R.string.exercise_badminton);
            case 0x0B:
                return context.getString(R.string.exercise_basketball);
            case 0x0E:
                return context.getString(R.string.exercise_football);
            case 0x0F:
                return context.getString(R.string.exercise_climbing);
            case 0x10:
                return context.getString(R.string.exercise_ping_pong);
            case 0x07:
            default:
                return context.getString(R.string.exercise_walking);
        }
    }

    /**
     * Labels for the keys codes; 0x01, 0x77 and any unknown code give walking. 0x0B has a label
     * here but is not among keys, so the statistic map never holds it as a row.
     */
    static CharSequence exerciseName(Context context, int exercise_type) {
        switch (exercise_type) {
            case 0x07:
                return context.getString(R.string.exercise_running);
            case 0x09:
                return context.getString(R.string.exercise_climbing);
            case 0x0B:
                return context.getString(R.string.exercise_swimming);
            case 0x80:
                return context.getString(R.string.exercise_badminton);
            case 0x81:
                return context.getString(R.string.exercise_basketball);
            case 0x82:
                return context.getString(R.string.exercise_football);
            case 0x85:
                return context.getString(R.string.exercise_ping_pong);
            case 0x88:
                return context.getString(R.string.exercise_biking);
            case 0x01:
            case 0x77:
            default:
                return context.getString(R.string.exercise_walking);
        }
    }

    static int S_exerciseIconRes(Context context, int exercise_type) {
        switch (exercise_type) {
            case 0x0A:
                return R.drawable.ic_badminton;
            case 0x0B:
                return R.drawable.ic_basketball;
            case 0x0E:
                return R.drawable.ic_football;
            case 0x05:
                return R.drawable.ic_running;
            case 0x0F:
                return R.drawable.ic_climbing;
            case 0x10:
                return R.drawable.ic_pingpang;
            case 0x02:
                return R.drawable.ic_biking;
            default:
                return R.drawable.ic_walking;
        }
    }

    /**
     * Icon for a keys code. Besides those codes it also maps 0x0B and 0x8A, and any other code
     * gets the walking icon.
     */
    static int exerciseIconRes(Context context, int exercise_type) {
        switch (exercise_type) {
            case 0x80:
                return R.drawable.ic_badminton;
            case 0x81:
                return R.drawable.ic_basketball;
            case 0x88:
                return R.drawable.ic_biking;
            case 0x82:
                return R.drawable.ic_football;
            case 0x09:
                return R.drawable.ic_climbing;
            case 0x07:
                return R.drawable.ic_running;
            case 0x85:
                return R.drawable.ic_pingpang;
            case 0x0B:
                return R.drawable.ic_swimming;
            case 0x77:
                return R.drawable.ic_walking;
            case 0x8A:
                return R.drawable.ic_treadmill_running;
            default:
                return R.drawable.ic_walking;
        }
    }
}
