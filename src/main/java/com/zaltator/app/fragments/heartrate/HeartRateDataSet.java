package com.zaltator.app.fragments.heartrate;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Line set of the measurement charts (heart rate, and the high / low blood-pressure lines).
 */
public class HeartRateDataSet extends LineDataSet {

    public HeartRateDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
