/*
 * Loads one day's heart-rate summary and curve and passes them to the heart-rate fragment. On a
 * date change it either shows the cached today info at once or runs an HRDayQueryHandler query,
 * whose result comes back through handlerQueryResult. For today, an observer on BHDataManager also
 * pushes fresh values through mHandler. onStart and onStop must be paired so the observer is added
 * and removed together. The constructor and S_updateHeartRateData also send events to Mixpanel and
 * Firebase Analytics, tagged with a random id kept in the activity's preferences.
 */
package com.zaltator.app.fragments.heartrate.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.heartrate.HeartRateUtility;
import com.zaltator.app.fragments.heartrate.models.HRDayQueryHandler;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.github.mikephil.charting.data.Entry;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HRDayPresenter {

    HRDayPresenter context;

    private HRDayQueryHandler mQueryHandler;
    private HeartRateFragment mHeartRateFragment;
    private boolean isToday;

    /**
     * Only "WalkHeart" changes count, and the update is posted so it runs on mHandler's thread.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object obj, String keyPath, String property) {
            if (keyPath.equals("WalkHeart")) {
                mHandler.post(new UpdateTodayHrRunnable());
            }
        }
    };

    /**
     * isToday is read when the runnable runs, so a post queued before leaving today changes
     * nothing. Live updates apply only when S_Tools.is_S_OR_Z is set.
     */
    private class UpdateTodayHrRunnable implements Runnable {

        @Override
        public void run() {
            if (isToday && S_Tools.is_S_OR_Z) {
                BHDataManager dataManager = BHDataManager.getInstance();
                BHHeartInfo heartInfo = dataManager.todayHeartRateInfo;
                updateHeartRateData(heartInfo);
            }
        }
    }

    /**
     * Built in the constructor on the constructing thread's looper, so posted updates run on that
     * thread.
     */
    private Handler mHandler;

    private MixpanelAPI mMixpanel;
    private static final String MIXPANEL_DISTINCT_ID_NAME = "HeartRatePresenter";

    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private FirebaseAnalytics mFirebaseAnalytics;

    public HRDayPresenter(HeartRateFragment fragment) {
        mHeartRateFragment = fragment;
        mHandler = new Handler();

        init(mHeartRateFragment.getContext());

        mMixpanel = MixpanelAPI.getInstance(mHeartRateFragment.getContext(), MIXPANEL_TOKEN);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mHeartRateFragment.getContext());

        //Mixpanel
        String distinctId = getTrackingDistinctId();

        // The construction date and time are sent as text in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String dfd = sdf.format(new Date());

        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String dfd2 = sdf2.format(new Date());

        mMixpanel = MixpanelAPI.getInstance(mHeartRateFragment.getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(distinctId);
        mMixpanel.getPeople().identify(distinctId);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", dfd);
            props.put("time of the day", dfd2);

            // A JSONException here is rethrown unchecked, so the constructor fails with a
            // RuntimeException.
            mMixpanel.track("HomeScreenActivity", props);

        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        //Firebase
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mHeartRateFragment.getContext());

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "HRPresenter");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HRPresenter");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    //Mixpanel
    private String getTrackingDistinctId() {
        SharedPreferences prefs =
                mHeartRateFragment.getActivity().getPreferences(Context.MODE_PRIVATE);
        // null means no id has been stored yet in this activity's preferences.
        String distinctId = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);

        if (null == distinctId) {
            // We generate a new tracking distinct Id  if this is the first time we
            // get here
            distinctId = generateDistinctId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            // commit writes synchronously, so the id is saved before tracking goes on.
            editor.commit();
        }

        return distinctId;
    }

    private String generateDistinctId() {
        // 32 random bytes, 256 bits, encode to 43 Base64 characters, since 256 / 6 rounds up to
        // 43, with no padding or line breaks.
        Random random = new Random();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private void init(Context context) {
        // Every query result from the handler comes back through handlerQueryResult.
        mQueryHandler = new HRDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handlerQueryResult(result);
            }
        });
    }

    public void onStart() {
        if (mQueryHandler != null){
            mQueryHandler.onStart();
        }
        // Each start registers the observer and asks for today's data. onStop removes the observer
        // again.
        BHDataManager.getInstance().addObserverForTodayHRInfo(mObserver);
        BHDataManager.getInstance().readTodayHeartRateInfo();
    }

    public void onStop() {
        if (mQueryHandler != null){
            mQueryHandler.onStop();
        }
        BHDataManager.getInstance().removeObserverForTodayHRInfo(mObserver);
    }

    public void onDateChanged(DateBar bar){
        /*
         * 更新查询刷新
         */
        isToday = bar.isTodaySelected();

        // For today with S_Tools.is_S_OR_Z set, the cached todayHeartRateInfo is shown at once
        // without a query. Every other case queries the selected day, keyed by its toString.
        if (bar.isTodaySelected() && S_Tools.is_S_OR_Z) {
            BHDataManager dataManager = BHDataManager.getInstance();
            BHHeartInfo heartInfo = dataManager.todayHeartRateInfo;
            updateHeartRateData(heartInfo);
        }
        else {
            Date date = bar.getSelectedDay();
            mQueryHandler.query(date.toString(), date);
        }

    }

    private void handlerQueryResult(QueryResult result) {
        if (S_Tools.is_S_OR_Z) {
            BHHeartInfo heartInfo = null;
            // A null result, or one of the other type, counts as no data, so the fragment shows
            // zeros and an empty chart.
            if (result != null && result.getResult() instanceof BHHeartInfo){
                heartInfo = (BHHeartInfo) result.getResult();
            }
            updateHeartRateData(heartInfo);
        } else {
            HeartDeatils heartInfo = null;
            if (result != null && result.getResult() instanceof HeartDeatils){
                heartInfo = (HeartDeatils) result.getResult();
            }
            S_updateHeartRateData(heartInfo);
        }
    }

    private void S_updateHeartRateData(HeartDeatils heartInfo) {
        // When heartInfo is null, the fragment gets zeros and a null time.
        int lowestHeart = 0;
        int highestHeart = 0;
        int averHeart = 0;

        String locate = null;
        int[] static_hearts = null;

        if (heartInfo != null){
            lowestHeart = heartInfo.lowestHeart;
            highestHeart = heartInfo.highestHeart;
            averHeart = heartInfo.averHeart;

            static_hearts = heartInfo.getStaticHearts();
            // The time of the first sample equal to the day's highest value. The lowest value is
            // passed without a time.
            locate=HeartRateUtility.findValuesTimes(highestHeart, static_hearts);
        }

        mHeartRateFragment.updateHighestHR(highestHeart, locate);
        mHeartRateFragment.updateLowestHR(lowestHeart, null);
        mHeartRateFragment.updateAverageHR(averHeart);

        // Null when there is no data, and the fragment receives it as is.
        ArrayList<Entry> chartData = generateChartData(static_hearts);
        mHeartRateFragment.updateChartData(chartData);

        // Every result, even an empty day, is logged to Firebase as a screen view with the summary
        // values and to Mixpanel as a HeartRateFragment event.
        Bundle bundle = new Bundle();
        bundle.putInt("highest_heart_rate", highestHeart);
        bundle.putString("highest_heart_rate_time", locate);
        bundle.putInt("lowest_heart_rate", lowestHeart);
        bundle.putInt(FirebaseAnalytics.Param.ITEM_NAME, averHeart);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "HeartRateView");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HeartRateFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        //Mixpanel
        try {
            JSONObject props = new JSONObject();
            props.put("Highest HeartRate", highestHeart);
            props.put("Highest HeartRateTime", locate);
            props.put("Low HeartRateTime", lowestHeart);
            props.put("Average HeartRateTime", averHeart);

            mMixpanel.track("HeartRateFragment", props);

        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
    }

    /**
     * Same display steps as S_updateHeartRateData but for BHHeartInfo and without analytics. It
     * serves query results as well as today's cached and observed data.
     */
    private void updateHeartRateData(BHHeartInfo heartInfo){
        int lowestHeart = 0;
        int highestHeart = 0;
        int averHeart = 0;

        String locate = null;
        int[] static_hearts = null;

        if (heartInfo != null){
            lowestHeart = heartInfo.lowestHeart;
            highestHeart = heartInfo.highestHeart;
            averHeart = heartInfo.averHeart;

            static_hearts = heartInfo.getStaticHearts();
            locate=HeartRateUtility.findValuesTimes(highestHeart, static_hearts);
        }

        mHeartRateFragment.updateHighestHR(highestHeart, locate);
        mHeartRateFragment.updateLowestHR(lowestHeart, null);
        mHeartRateFragment.updateAverageHR(averHeart);

        ArrayList<Entry> chartData = generateChartData(static_hearts);
        mHeartRateFragment.updateChartData(chartData);
    }

    private ArrayList<Entry> generateChartData(int[] static_hearts){
        if(static_hearts == null)
            return null;

        ArrayList<Entry> data = new ArrayList<>();
        for (int i = 0; i < static_hearts.length; i++) {
            // x is the sample index, which lines up with the chart's 0 to 144 axis, and y is the
            // stored value.
            data.add(new Entry(i, static_hearts[i]));
        }
        return data;
    }

    private ArrayList<Entry> generateDebugChartData() {
        ArrayList<Entry> data = new ArrayList<>();
        for (int i = 0; i < 144; i++) {
            int value = (int) (Math.random() * (120) + 60);
            data.add(new Entry(i, value));
        }
        return data;
    }
}
