package com.zaltator.app.fragments.sleep;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bar set of the sleep-stage chart. In mode 1 each bar takes its colour from its stage (colour
 * list order: deep, light, wake); in mode 0 it colours like a plain BarDataSet.
 */
public class SleepBarDataSet extends BarDataSet {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SLEEP_STATUS = 1;

    private int mMode = MODE_DEFAULT;

    public SleepBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    @Override
    public int getColor(int index) {
        if (mMode == MODE_SLEEP_STATUS && index >= 0 && index < getEntryCount()) {
            BarEntry e = getEntryForIndex(index);
            if (e instanceof SleepStatusBarEntry) {
                int type = ((SleepStatusBarEntry) e).getSleepType();
                List<Integer> colors = getColors();
                // Stage 1..3 maps to colour 0..2; stage 0 (no data) has zero height anyway.
                if (type >= 1 && type <= colors.size()) {
                    return colors.get(type - 1);
                }
            }
        }
        return super.getColor(index);
    }
}
