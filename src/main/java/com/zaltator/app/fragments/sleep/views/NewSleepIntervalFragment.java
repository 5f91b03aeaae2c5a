/*
 * Shared base for multi-day sleep summaries. It fills a date bar, period text, total and deep
 * items, a rating item and a bar chart from fragment_sleep_interval. Subclasses supply the
 * presenter, the date bar mode, which also selects the chart setup, and the background resource.
 * The presenter is created in onStart, started and stopped with resume and pause, and told about
 * each date change after the period title is shown. The first page selection triggers one delayed
 * load of the current date.
 */
package com.zaltator.app.fragments.sleep.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sleep.SleepChartUtility;
import com.zaltator.app.fragments.sleep.SleepIntervalItem;
import com.zaltator.app.fragments.sleep.SleepRatingItem;
import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public abstract class NewSleepIntervalFragment extends BaseFragment
        implements ISleepIntervalView, DateBar.OnDateSelectionChangedListener {

    protected DateBar mDateBar;
    protected TextView mSleepPeriodTV;
    protected TextView mChartLabelTV;
    protected SleepIntervalItem mTotalItem;
    protected SleepIntervalItem mDeepItem;
    protected SleepIntervalItem mWakeItem;
    protected BarChart mBarChart;
    protected SleepRatingItem mRatingItem;

    /**
     * Package-private and replaced on every onStart by the subclass's onCreatePresenter result.
     */
    ISleepPresenter mSleepPresenter;
    /**
     * True until the first onPageSelected call; it limits the delayed initial load to one attempt.
     */
    private boolean mFirstSelected = true;

    private String mTotalSleepStr;
    private String mDeepSleepStr;
    private String mAverageStr;
    private String mHourUnit;
    /**
     * getText keeps any styling in the resource, which getString would drop.
     */
    private CharSequence mDayUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTotalSleepStr = getString(R.string.sleep_total);
        mDeepSleepStr = getString(R.string.sleep_total_deep);
        mAverageStr = getString(R.string.sport_average);
        mHourUnit = getString(R.string.unit_hours);
        mDayUnit = getText(R.string.unit_day);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_interval;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mDateBar = findViewById(R.id.sleepIntervalFragment_dateBar);
        // Mode is set on the bar before initChart, which calls modeForDateBar again to choose the
        // chart setup.
        mDateBar.setMode(modeForDateBar());
        mDateBar.setOnDateSelectionChangedListener(this);

        mSleepPeriodTV = findViewById(R.id.sleepIntervalFragment_tv_sleepPeriod);
        mChartLabelTV = findViewById(R.id.sleepIntervalFragment_tv_chartLabel);
        mTotalItem = findViewById(R.id.sleepIntervalFragment_detailItem_total);
        mDeepItem = findViewById(R.id.sleepIntervalFragment_detailItem_deep);
        mWakeItem = findViewById(R.id.sleepIntervalFragment_detailItem_wake);
        mRatingItem = findViewById(R.id.sleepIntervalFragment_ratingItem);

        mBarChart = findViewById(R.id.sleepIntervalFragment_barChart);

        initChart();

        // The chart label is hidden and the wake item is removed from layout; no method here
        // writes to them.
        mChartLabelTV.setVisibility(View.INVISIBLE);

        mWakeItem.setVisibility(View.GONE);

        // A value of 0, as both shown subclasses return, leaves the content view with no
        // background.
        mContentView.setBackgroundResource(backgroundRes());
    }

    // Date bar mode: 1 = week, 2 = month, 3 = year
    private void initChart() {
        int dateBarMode = modeForDateBar();
        // A mode outside 1 to 3 leaves the chart without any SleepChartUtility setup.
        if (dateBarMode == 1) {
            SleepChartUtility.initSleepWeekChart(requireContext(), mBarChart);
        } else if (dateBarMode == 2) {
            SleepChartUtility.initSleepMonthChart(requireContext(), mBarChart);
        } else if (dateBarMode == 3) {
            SleepChartUtility.initSleepYearChart(requireContext(), mBarChart);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mSleepPresenter = onCreatePresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSleepPresenter != null)
            mSleepPresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSleepPresenter != null)
            mSleepPresenter.onStop();
    }

    @Override
    public void onPageSelected() {
        // On the first selection only, the current date is loaded after 1000 ms. The flag is
        // cleared even when mDateBar is still null, so later selections never schedule this load.
        if (mDateBar != null && mFirstSelected) {
            mDateBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDateSelectionChanged(mDateBar);
                }
            }, 1000);
        }
        mFirstSelected = false;
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // The title is shown before the presenter is asked. There is no null check, so onStart
        // must already have created the presenter.
        updateSleepPeriod(dateBar.getTitle());
        mSleepPresenter.onDateChanged(dateBar);
    }

    @Override
    public void updateSleepPeriod(CharSequence periodStr) {
        mSleepPeriodTV.setText(periodStr);
    }

    @Override
    public void updateTotalSleep(int totalSleep, int timesPerDay) {
        // Both arguments are minutes shown as hours with one decimal: totalSleep 450 gives "7.5
        // <hour unit>", and timesPerDay 420 gives "7.0 <hour unit>/<day unit>".
        String totalHourStr = StringUtils.format("%.1f %s", totalSleep / 60F, mHourUnit);
        mTotalItem.setValue(totalHourStr);

        String averageHourStr = StringUtils.format("%.1f %s/%s", timesPerDay / 60F, mHourUnit, mDayUnit);
        mTotalItem.setDetail(averageHourStr);
    }

    @Override
    public void updateDeepSleep(int deepSleep, int timesPerDay) {
        String totalHourStr = StringUtils.format(" %.1f %s", deepSleep / 60F, mHourUnit);
        mDeepItem.setValue(totalHourStr);

        // The second argument is shown the same way as a per-day figure, for example 90 gives "1.5
        // <hour unit>/<day unit>".
        String averageHourStr = StringUtils.format("%.1f %s/%s", timesPerDay / 60F, mHourUnit, mDayUnit);
        mDeepItem.setDetail(averageHourStr);
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> chartData) {
        // Null clears the chart and returns before the animation.
        if (chartData == null) {
            mBarChart.setData(null);
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
            return;
        }

        // An existing data set is reused: its entries are replaced and data and chart are
        // notified, so the bar width from first creation is kept.
        if (mBarChart.getData() != null &&
                mBarChart.getData().getDataSetCount() > 0) {
            BarDataSet totalDataSet = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            totalDataSet.setValues(chartData);
            mBarChart.getData().notifyDataChanged();

            mBarChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            BarDataSet totalDataSet = new BarDataSet(chartData, "");
            totalDataSet.setDrawValues(false);
            totalDataSet.setValueTextColor(Color.WHITE);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(totalDataSet);

            // create a data object with the datasets
            BarData data = new BarData(dataSets);
            data.setBarWidth(0.7f);

            // set data
            mBarChart.setData(data);
            mBarChart.invalidate();
        }

        mBarChart.animateY(700);
    }

    /**
     * Called on each onStart to produce the presenter that receives date changes.
     */
    protected abstract ISleepPresenter onCreatePresenter();

    /**
     * Drawable resource for the content view's background, applied once in onViewCreated.
     */
    protected abstract int backgroundRes();

    /**
     * Must return 1, 2 or 3 so that initChart selects a week, month or year chart.
     */
    protected abstract int modeForDateBar();

}
