package com.zaltator.app.fragments.sleep.views;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * What SleepDayPresenter shows: the sleep period, the durations in minutes and the two charts.
 */
public interface ISleepDayView {

    void updateSleepPeriod(int startHour, int startMin, int endHour, int endMin);

    void updateTotalSleep(int totalSleep);

    void updateDeepSleep(int deepSleep);

    void updateLightSleep(int lightSleep);

    void updateWakeSleep(int wakeSleep);

    /**
     * Null clears the stage chart.
     */
    void updateChartData(ArrayList<BarEntry> yVals1);

    /**
     * Null clears the heart-rate chart.
     */
    void updateHrChartData(ArrayList<Entry> yVals1);
}
