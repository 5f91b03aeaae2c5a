/*
 * Shows one day's sleep for the date picked in a DateBar: the sleep window, total, deep, light and
 * wake durations, a stage bar chart and a heart-rate line chart. It also sends most shown values
 * to Firebase Analytics and Mixpanel. The fragment is the view side of SleepDayPresenter. onStart
 * builds the presenter, onResume and onPause start and stop it, and each date change, plus one
 * delayed call after the view appears, is forwarded to it. The update methods implement
 * ISleepDayView and fill the views found in onViewCreated, so they rely on that method having run
 * first.
 */
package com.zaltator.app.fragments.sleep.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.widget.TextView;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sleep.SleepBarDataSet;
import com.zaltator.app.fragments.sleep.SleepChartUtility;
import com.zaltator.app.fragments.sleep.SleepDetailItem;
import com.zaltator.app.fragments.sleep.SleepRatingItem;
import com.zaltator.app.fragments.sleep.presenters.SleepDayPresenter;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSleepDayFragment extends BaseFragment
        implements DateBar.OnDateSelectionChangedListener, ISleepDayView {

    /**
     * Serves two roles: the Mixpanel event name logged when the view is created, and the
     * SharedPreferences key under which the generated distinct id is stored.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "SleepActivity";
    /**
     * Passed to every MixpanelAPI.getInstance call in this class.
     */
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private FirebaseAnalytics mFirebaseAnalytics;
    private MixpanelAPI mMixpanel;

    private DateBar mDateSelectionBar;
    private TextView mSleepPeriodTextView;
    private SleepRatingItem mQualityItem;
    private TextView mChartLabelTextView;
    private SleepDetailItem mDeepItem;
    private SleepDetailItem mLightItem;
    private SleepDetailItem mWakeItem;

    private BarChart mBarChart;
    private LineChart mLineChart;

    private SleepDayPresenter mSleepDayPresenter;

    private String mHourUnit;
    private String mMinuteUnit;

    /**
     * Used as the bar data set label and as the leading word of the chart label; formatCharLabel
     * computes its span offsets from this string's length.
     */
    private String chartSetName;
    /**
     * Index 0 is deep, 1 is light and 2 is wake; the whole array is handed to the bar data set
     * when it is first created.
     */
    private int[] chartSetColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved once here and reused in every duration string; formatCharLabel also searches
        // for these exact strings to place its spans.
        mHourUnit = getString(R.string.unit_hours);
        mMinuteUnit = getString(R.string.unit_minutes);

        chartSetName = getString(R.string.sleep_total);
        chartSetColors = new int[3];
        chartSetColors[0] = getColor(R.color.color_sleep_deep);
        chartSetColors[1] = getColor(R.color.color_sleep_light);
        chartSetColors[2] = getColor(R.color.color_sleep_wake);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_day;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The distinct id must exist before Mixpanel is identified with it below. Date and time
        // use the device locale, for example "05-03-2024" and "22:41:07".
        String distinctId = getTrackingDistinctId();
        String todaysDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String sleepTimeNow = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        // Both the event stream and the people profile are identified with the same id before the
        // screen-open event is tracked.
        mMixpanel.identify(distinctId);
        mMixpanel.getPeople().identify(distinctId);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", todaysDate);
            props.put("time of the day", sleepTimeNow);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME, props);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it ends the callback with a crash rather
            // than skipping the event.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        Bundle bundle1 = new Bundle();
        bundle1.putString("screen_name", "SleepInformation");
        bundle1.putString("screen_class", "SleepActivity");
        mFirebaseAnalytics.logEvent("screen_view", bundle1);

        mDateSelectionBar = findViewById(R.id.sleepDayFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);

        // The date bar starts on the millis passed as EXTRA_TIME_MILLIES only when
        // AppUtils.isSwatch is false and arguments exist. If the key is absent, Bundle.getLong
        // returns 0.
        if (!AppUtils.isSwatch && getArguments() != null) {
            long date = getArguments().getLong("EXTRA_TIME_MILLIES");
            mDateSelectionBar.initializeWithDate(date);
        }
        mChartLabelTextView = findViewById(R.id.sleepDayFragment_textView_chartLabel);
        mSleepPeriodTextView = findViewById(R.id.sleepDayFragment_textView_period);
        mDeepItem = findViewById(R.id.sleepDayFragment_deepItem);
        mLightItem = findViewById(R.id.sleepDayFragment_lightItem);
        mWakeItem = findViewById(R.id.sleepDayFragment_wakeItem);

        mQualityItem = findViewById(R.id.sleepDayFragment_qualityItem);

        mBarChart = findViewById(R.id.sleepDayFragment_barChart);
        mBarChart.setBorderColor(Color.WHITE);
        SleepChartUtility.initSleepDayChart(requireContext(), mBarChart, 1);

        mLineChart = findViewById(R.id.sleepDayFragment_lineChart);
        SleepChartUtility.initSleepHrChart(requireContext(), mLineChart);
    }

    // Returns the stored analytics distinct id, creating and saving one on first use
    private String getTrackingDistinctId() {
        // Uses the host activity's private preferences, so the stored id is tied to that activity,
        // and getActivity() must be non-null when this runs.
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String distinctId = pref.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (distinctId == null) {
            distinctId = generateDistinctId();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            // commit writes synchronously before returning, so the id is on disk before it is
            // used.
            editor.commit();
        }
        return distinctId;
    }

    /**
     * Produces 32 random bytes encoded as Base64 with no padding or line breaks, which is always
     * 43 characters, since 256 bits / 6 rounds up to 43.
     */
    private String generateDistinctId() {
        Random random = new Random();
        byte bytes[] = new byte[32];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends queued Mixpanel events before teardown. Nothing is sent if onViewCreated never
        // set mMixpanel.
        if (mMixpanel != null)
            mMixpanel.flush();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new presenter is created on every onStart, replacing any earlier one; onResume and
        // onPause below then start and stop whichever instance is current.
        mSleepDayPresenter = new SleepDayPresenter(getContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSleepDayPresenter != null)
            mSleepDayPresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSleepDayPresenter != null)
            mSleepDayPresenter.onStop();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // After the view appears, the current selection is pushed to the presenter after 800 ms so
        // the shown day loads without user input. This runs even if the user already changed the
        // date.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDateSelectionChanged(mDateSelectionBar);
            }
        }, 800);
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // Ignored while no presenter exists yet, for example a selection event fired before
        // onStart.
        if (mSleepDayPresenter != null)
            mSleepDayPresenter.onDateChanged(dateBar);
    }

    @Override
    public void updateSleepPeriod(int startHour, int startMin, int endHour, int endMin) {
        // The analytics clients are fetched again in each update callback instead of reusing the
        // fields set in onViewCreated. getContext() must be non-null, so the fragment has to be
        // attached.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);

        // Start and end arrive as 24-hour values and are formatted by BHTimeSystem before being
        // inserted into the sleep_period string.
        String sleepStartTimeNow = BHTimeSystem.getInstance().format24HourTimeStr(startHour, startMin);
        String sleepEndTimeNow = BHTimeSystem.getInstance().format24HourTimeStr(endHour, endMin);

        mSleepPeriodTextView.setText(getString(R.string.sleep_period, sleepStartTimeNow, sleepEndTimeNow));

        //Firebase
        Bundle bundle2 = new Bundle();
        bundle2.putString("sleep_start_time", sleepStartTimeNow);
        // The end time is logged under the item_name key, not a sleep-specific key.
        bundle2.putString("item_name", sleepEndTimeNow);
        bundle2.putString("screen_name", "SleepView");
        bundle2.putString("screen_class", "SleepActivity");
        mFirebaseAnalytics.logEvent("screen_view", bundle2);

        //Mixpanel
        try {
            JSONObject props2 = new JSONObject();
            props2.put("StartsleepTime", sleepStartTimeNow);
            props2.put("endsleepTime", sleepEndTimeNow);
            mMixpanel.track("Sleepdata", props2);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
    }

    @Override
    public void updateTotalSleep(int totalSleep) {
        // Total minutes are split into whole hours and the remainder: 485 gives 8 hours and 5
        // minutes.
        int hours = totalSleep / 60;
        int minutes = totalSleep % 60;
        // The label text with its enlarged, bold numbers is built in formatCharLabel.
        mChartLabelTextView.setText(formatCharLabel(hours, minutes));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);

        //Firebase
        Bundle bundle3 = new Bundle();
        bundle3.putInt("sleep_hours", hours);
        // The remaining minutes go under item_name, while the hours get their own key.
        bundle3.putInt("item_name", minutes);
        bundle3.putString("screen_name", "SleepView");
        bundle3.putString("screen_class", "SleepActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle3);

        //Mixpanel
        try {
            JSONObject props3 = new JSONObject();
            props3.put("SleepHour", hours);
            props3.put("SleepMin", minutes);
            // Every update callback tracks the same "Sleepdata" event name; the events differ only
            // in their property keys.
            mMixpanel.track("Sleepdata", props3);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

    }

    @Override
    public void updateDeepSleep(int deepSleep) {
        int hours = deepSleep / 60;
        int minutes = deepSleep % 60;
        // For example, 95 minutes gives 1 and 35, shown as "1 <hour unit> 35 <minute unit>".
        String hourStr = StringUtils.format("%d %s %d %s", hours, mHourUnit, minutes, mMinuteUnit);
        mDeepItem.setDetail(hourStr);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);

        //Firebase
        Bundle bundle4 = new Bundle();
        bundle4.putInt("deep_sleep_hours", hours);
        bundle4.putInt("item_name", minutes);
        bundle4.putString("screen_name", "Deep SleepView");
        bundle4.putString("screen_class", "SleepActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle4);

        //Mixpanel
        try {
            JSONObject props4 = new JSONObject();
            props4.put("Deep SleepHour", hours);
            props4.put("Deep SleepMin", minutes);
            mMixpanel.track("Sleepdata", props4);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

    }

    @Override
    public void updateLightSleep(int lightSleep) {
        int hours = lightSleep / 60;
        int minutes = lightSleep % 60;
        // Same split as the deep value: 250 minutes gives "4 <hour unit> 10 <minute unit>".
        String hourStr = StringUtils.format("%d %s %d %s", hours, mHourUnit, minutes, mMinuteUnit);
        mLightItem.setDetail(hourStr);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);

        //Firebase
        Bundle bundle4 = new Bundle();
        bundle4.putInt("light_sleep_hours", hours);
        bundle4.putInt("item_name", minutes);
        bundle4.putString("screen_name", "LightSleepView");
        bundle4.putString("screen_class", "SleepActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle4);

        //Mixpanel
        try {
            JSONObject props4 = new JSONObject();
            props4.put("Light SleepHour", hours);
            props4.put("Light SleepMin", minutes);
            mMixpanel.track("Sleepdata", props4);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

    }

    @Override
    public void updateWakeSleep(int wakeSleep) {
        // Wake time is not split into hours: 75 is shown as "75 <minute unit>".
        String wakeStr = StringUtils.format("%d %s", wakeSleep, mMinuteUnit);
        mWakeItem.setDetail(wakeStr);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);

        //Firebase
        Bundle bundle5 = new Bundle();
        // Only the raw wake minutes are logged, under item_name.
        bundle5.putInt("item_name", wakeSleep);
        bundle5.putString("screen_name", "WakeSleepView");
        bundle5.putString("screen_class", "SleepActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle5);

        //Mixpanel
        try {
            JSONObject props5 = new JSONObject();
            props5.put("Wake SleepMin", wakeSleep);
            mMixpanel.track("Sleepdata", props5);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

    }


    @Override
    public void updateChartData(ArrayList<BarEntry> yVals1) {

        // Null clears the chart, redraws it and returns early, so no animation runs.
        if (yVals1 == null) {
            mBarChart.setData(null);
            mBarChart.notifyDataSetChanged();
            mBarChart.invalidate();
            return;
        }

        // When the chart already has a data set, only its entries are swapped and both data and
        // chart are notified. The mode, colours and bar width set on first creation are kept.
        if (mBarChart.getData() != null &&
                mBarChart.getData().getDataSetCount() > 0) {
            SleepBarDataSet set1 = (SleepBarDataSet) mBarChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mBarChart.getData().notifyDataChanged();
            mBarChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            SleepBarDataSet set1 = new SleepBarDataSet(yVals1, chartSetName);

            set1.setMode(1);

            set1.setColors(chartSetColors);

            set1.setDrawValues(false);
            set1.setValueTextColor(Color.WHITE);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(mBarChart.getAxisLeft().getTypeface());
            // Bar width is in x-axis units, so each entry's bar is 2 units wide.
            data.setBarWidth(2f);

            // set data
            mBarChart.setData(data);
            mBarChart.invalidate();
        }

        // Both non-null branches finish with a 700 ms Y-axis animation.
        mBarChart.animateY(700);
    }

    @Override
    public void updateHrChartData(ArrayList<Entry> yVals1) {
        // Null clears the heart-rate chart. Otherwise SleepChartUtility receives the entries and
        // sets them on the chart.
        if (yVals1 == null) {
            mLineChart.setData(null);
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
            return;
        }

        SleepChartUtility.setSleepHrData(mLineChart, yVals1);
    }


    /**
     * Builds "<name> H <hour unit> M <minute unit>" and makes the two numbers 17sp, bold and
     * home_bottom_text coloured. For "Total 7 h 30 min", hourStart is 5+1=6 and hourEnd is
     * indexOf("h")-1=7, covering "7". minuteStart is 7+1+1+1=10 and minuteEnd is
     * indexOf("min")=13, covering [10,13). indexOf finds the first match anywhere in the string.
     * Any exception from bad offsets is caught, and the string is returned with whatever spans
     * were already set.
     */
    private SpannableString formatCharLabel(int hours, int minutes) {

        String str = StringUtils.format("%s %d %s %d %s", chartSetName, hours, mHourUnit, minutes, mMinuteUnit);

        // AbsoluteSizeSpan with an int takes pixels, so 17sp is converted for the current display
        // first.
        int maxHourSize = DimensionUtils.sp2px(requireContext(), 17);

        SpannableString spannableString = new SpannableString(str);

        try {
            int hourStart = chartSetName.length() + 1;
            int hourEnd = str.indexOf(mHourUnit) - 1;
            spannableString.setSpan(new AbsoluteSizeSpan(maxHourSize), hourStart, hourEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.home_bottom_text)), hourStart, hourEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), hourStart, hourEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int minuteStart = hourEnd + 1 + mHourUnit.length() + 1;
            int minuteEnd = str.indexOf(mMinuteUnit);

            spannableString.setSpan(new AbsoluteSizeSpan(maxHourSize), minuteStart, minuteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.home_bottom_text)), minuteStart, minuteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), minuteStart, minuteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return spannableString;
    }

}
