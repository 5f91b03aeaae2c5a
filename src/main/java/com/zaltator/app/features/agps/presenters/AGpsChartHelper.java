/*
 * Static setup for MPAndroidChart line charts. The heart-rate and real-time speed charts share a
 * non-interactive style in which only a white, gridded left axis is shown. They differ in no-data
 * text, tap marker and fixed Y range. generateLineData wraps the entries in a single
 * ColorsLineDataSet drawn as a smooth cubic curve without points, fill or value labels.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.graphics.Color;

import com.zaltator.app.features.agps.data.SpeedMarker;
import com.zaltator.app.fragments.chart.HeartRateMarker;
import com.zaltator.app.fragments.exercise.ColorsLineDataSet;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class AGpsChartHelper {
	
	public static void initHeartRateChart(Context context, LineChart chart) {
		chart.setNoDataText(context.getString(R.string.sport_no_exercise_heartrate_data));
		chart.getDescription().setEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setMarker(new HeartRateMarker(context));
		
		XAxis xAxis = chart.getXAxis();
		xAxis.setEnabled(false);
		
		AxisBase axisRight = chart.getAxisRight();
		axisRight.setEnabled(false);
		
		YAxis axisLeft = chart.getAxisLeft();
		axisLeft.setDrawGridLines(true);
		axisLeft.setDrawAxisLine(true);
		axisLeft.setTextColor(Color.WHITE);
		axisLeft.setDrawLabels(true);
		// The forced label count spreads 5 labels evenly over 40–200: 40, 80, 120, 160, 200.
		axisLeft.setLabelCount(5, true);
		axisLeft.setAxisMinimum(40);
		axisLeft.setAxisMaximum(200);
		
		chart.getLegend().setEnabled(false);
	}
	
	public static void initRealTimeSpeedChart(Context context, LineChart chart, int sportType) {
		chart.setNoDataText(context.getString(R.string.agps_chart_no_speed_data));
		chart.getDescription().setEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setMarker(new SpeedMarker(context));
		
		XAxis xAxis = chart.getXAxis();
		xAxis.setEnabled(false);
		
		AxisBase axisRight = chart.getAxisRight();
		axisRight.setEnabled(false);
		
		YAxis axisLeft = chart.getAxisLeft();
		axisLeft.setDrawGridLines(true);
		axisLeft.setDrawAxisLine(true);
		axisLeft.setTextColor(Color.WHITE);
		axisLeft.setDrawLabels(true);
		// Sport types 136 and 2 get a 0–50 range with labels every 12.5. Every other type gets
		// 0–20 with 4 labels about 6.67 apart.
		if (sportType == 136 || sportType == 2) {
			axisLeft.setLabelCount(5, true);
			axisLeft.setAxisMaximum(50);
		}else {
			axisLeft.setLabelCount(4, true);
			axisLeft.setAxisMaximum(20);
		}
		axisLeft.setAxisMinimum(0);
		
		chart.getLegend().setEnabled(false);
	}
	
	public static LineData generateLineData(ArrayList<Entry> entries, String label, int color) {
		// A null label is replaced with an empty string before the data set is built.
		if (label == null) {
			label = "";
		}
		LineDataSet set1 = new ColorsLineDataSet(entries, label);
		set1.setDrawValues(false);
		set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		// A color of 0 keeps the data set's default color, so fully transparent (Color int 0)
		// cannot be requested.
		if (color != 0) {
			set1.setColor(color);
		}
		set1.setDrawCircles(false);
		set1.setDrawCircleHole(false);
		set1.setDrawFilled(false);
		set1.setLineWidth(2f);
		set1.setFormLineWidth(1f);
		set1.setFormSize(15.f);
		set1.setValueTextSize(9f);

		LineData lineData = new LineData(set1);
		return lineData;
	}
}
