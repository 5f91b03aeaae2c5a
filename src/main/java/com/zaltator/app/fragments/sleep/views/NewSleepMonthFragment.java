/*
 * Month page of the multi-day sleep summary: it uses SleepMonthPresenter and date bar mode 2 with
 * no background. Before each non-empty chart update it sizes the month x axis to the entry count,
 * then defers to the base update.
 */
package com.zaltator.app.fragments.sleep.views;

import com.zaltator.app.fragments.sleep.SleepChartUtility;
import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.fragments.sleep.presenters.SleepMonthPresenter;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public class NewSleepMonthFragment extends NewSleepIntervalFragment {

    @Override
    protected ISleepPresenter onCreatePresenter() {
        return new SleepMonthPresenter(getContext(), this);
    }

    // Month mode of the date bar
    @Override
    protected int modeForDateBar() {
        return 2;
    }

    @Override
    protected int backgroundRes() {
        // 0 leaves the content view without a background.
        return 0;
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> chartData) {

        // Null or empty data skips the axis change and goes straight to the base update, which
        // clears the chart on null.
        if (chartData != null && chartData.size() > 0) {
            SleepChartUtility.initMonthXAxis(mBarChart, chartData.size());
        }

        super.updateChartData(chartData);
    }
}
