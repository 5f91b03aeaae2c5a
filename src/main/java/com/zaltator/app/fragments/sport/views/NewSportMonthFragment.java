/*
 * Monthly version of the interval page: it uses date-bar and chart mode 2, no background resource,
 * and a SportMonthPresenter, and it rebuilds the x axis from the entry count before each non-empty
 * chart update.
 */
package com.zaltator.app.fragments.sport.views;

import com.zaltator.app.fragments.sport.SportChartUtility;
import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.fragments.sport.presenter.SportMonthPresenter;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public class NewSportMonthFragment extends NewSportIntervalFragment {

    @Override
    protected int modeForDateBar() {
        return 2;
    }

    @Override
    protected int backgroundRes() {
        return 0;
    }

    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportMonthPresenter(getContext(), this);
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> values) {
        // Null or empty lists leave the axis unchanged and go straight to the base method, which
        // clears or reuses the chart.
        if (values != null && values.size() > 0) {
            int count = values.size();
            SportChartUtility.initMonthXAxis(mBarChart, count);
        }
        super.updateChartData(values);
    }
}
