/*
 * Shows a single day's sport data: distance, steps and calories, the calorie-burning rate, a bar
 * chart and the exercise details. The presenter is created in onStart, started in onResume and
 * stopped in onPause. Each time the view appears, a delayed call passes the date bar's selection
 * to the presenter. The chart update and the SportStruct exercise update are posted to the UI
 * thread, while updateSportTotal, updateCalorieCR and updateExercise change views directly. Unlike
 * the interval pages, the three summary items hide their total field and show only the day's
 * value.
 */
package com.zaltator.app.fragments.sport.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.exercise.ExerciseDetailView;
import com.zaltator.app.fragments.sport.SportAverageItem;
import com.zaltator.app.fragments.sport.SportChartUtility;
import com.zaltator.app.fragments.sport.presenter.SportDayPresenter;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.s.datamodel.SportStruct;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class SportDayFragment extends BaseFragment
        implements DateBar.OnDateSelectionChangedListener {

    private DateBar mDateSelectionBar;
    private ExerciseDetailView mExerciseDetailView;
    private BarChart mBarChart;
    private SportDayPresenter mSportDayPresenter;

    private SportAverageItem mStepsItem;
    private TextView mCalorieCrTV;
    private SportAverageItem mCaloriesItem;
    private SportAverageItem mDistanceItem;
    /**
     * Chosen in onResume from the imperial setting, as either the mile or the kilometre unit.
     */
    private String mUnitKm;
    private String mUnitStep;
    private String mUnitCal;
    /**
     * Label placed before the rate in updateCalorieCR; its length also marks where the styled
     * value starts.
     */
    private String mCrStr;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_day;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCrStr = getString(R.string.sport_calorie_burning_rate);
        mUnitCal = getString(R.string.unit_calorie);
        mUnitStep = getString(R.string.unit_steps);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDateSelectionBar = findViewById(R.id.sportDayFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);

        // Unless isSwatch is set, the date bar starts at the time passed in the arguments; a
        // bundle without "EXTRA_TIME_MILLIES" yields 0 from getLong.
        if (!AppUtils.isSwatch) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                long timeMillies = arguments.getLong("EXTRA_TIME_MILLIES");
                mDateSelectionBar.initializeWithDate(timeMillies);
            }
        }

        mCalorieCrTV = findViewById(R.id.sportDayFragment_textView_calorieCR);

        mBarChart = findViewById(R.id.sportDayFragment_barChart);
        SportChartUtility.initSportDayChart(requireContext(), mBarChart);

        mDistanceItem = findViewById(R.id.sportDayFragment_distanceItem);
        mStepsItem = findViewById(R.id.sportDayFragment_stepsItem);
        mCaloriesItem = findViewById(R.id.sportDayFragment_calorieItem);
        // A single day has only one figure per item, so the total field is hidden and
        // updateSportTotal writes into the value field.
        mDistanceItem.hideTotalTV();
        mStepsItem.hideTotalTV();
        mCaloriesItem.hideTotalTV();

        mExerciseDetailView = findViewById(R.id.sportDayFragment_exerciseVC);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new presenter is created on every start; onResume starts it and onPause stops it, so
        // it only runs between those two calls.
        mSportDayPresenter = new SportDayPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDataManager().userInfoExtension.isImperial()) {
            mUnitKm = getString(R.string.unit_mile);
        } else {
            mUnitKm = getString(R.string.unit_km);
        }

        // On the first resume after onStart the presenter already exists; the null check guards
        // against a resume reaching this point before onStart has run.
        if (mSportDayPresenter != null) {
            mSportDayPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSportDayPresenter != null) {
            mSportDayPresenter.onStop();
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(R.string.sport_title);
        }

        // Runs 600 ms after every appearance, not just the first, so the selected day is reloaded
        // each time the page is shown again.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDateSelectionChanged(mDateSelectionBar);
            }
        }, 600);
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        if (mSportDayPresenter != null) {
            mSportDayPresenter.onDateChanged(dateBar);
        }
    }

    public void updateSportTotal(float km, int steps, int calorie) {
        boolean imperial = getDataManager().userInfoExtension.isImperial();
        if (imperial)
            km = (float) ImperialUtils.kilometer_to_mile(km);

        mDistanceItem.setValue(StringUtils.format("%.1f %s", km, mUnitKm));
        mStepsItem.setValue(StringUtils.format("%d %s", steps, mUnitStep));
        mCaloriesItem.setValue(StringUtils.format("%d %s", calorie, mUnitCal));
    }

    public void updateCalorieCR(float cr) {
        // The rate is truncated to a whole percent, e.g. 0.42 gives the label followed by ": 42%",
        // and the styling below applies from index label length + 1, covering the space and "42%".
        String texts = StringUtils.format("%s: %d%%", mCrStr, (int) (cr * 100));
        SpannableString spannableString = new SpannableString(texts);

        // AbsoluteSizeSpan with one argument takes pixels, so 17 sp is converted first to follow
        // the user's font scaling.
        int valueSize = DimensionUtils.sp2px(requireContext(), 17);
        spannableString.setSpan(new AbsoluteSizeSpan(valueSize),
                mCrStr.length() + 1,
                texts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                mCrStr.length() + 1,
                texts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                mCrStr.length() + 1,
                texts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mCalorieCrTV.setText(spannableString);
    }

    /**
     * Works like the interval page's chart update but is posted to the UI thread; the create
     * branch relies on animateY to draw the new data.
     */
    public void updateChartData(final ArrayList<BarEntry> values) {
        runOnUiThread(() -> {
            if (values == null) {
                mBarChart.setData(null);
                mBarChart.notifyDataSetChanged();
                mBarChart.invalidate();
                return;
            }

            if (mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
                BarDataSet dataSet = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
                dataSet.setValues(values);
                mBarChart.getData().notifyDataChanged();
                mBarChart.notifyDataSetChanged();
            } else {
                ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
                BarDataSet barDataSet = new BarDataSet(values, "Steps");
                barDataSet.setDrawValues(false);
                barDataSet.setValueTextColor(Color.WHITE);
                barDataSet.setColor(getColor(R.color.home_bottom_text));
                barDataSet.setHighLightColor(Color.RED);
                barDataSets.add(barDataSet);
                BarData barData = new BarData(barDataSets);
                barData.setBarWidth(0.7f);
                mBarChart.setData(barData);
            }
            mBarChart.animateY(700);
        });
    }

    /**
     * Changes the view on the calling thread and does nothing when the detail view was not found.
     */
    public void updateExercise(BHExerciseInfo exerciseInfo) {
        if (mExerciseDetailView != null) {
            mExerciseDetailView.setExerciseData(exerciseInfo);
        }
    }

    /**
     * Same as updateExercise but for a list of SportStruct records, posted to the UI thread before
     * the detail view is touched.
     */
    public void S_updateExercise(List<SportStruct> array) {
        runOnUiThread(() -> {
            if (mExerciseDetailView != null) {
                mExerciseDetailView.S_setExerciseData(array);
            }
        });
    }
}
