/*
 * Fills a week, month or year sport summary page, with subclasses choosing the date-bar mode, the
 * background resource and the presenter. Unit labels are loaded in onCreate, views are bound in
 * onViewCreated, and the presenter is created in onActivityCreated, so date changes that arrive
 * earlier are ignored by the null check in onDateSelectionChanged. The first time the page is
 * selected, a delayed call hands the date bar's current selection to the presenter. The presenter
 * is built with this fragment as its view, and the ISportIntervalView update methods fill the
 * totals, averages, completion rate, grading, trophies, chart and exercise statistics. Distance
 * comes in as kilometres and is turned into miles only when it is displayed, if the user's setting
 * is imperial.
 */
package com.zaltator.app.fragments.sport.views;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.exercise.ExerciseQueryHelper;
import com.zaltator.app.fragments.exercise.ExerciseStatisticView;
import com.zaltator.app.fragments.sport.SportAverageItem;
import com.zaltator.app.fragments.sport.SportChartUtility;
import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public abstract class NewSportIntervalFragment extends BaseFragment
        implements ISportIntervalView, DateBar.OnDateSelectionChangedListener {

    protected DateBar mDateBar;
    protected TextView mTrophyCountTV;
    protected TextView mSportCrTV;
    protected RatingBar mSportGradingBar;
    protected ListView mStatisticListView;
    protected BarChart mBarChart;
    protected SportAverageItem mStepAverageItem;
    protected SportAverageItem mCalorieAverageItem;
    protected SportAverageItem mDistanceAverageItem;
    protected CharSequence mDescription;
    protected ExerciseStatisticView mStatisticController;
    protected TextView mChartLabelTV;
    protected CharSequence mUnitCal;
    protected CharSequence mUnitPer;
    protected String mUnitKm;
    protected CharSequence mUnitStep;
    protected ISportPresenter mIntervalPresenter;
    /**
     * Makes the delayed first load in onPageSelected run once per created view; onViewCreated sets
     * it back to true so a recreated view loads again.
     */
    private boolean mFirstSelected = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This kilometre label is only a first value; onResume replaces it with the mile or
        // kilometre unit according to the imperial setting.
        mUnitCal = getText(R.string.unit_calorie);
        // Per-period suffix for the average lines; NewSportYearFragment overwrites it with the
        // month unit after this runs.
        mUnitPer = getText(R.string.unit_day);
        mUnitKm = getString(R.string.unit_km);
        mUnitStep = getText(R.string.unit_steps);
        mDescription = getText(R.string.sport_total);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_interval;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Reset here so that a view rebuilt after being destroyed triggers the delayed first load
        // again on its next selection.
        mFirstSelected = true;

        findViewById(R.id.sportIntervalFragment_rootLayout)
                .setBackgroundResource(backgroundRes());

        mDateBar = findViewById(R.id.sportIntervalFragment_dateBar);
        mDateBar.setOnDateSelectionChangedListener(this);
        mDateBar.setMode(modeForDateBar());

        mStepAverageItem = findViewById(R.id.sportIntervalFragment_averageItem_step);
        mCalorieAverageItem = findViewById(R.id.sportIntervalFragment_averageItem_calorie);
        mDistanceAverageItem = findViewById(R.id.sportIntervalFragment_averageItem_distance);

        mSportCrTV = findViewById(R.id.sportIntervalFragment_tv_sportCR);
        mSportGradingBar = findViewById(R.id.sportIntervalFragment_ratingBar_grade);
        mTrophyCountTV = findViewById(R.id.sportIntervalFragment_tv_trophies);

        mStatisticListView = findViewById(R.id.sportIntervalFragment_listView_statistic);

        mBarChart = findViewById(R.id.sportIntervalFragment_barChart);
        // The chart is set up with the same mode value as the date bar, so its layout matches the
        // interval the bar selects.
        SportChartUtility.initIntervalChart(modeForDateBar(), requireContext(), mBarChart);

        mStatisticController = new ExerciseStatisticView(mStatisticListView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this runs the presenter is null, and any date change, including the delayed first
        // load, reaches no presenter.
        mIntervalPresenter = onCreatePresenter();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        if (mFirstSelected) {
            // Hands the date bar's current selection to the presenter after 300 ms; if the
            // presenter is still null by then, nothing loads and no retry follows, because the
            // flag below is already cleared.
            mDateBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDateSelectionChanged(mDateBar);
                }
            }, 300);
        }
        // Cleared on every call, so only the first selection after view creation posts the load;
        // later page selections keep the data already shown.
        mFirstSelected = false;
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        if (mIntervalPresenter != null) {
            mIntervalPresenter.onDateChanged(dateBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so a unit change made elsewhere applies to the next total or
        // average update; text already on screen keeps its old unit until then.
        if (getDataManager().userInfoExtension.isImperial()) {
            mUnitKm = getString(R.string.unit_mile);
        } else {
            mUnitKm = getString(R.string.unit_km);
        }
    }


    protected abstract int modeForDateBar();

    protected abstract int backgroundRes();

    protected abstract ISportPresenter onCreatePresenter();

    @Override
    public void updateSportTotal(float kilometer, int steps, int calories) {
        // The conversion happens before formatting, and "%.1f" rounds to one decimal, e.g. 2.46
        // becomes "2.5" followed by the distance unit.
        if (getDataManager().userInfoExtension.isImperial())
            kilometer = (float) ImperialUtils.kilometer_to_mile(kilometer);

        // Totals go into each item's total field, while updateSportAverage writes into the value
        // field with the per-period suffix added after a slash.
        mDistanceAverageItem.setTotal(StringUtils.format("%.1f %s", kilometer, mUnitKm));
        mStepAverageItem.setTotal(StringUtils.format("%d %s", steps, mUnitStep));
        mCalorieAverageItem.setTotal(StringUtils.format("%d %s", calories, mUnitCal));
    }

    @Override
    public void updateSportAverage(float kilometer, int steps, int calories) {
        if (getDataManager().userInfoExtension.isImperial())
            kilometer = (float) ImperialUtils.kilometer_to_mile(kilometer);

        mDistanceAverageItem.setValue(StringUtils.format("%.1f %s/%s", kilometer, mUnitKm, mUnitPer));
        mStepAverageItem.setValue(StringUtils.format("%d %s/%s", steps, mUnitStep, mUnitPer));
        mCalorieAverageItem.setValue(StringUtils.format("%d %s/%s", calories, mUnitCal, mUnitPer));
    }

    @Override
    public void updateCompletionRate(float completionRate) {
        // completionRate is a fraction and is truncated, not rounded: 0.856 becomes 85 and shows
        // as "85%", because "%%" prints a literal percent sign.
        mSportCrTV.setText(StringUtils.format("%d%%", (int) (completionRate * 100f)));
    }

    @Override
    public void updateSportGrading(float completionRate) {
        // The fraction becomes a whole percent by truncation and is mapped to 0–5 stars in steps
        // of 20, e.g. 0.5 gives 50 and 2 stars, 0.199 gives 19 and 0 stars, and anything at or
        // above 1.0 gives 5.
        int rate = (int) (completionRate * 100f);
        int score = 0;
        if (rate >= 100) {
            score = 5;
        } else if (rate >= 80) {
            score = 4;
        } else if (rate >= 60) {
            score = 3;
        } else if (rate >= 40) {
            score = 2;
        } else if (rate >= 20) {
            score = 1;
        }
        mSportGradingBar.setRating(score);
    }

    @Override
    public void updateSportRewards(int reward) {
        // Shows the trophy count after "X ", e.g. 3 becomes "X 3".
        mTrophyCountTV.setText(StringUtils.format("X %d", reward));
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> values) {
        // A null list clears the chart; notifyDataSetChanged and invalidate make the empty state
        // redraw.
        if (values == null) {
            mBarChart.setData(null);
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
            return;
        }

        // When a data set already exists, only its entries are replaced, and both the data and the
        // chart are notified so the bounds are recomputed. Otherwise a styled data set is built
        // once and reused on later updates.
        if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
            BarDataSet dataSet = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
        } else {
            BarDataSet barDataSet = new BarDataSet(values, "Sport");
            barDataSet.setDrawValues(false);
            barDataSet.setValueTextColor(Color.WHITE);
            barDataSet.setColor(getColor(R.color.home_bottom_text));
            barDataSet.setHighLightColor(Color.RED);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);

            BarData barData = new BarData(dataSets);
            barData.setBarWidth(0.7f);

            mBarChart.setData(barData);
            mBarChart.invalidate();
        }
        // Replays a 700 ms vertical animation on both the reuse and the create path, which also
        // redraws the chart.
        mBarChart.animateY(700);
    }

    @Override
    public void updateExerciseStatistics(final ExerciseQueryHelper.StatisticResult result) {
        // Skips the update when the fragment is being removed or its activity is gone or
        // finishing, so the list is not touched after teardown.
        if (isRemoving() || getActivity() == null || getActivity().isFinishing())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result is replaced by a freshly constructed StatisticResult, so the list
                // is reset instead of keeping the previous period's figures.
                if (result != null) {
                    mStatisticController.setupValues(result);
                } else {
                    ExerciseQueryHelper.StatisticResult result = new ExerciseQueryHelper.StatisticResult();
                    mStatisticController.setupValues(result);
                }
            }
        });
    }
}
