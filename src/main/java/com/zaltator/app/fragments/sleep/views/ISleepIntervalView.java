package com.zaltator.app.fragments.sleep.views;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

/**
 * What the week, month and year sleep presenters show. Durations are in minutes.
 */
public interface ISleepIntervalView {

    void updateSleepPeriod(CharSequence periodStr);

    void updateTotalSleep(int totalSleep, int timesPerDay);

    void updateDeepSleep(int deepSleep, int timesPerDay);

    /**
     * Null clears the chart.
     */
    void updateChartData(ArrayList<BarEntry> chartData);
}
