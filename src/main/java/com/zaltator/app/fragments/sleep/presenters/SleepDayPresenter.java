/*
 * Drives the day sleep screen: onDateChanged asks a SleepDayQueryHandler for the selected day, and
 * its callback turns the SleepDayModel into a sleep period, four durations, a status bar chart and
 * a heart-rate chart on the ISleepDayView. S_Tools.is_S_OR_Z decides which fields are read: when
 * it is true, BHSleepInfo minutes are passed through unchanged; otherwise the SleepDetails
 * durations are divided by 60 first. Between onStart and onStop the presenter also observes
 * BHDataManager's today sleep info. Each matching change is posted to mHandler, so the view is
 * repainted from the cached value while today stays selected.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;
import android.os.Handler;

import com.zaltator.app.fragments.sleep.SleepStatusBarEntry;
import com.zaltator.app.fragments.sleep.models.SleepDayModel;
import com.zaltator.app.fragments.sleep.models.SleepDayQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepDayView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.datamodel.SleepDetails;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;

/**
 * Description: 睡眠日视图的表示逻辑
 */

public class SleepDayPresenter implements ISleepPresenter {
    private ISleepDayView mSleepDayView;
    private SleepDayQueryHandler mQueryHandler;
    /**
     * Set only by onDateChanged and read by UpdateTodaySleepRunnable when it runs, so a change
     * notification that lands after another day was picked does not overwrite that day's numbers.
     */
    private boolean          isToday;

    /**
     * Created in the constructor with the no-argument Handler, so posted runnables run on the
     * looper of the thread that built the presenter, and that thread must have a Looper.
     */
    private Handler mHandler;
    /**
     * Registered with BHDataManager in onStart and removed in onStop; it reacts only to the single
     * key path and change pair checked below.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object observed, String keyPath, String change) {
            if (keyPath.equals("SleepAction")
                    && change.equals("com.davergame.util.jkvo.kvo.did.change")) {
                // The view is not touched here; the update is posted to mHandler, and the runnable
                // decides at run time whether today is still shown.
                mHandler.post(new UpdateTodaySleepRunnable());

            }
        }
    };

    public SleepDayPresenter(Context context, ISleepDayView sleepDayView) {
        mSleepDayView = sleepDayView;
        mHandler = new Handler();
        // Runs after mHandler is assigned and creates the query handler whose callback routes
        // every result to handleQueryResult.
        init(context);
    }

    private void init(Context context) {
        mQueryHandler = new SleepDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult queryResult) {
                handleQueryResult(queryResult);
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null) {
            mQueryHandler.onStart();
        }
        // The observer is added before readTodaySleepInfo is requested, so a notification produced
        // by that read can already reach mObserver.
        BHDataManager.getInstance().addObserverForTodaySleepInfo(mObserver);
        BHDataManager.getInstance().readTodaySleepInfo();
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }
        BHDataManager.getInstance().removeObserverForTodaySleepInfo(mObserver);
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        isToday = dateBar.isTodaySelected();
        // For today with is_S_OR_Z set, the cached todaySleepInfo is painted at once and the query
        // still runs; when its result arrives, handleQueryResult repaints every field, heart rates
        // included. In every other case only the query is issued, keyed by the Date's toString.
        if (isToday && S_Tools.is_S_OR_Z) {
            updateSleepInfo(BHDataManager.getInstance().todaySleepInfo);
            Date date = dateBar.getSelectedDay();
            mQueryHandler.query(date.toString(), date);
        } else {
            Date date = dateBar.getSelectedDay();
            mQueryHandler.query(date.toString(), date);
        }
    }

    /**
     * A null QueryResult or a null payload is treated as an empty day: all durations and the
     * period become 0 and both charts receive null. A non-null payload is cast to SleepDayModel
     * without a type check.
     */
    private void handleQueryResult(QueryResult queryResult) {
        if (S_Tools.is_S_OR_Z) {
            BHSleepInfo sleepInfo = null;
            int[] heartRates = null;
            if (queryResult != null && queryResult.getResult() != null) {
                SleepDayModel model = (SleepDayModel) queryResult.getResult();
                sleepInfo = model.sleepInfo;
                heartRates = model.heartRateValues;
            }
            updateSleepInfo(sleepInfo);
            updateSleepHeartRates(heartRates);
        }
        else {
            SleepDetails sleepDetails = null;
            int[] heartRates = null;
            if (queryResult != null && queryResult.getResult() != null) {
                SleepDayModel model = (SleepDayModel) queryResult.getResult();
                 sleepDetails = model.sleepDetails;
                 heartRates = model.heartRateValues;
            }
            S_updateSleepInfo(sleepDetails);
            updateSleepHeartRates(heartRates);
        }
    }

    /**
     * Counterpart of updateSleepInfo for the branch where is_S_OR_Z is false; a null argument
     * blanks the view with zeros and a null status chart.
     */
    private void S_updateSleepInfo(SleepDetails sleepDetails){
        int totalSleep = 0;
        int deepSleep  = 0;
        int lightSleep = 0;
        int wakeSleep  = 0;

        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;

        ArrayList<Integer> sleepArray = null;
        // Each duration is divided by 60 with integer division, so the remainder is dropped: 450
        // becomes 7 and 59 becomes 0.
        if (sleepDetails != null) {
            // 睡眠时长
            totalSleep = sleepDetails.totalSleepMinutes / 60;
            deepSleep = sleepDetails.deepSleepMinutes / 60;
            lightSleep = sleepDetails.lightSleepMinutes / 60;
            wakeSleep = sleepDetails.wakeMinutes / 60;
            // 睡眠时段
            startHour = sleepDetails.startHour;
            startMinute = sleepDetails.startMinues;
            endHour = sleepDetails.endHour;
            endMinute = sleepDetails.endMinues;

            sleepArray = sleepDetails.getSleepStatusArray();
        }
        mSleepDayView.updateSleepPeriod(startHour, startMinute, endHour, endMinute);
        mSleepDayView.updateTotalSleep(totalSleep);
        mSleepDayView.updateDeepSleep(deepSleep);
        mSleepDayView.updateLightSleep(lightSleep);
        mSleepDayView.updateWakeSleep(wakeSleep);
        mSleepDayView.updateChartData(generateChartDataSet(sleepArray));
    }

    /**
     * Reached from handleQueryResult, onDateChanged and UpdateTodaySleepRunnable; BHSleepInfo
     * durations go to the view unchanged, and a null argument yields zeros and a null status
     * chart.
     */
    private void updateSleepInfo(BHSleepInfo sleepInfo) {
        int totalSleep = 0;
        int deepSleep  = 0;
        int lightSleep = 0;
        int wakeSleep  = 0;

        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;

        ArrayList<Integer> sleepArray = null;
        if (sleepInfo != null) {
            // 睡眠时长
            totalSleep = sleepInfo.totalSleepMinutes;
            deepSleep = sleepInfo.deepSleepMinutes;
            lightSleep = sleepInfo.lightSleepMinutes;
            wakeSleep = sleepInfo.wakeMinutes;
            // 睡眠时段
            startHour = sleepInfo.startHour;
            startMinute = sleepInfo.startMinute;
            endHour = sleepInfo.endHour;
            endMinute = sleepInfo.endMinute;

            sleepArray = sleepInfo.getSleepStatusArray();
        }
        mSleepDayView.updateSleepPeriod(startHour, startMinute, endHour, endMinute);
        mSleepDayView.updateTotalSleep(totalSleep);
        mSleepDayView.updateDeepSleep(deepSleep);
        mSleepDayView.updateLightSleep(lightSleep);
        mSleepDayView.updateWakeSleep(wakeSleep);
        mSleepDayView.updateChartData(generateChartDataSet(sleepArray));
    }

    private void updateSleepHeartRates(int[] heartRates) {
        mSleepDayView.updateHrChartData(generateHrEntries(heartRates));
    }

    /**
     * Returns null, not an empty list, for a null or empty status list. Worked example: statuses
     * [2, 2, 1, 1, 2] give run-start indices [0, 0, 2, 2, 4].
     */
    private ArrayList<BarEntry> generateChartDataSet(ArrayList<Integer> sleepArray) {
        ArrayList<BarEntry> entries = null;
        if (sleepArray != null && sleepArray.size() != 0) {
            entries = new ArrayList<>();

            int size = sleepArray.size();
            // Starting from 0 means a leading run of status 0 is already treated as one run
            // beginning at index 0.
            int prevSleepType = 0;
            int prevGroupIndex = 0;

            // each entry remembers the index where its run of equal status began
            for (int i = 0; i < size; i++) {
                int sleepType = sleepArray.get(i);
                if (prevSleepType != sleepType) {
                    prevSleepType = sleepType;
                    prevGroupIndex = i;
                }
                entries.add(SleepStatusBarEntry.create(i, sleepType, prevGroupIndex));
            }
        }
        return entries;
    }

    /**
     * A null array gives null and an empty array gives an empty list; each point's x value is its
     * position in the array.
     */
    private ArrayList<Entry> generateHrEntries(int[] heartRates) {
        if (heartRates == null) return null;
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < heartRates.length; i++) {
            entries.add(new Entry(i, heartRates[i]));
        }
        return entries;
    }

    /**
     * Builds a fixed 960-point status pattern with the same run-start rule as
     * generateChartDataSet: 0 below index 240 and from 720 on, 2 for 240–719, except 1 for 360–419
     * and 460–520.
     */
    private ArrayList<BarEntry> generateDebugChartEntries() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        int prevSleepType = 0;
        int prevGroupIndex = 0;

        for (int i = 0; i < 960; i++) {
            int sleepType = 0;
            if (i < 240) {
                sleepType = 0;
            } else if (i < 720) {
                sleepType = 2;
                if ((360 <= i && i < 420) || (460 <= i && i <= 520)) {
                    sleepType = 1;
                }
            }

            if (prevSleepType != sleepType) {
                prevSleepType = sleepType;
                prevGroupIndex = i;
            }
            entries.add(SleepStatusBarEntry.create(i, sleepType, prevGroupIndex));
        }
        return entries;
    }

    private ArrayList<Entry> generateDebugHrEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < 96; i++) {
            // Math.random is in [0, 1), so after the cast the values are whole numbers from 60 to
            // 179.
            int hr = (int) (60 + 120 * Math.random());
            entries.add(new Entry(i, hr));
        }
        return entries;
    }

    /**
     * Runs on mHandler's thread after an observed change; isToday and is_S_OR_Z are checked when
     * it runs, not when it was posted.
     */
    private class UpdateTodaySleepRunnable implements Runnable {

        @Override
        public void run() {
            if (isToday && S_Tools.is_S_OR_Z) {
                updateSleepInfo(BHDataManager.getInstance().todaySleepInfo);
            }
        }
    }
}
