package com.zaltator.app.fragments.exercise;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Line set whose colours come from the chart's paint shader (ExerciseUtility.setLineChartGradient:
 * red for high values, green for low) rather than from one set colour.
 */
public class ColorsLineDataSet extends LineDataSet {

    public ColorsLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
