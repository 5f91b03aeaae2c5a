/*
 * Displays one day's heart-rate summary and chart for the day chosen in a date bar, and leaves the
 * loading to a presenter. The presenter is built at the end of onViewCreated, started in onResume
 * and stopped in onPause; the null checks cover lifecycle calls that arrive before it exists.
 * Every date change, and every appearance of the view, is forwarded to the presenter, which
 * answers through the update methods. Those methods post their work with runOnUiThread, so they
 * may be called from any thread. Readings of zero or below show as "--" in the text and are
 * dropped from the chart.
 */
package com.zaltator.app.fragments.heartrate;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.zaltator.app.fragments.heartrate.presenter.HRDayPresenter;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.DateBar;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

/**
 * Heart rate of one day: highest (with its time), lowest and average, and the 144-slot chart.
 * HRDayPresenter fills it for the day picked in the date bar. The button under the chart opens
 * DetectionFragment to measure heart rate and blood pressure now.
 */
public class HeartRateFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener {

    /**
     * Argument key for the day to open, read with getLong. It is applied only when
     * AppUtils.isSwatch is false and arguments exist; otherwise the date bar keeps its own initial
     * date.
     */
    public static final String EXTRA_TIME_MILLIES = "EXTRA_TIME_MILLIES";

    private DateBar mDateBar;
    private TextView mHighestTextView;
    private TextView mLowestTextView;
    private TextView mAverageTextView;
    private LineChart mLineChart;

    private HRDayPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_heart_rate;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.heartrate_title);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDateBar = findViewById(R.id.heartRateFragment_dateBar);
        // The listener is registered before the presenter is created at the end of this method, so
        // a selection event fired before then is dropped by the null check in
        // onDateSelectionChanged.
        mDateBar.setOnDateSelectionChangedListener(this);
        // Same rule as the sleep and sport day pages: the Home row hands over its day.
        if (!AppUtils.isSwatch && getArguments() != null) {
            mDateBar.initializeWithDate(getArguments().getLong(EXTRA_TIME_MILLIES));
        }

        mHighestTextView = findViewById(R.id.heartRateFragment_textView_highest);
        mLowestTextView = findViewById(R.id.heartRateFragment_textView_lowest);
        mAverageTextView = findViewById(R.id.heartRateFragment_textView_average);

        mLineChart = findViewById(R.id.heartRateFragment_lineChart);
        // Applies the shared heart-rate chart setup before any data is set; updateChartData
        // supplies only the data set and its styling.
        HeartRateUtility.initHeartLineChart(requireContext(), mLineChart);

        findViewById(R.id.heartRateFragment_button_detection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the measurement screen on top of this one in the navigation fragment's
                // stack.
                requireNavigationFragment().pushFragment(new DetectionFragment(), true);
            }
        });

        // Created last, so every view field the update methods touch is already assigned when the
        // presenter can call them.
        mPresenter = new HRDayPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter runs only while the fragment is resumed; onPause pairs this call with
        // onStop.
        if (mPresenter != null)
            mPresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null)
            mPresenter.onStop();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Requests data for the current selection every time the view appears, not only when the
        // date changes.
        onDateSelectionChanged(mDateBar);
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        if (mPresenter != null)
            mPresenter.onDateChanged(dateBar);
    }

    /**
     * timeStr is the time of the highest reading, or null when unknown.
     */
    public void updateHighestHR(int heartRate, String timeStr) {
        // With heartRate 72 and timeStr "08:30", the text is 72, a space, the unit string and "
        // (08:30)".
        runOnUiThread(() -> mHighestTextView.setText(formatHeartRate(heartRate, timeStr)));
    }

    public void updateLowestHR(int heartRate, String timeStr) {
        runOnUiThread(() -> mLowestTextView.setText(formatHeartRate(heartRate, timeStr)));
    }

    public void updateAverageHR(int heartRate) {
        // The average has no time, so null is passed and only the value and unit are shown.
        runOnUiThread(() -> mAverageTextView.setText(formatHeartRate(heartRate, null)));
    }

    /**
     * Null clears the chart. Zero slots (no reading) are left out of the line.
     */
    public void updateChartData(ArrayList<Entry> values) {
        runOnUiThread(() -> {
            // Stays null for null input, which falls through to the clearing branch below;
            // otherwise a new list is built and the caller's list is left unchanged.
            ArrayList<Entry> points = null;
            if (values != null) {
                points = new ArrayList<>();
                for (Entry e : values) {
                    // Only positive values are kept, so a slot without a reading does not pull the
                    // line down to zero; for example, slots with y 0, 65, 0, 70 leave two points.
                    if (e.getY() > 0) {
                        points.add(e);
                    }
                }
            }
            // Clears the chart both for null input and for a day where every slot is zero, so the
            // previous day's line is not left on screen.
            if (points == null || points.isEmpty()) {
                mLineChart.setData(null);
                mLineChart.notifyDataSetChanged();
                mLineChart.invalidate();
                return;
            }
            LineDataSet dataSet = new LineDataSet(points, "");
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setColor(getColor(R.color.home_bottom_text));
            dataSet.setHighLightColor(Color.RED);
            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setLineWidth(2f);
            mLineChart.setData(new LineData(dataSet));
            // notifyDataSetChanged recomputes the chart's ranges from the new data before
            // invalidate redraws; animateY then plays the shared entry animation.
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
            mLineChart.animateY(ChartUtility.CHART_ANIMATE_Y);
        });
    }

    private String formatHeartRate(int heartRate, String timeStr) {
        // Zero or a negative value means no reading and shows "--" followed by the unit.
        String text = (heartRate > 0 ? String.valueOf(heartRate) : "--") + " " + getString(R.string.unit_bpm);
        // The time is added only for a real reading, so "--" never carries a time.
        if (timeStr != null && heartRate > 0) {
            text = text + " (" + timeStr + ")";
        }
        return text;
    }
}
