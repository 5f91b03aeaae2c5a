/*
 * Shows the figures and charts of one finished run, taken from an AgpsResultData that arrives as a
 * Parcelable argument. create stores the data and onCreate reads it back. onViewCreated writes the
 * fixed figures and the speed chart once. showExercise draws the exercise text and the heart-rate
 * chart on first view, and again each time the data object notifies the observer. The observer is
 * registered in onStart and removed in onStop, so updates only arrive while the fragment is
 * started. They are posted to the UI thread and dropped once the content view is gone.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.presenters.AGpsChartHelper;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.chart.HeartRateEntry;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * First tab of a run's result: the figures (time, distance, speed, pace, and the band's steps,
 * calories, stride frequency and heart rate) with the speed chart and the heart-rate chart. The
 * band's figures are redrawn when AgpsResultData reports an exercise update.
 */
public class AgpsResultSpeedFragment extends BaseFragment {

    /**
     * The same key is used by create to store the data and by onCreate to read it back.
     */
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mResultData;

    private TextView mDateTv;
    private TextView mDurationTv;
    private TextView mDistanceTv;
    private TextView mSpeedTv;
    private TextView mPaceTv;
    private TextView mExerciseTv;
    private LineChart mSpeedChart;
    private LineChart mHeartChart;

    /**
     * receivedNotification moves to the UI thread before touching any view; the mContentView check
     * skips the redraw when the views no longer exist.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String name, Object obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContentView != null) {
                        showExercise();
                    }
                }
            });
        }
    };

    /**
     * onCreate only looks in the arguments for the data, so a fragment built any other way has no
     * data and shows empty views.
     */
    public static AgpsResultSpeedFragment create(AgpsResultData resultData) {
        AgpsResultSpeedFragment fragment = new AgpsResultSpeedFragment();
        fragment.Arguments().putParcelable(ARGUMENT_RESULT_DATA, resultData);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultData = (AgpsResultData) Arguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_speed;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mDateTv = findViewById(R.id.agpsResultSpeed_tv_date);
        mDurationTv = findViewById(R.id.agpsResultSpeed_tv_duration);
        mDistanceTv = findViewById(R.id.agpsResultSpeed_tv_distance);
        mSpeedTv = findViewById(R.id.agpsResultSpeed_tv_speed);
        mPaceTv = findViewById(R.id.agpsResultSpeed_tv_pace);
        mExerciseTv = findViewById(R.id.agpsResultSpeed_tv_exercise);
        mSpeedChart = findViewById(R.id.agpsResultSpeed_speedChart);
        mHeartChart = findViewById(R.id.agpsResultSpeed_heartChart);

        // Without data the views stay blank and showExercise is never reached, which keeps it from
        // dereferencing a null mResultData.
        if (mResultData == null) {
            return;
        }
        AgpsTrack track = mResultData.getTrack();
        // Only the unit labels follow the global imperial flag; the figures come already formatted
        // from AgpsResultData.
        CharSequence distanceUnit = getText(Units.Distance.isImperial ? R.string.unit_mile : R.string.unit_km);
        CharSequence speedUnit = getText(Units.Distance.isImperial ? R.string.unit_mile_h : R.string.unit_km_h);

        mDateTv.setText(getString(R.string.agps_result_period, mResultData.trackDateFormat(getContext()),
                mResultData.endTimeFormat()));
        mDurationTv.setText(getString(R.string.agps_result_duration, mResultData.durationFormatHms()));
        mDistanceTv.setText(getString(R.string.agps_result_distance, mResultData.distanceFormatInKm(), distanceUnit));
        mSpeedTv.setText(getString(R.string.agps_result_speed, mResultData.avgSpeedFormat(), speedUnit));
        mPaceTv.setText(getString(R.string.agps_result_pace, mResultData.avgPaceFormat(),
                mResultData.maxPaceFormat(), mResultData.minPaceFormat()));

        // The chart is configured for the run's sport type before any data is set. When there are
        // no speed entries, it is invalidated with no data.
        AGpsChartHelper.initRealTimeSpeedChart(requireContext(), mSpeedChart, track.sportType);
        ArrayList<Entry> speedEntries = mResultData.realTimeSpeedEntries();
        if (speedEntries != null) {
            mSpeedChart.setData(AGpsChartHelper.generateLineData(speedEntries, null, getColor(R.color.home_bottom_text)));
        }
        mSpeedChart.invalidate();

        AGpsChartHelper.initHeartRateChart(requireContext(), mHeartChart);
        showExercise();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the removal in onStop, so the observer is never registered
        // twice.
        if (mResultData != null) {
            mResultData.registerNotification(mObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mResultData != null) {
            mResultData.unregisterNotification(mObserver);
        }
    }

    /**
     * Redraws the exercise line and the heart-rate chart. It is called once from onViewCreated and
     * then again on every notification, so it must stay cheap and repeatable.
     */
    private void showExercise() {
        mExerciseTv.setText(getString(R.string.agps_result_exercise, mResultData.stepsFormat(),
                mResultData.caloriesFormat(), mResultData.avgSfFormat(), mResultData.avgHeartRate()));

        int[] hearts = mResultData.getTrack().heartRates;
        if (hearts == null || hearts.length == 0) {
            // Setting null data clears any line left from an earlier draw when the track has no
            // samples.
            mHeartChart.setData(null);
        } else {
            ArrayList<Entry> entries = new ArrayList<>();
            // Each sample is plotted at its index: heartRates {80, 95, 102} gives points (0, 80),
            // (1, 95) and (2, 102).
            for (int i = 0; i < hearts.length; i++) {
                entries.add(new HeartRateEntry(i, hearts[i]));
            }
            mHeartChart.setData(AGpsChartHelper.generateLineData(entries, null, getColor(R.color.detection_blood_line)));
        }
        mHeartChart.invalidate();
    }
}
