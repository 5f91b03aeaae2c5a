/*
 * Feeds the day view of the sport screen. When today is selected and S_Tools.is_S_OR_Z is set, it
 * reads BHDataManager's cached today values directly; otherwise it asks a SportDayQueryHandler for
 * the selected date and routes the asynchronous result through handleQueryResult. Both paths end
 * in the same fragment update calls: totals, hourly step chart and exercise list. Between onStart
 * and onStop it also observes BHDataManager for today's step and exercise changes, and reposts
 * those updates through mHandler. onDateChanged must run before a result reaches the non-flag
 * branch, because that branch reads the stored dateBar.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;

import com.zaltator.app.fragments.sport.models.SportDayQueryHandler;
import com.zaltator.app.fragments.sport.views.SportDayFragment;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportHourSteps;
import com.zaltator.protocol.s.datamodel.SportStructToday;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Date;

public class SportDayPresenter implements ISportPresenter{

    private SportDayFragment mSportDayFragment;
    private SportDayQueryHandler mQueryHandler;
    private Handler mHandler;
    /**
     * Set by onDateChanged and read by the observer runnables, so live updates apply only while
     * today is the selected day.
     */
    private boolean isToday;
    /**
     * The last bar passed to onDateChanged; S_updateSportSteps dereferences it, so it must be set
     * before a non-flag query result arrives.
     */
    private DateBar dateBar;

    public SportDayPresenter(SportDayFragment fragment){
        this.mSportDayFragment = fragment;
        // Bound to the looper of the thread that builds the presenter, so posted observer updates
        // run on that thread.
        mHandler = new Handler();
        init(mSportDayFragment.getContext());
    }

    private void init(Context context){

        // Every query result, for either platform branch, is forwarded to handleQueryResult.
        mQueryHandler = new SportDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handleQueryResult(result);
                Logger.d(" #### 进入5555");
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null){
            mQueryHandler.onStart();
        }
        // Observers are registered before the two reads below, so mObserver can receive any change
        // notification those reads produce.
        BHDataManager.getInstance().addTodayStepsObserver(mObserver);
        BHDataManager.getInstance().addObserverForTodayExerciseInfo(mObserver);
        BHDataManager.getInstance().readTodayStepsInfo();
        BHDataManager.getInstance().readTodayExerciseInfo();
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null){
            mQueryHandler.onStop();
        }
        // Removes the same mObserver instance that onStart added, so no callbacks reach this
        // presenter after stopping.
        BHDataManager.getInstance().removeTodayStepsObserver(mObserver);
        BHDataManager.getInstance().removeObserverForTodayExerciseInfo(mObserver);
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        isToday = dateBar.isTodaySelected();
        this.dateBar = dateBar;
        // The today-on-flag path skips the query and pushes BHDataManager's cached today values
        // through the same three updates that handleQueryResult uses.
        if(isToday && S_Tools.is_S_OR_Z){//S/Z用的今天有单独的接口
            updateSportTotal(BHDataManager.getInstance().todayTotalInfo);
            updateSportSteps(BHDataManager.getInstance().todayStepsInfo);
            updateExercise(BHDataManager.getInstance().todayExerciseInfo);
        }else{
            Date date = dateBar.getSelectedDay();
            // Both the date's toString and the Date itself are passed; the answer arrives later
            // through the callback built in init.
            mQueryHandler.query(date.toString(), date);
            Logger.d(" #### 进入1");
        }
    }

    /**
     * A null info leaves every value at zero, so the fragment is cleared rather than left showing
     * the previous day.
     */
    private void updateSportTotal(BHTotalSportInfo sportInfo){

        int steps = 0;
        int calory = 0;
        float completeCR = 0.0f;

        float distance = 0.0f;

        if (sportInfo != null){
            steps = sportInfo.todaySteps;
            calory = sportInfo.todayCalories;
            distance = sportInfo.getDistanceInKm();
            // The completion rate is derived from calories alone, through the non-S calculator
            // variant.
            completeCR = BHCalculator.calcCalorieCompletionRate(calory);
        }

        mSportDayFragment.updateCalorieCR(completeCR);
        mSportDayFragment.updateSportTotal(distance, steps, calory);
    }

    /**
     * A null info, or a null hour array (generateBarEntries returns null for it), both send null
     * to the chart.
     */
    private void updateSportSteps(BHStepsInfo stepsInfo){
        if (stepsInfo == null) {
            mSportDayFragment.updateChartData(null);
        } else {
            mSportDayFragment.updateChartData(generateBarEntries(stepsInfo.getHourStepsArray()));
        }
    }

    private void updateExercise(BHExerciseInfo exerciseInfo){
        mSportDayFragment.updateExercise(exerciseInfo);
    }
    /**
     * Expects an ArrayList of three items, in a different order per branch: flag set gives steps,
     * total, exercise; flag clear gives total, hour steps, day structures. A bad cast or short
     * list is caught, so items read before the failure are kept and later ones stay null. For
     * example, a two-item list in the flag branch sets steps and total, then get(2) throws and
     * exercise stays null. All three updates still run, so the view is always refreshed.
     */
    private void handleQueryResult(QueryResult result){

        BHStepsInfo stepsInfo = null;
        BHExerciseInfo exerciseInfo = null;
        BHTotalSportInfo totalSportInfo = null;

        SportHourSteps sportHourSteps = null;
        SportStructToday sportStructToday = null;
        SportTotal sportTotal = null;
        if(S_Tools.is_S_OR_Z){
            if (result != null && result.getResult() != null) {
                try {
                    ArrayList arrayList = (ArrayList) result.getResult();
                    stepsInfo = (BHStepsInfo) arrayList.get(0);
                    totalSportInfo = (BHTotalSportInfo) arrayList.get(1);

                    exerciseInfo = (BHExerciseInfo) arrayList.get(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateSportTotal(totalSportInfo);
            updateSportSteps(stepsInfo);
            updateExercise(exerciseInfo);
        }else{
            if (result != null && result.getResult() != null) {
                try {
                    ArrayList arrayList = (ArrayList) result.getResult();
                    sportTotal = (SportTotal) arrayList.get(0);
                    sportHourSteps = (SportHourSteps) arrayList.get(1);
                    sportStructToday = (SportStructToday) arrayList.get(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            S_updateSportTotal(sportTotal);
            S_updateSportSteps(sportHourSteps);
            S_updateExercise(sportStructToday);
        }
    }
    /**
     * Passes the structure list, or null when no day data came back.
     */
    private void S_updateExercise(SportStructToday exerciseInfo) {
        if(exerciseInfo != null) {
            mSportDayFragment.S_updateExercise(exerciseInfo.getStructList());
        }else{
            mSportDayFragment.S_updateExercise(null);
        }

    }

    private void S_updateSportSteps(SportHourSteps hourSteps) {
        // The chart is filled only when hour data exists and S_DataManager's isFirstSportDetails
        // is true for dateBar's now-date, formatted as yyyy-MM-dd; in every other case the chart
        // gets null.
        String date = getDateStr(dateBar.getNowDate());
        if((null != hourSteps) && S_DataManager.getInstance().isFirstSportDetails(date)){
            mSportDayFragment.updateChartData(generateBarEntries(hourSteps.getHourStepsArray()));
        }else{
            mSportDayFragment.updateChartData(null);
        }
    }
    private String getDateStr(Date date){
        return DateFormat.format("yyyy-MM-dd", date).toString();
    }

    private void S_updateSportTotal(SportTotal total){
        int steps = 0;
        int calory = 0;
        float completeCR = 0.0f;
        float distance = 0.0f;
        if (total != null){
            steps = total.getWalkSteps();
            // Both raw values are scaled down by 1000. Calories use integer division, so 2500
            // becomes 2; distance uses float division, so 3200 becomes 3.2, matching the
            // getDistanceInKm value passed in the other branch.
            calory = total.getCalories()/1000;
            distance = total.getDistance() / 1000f;
            // This branch uses the S_ calculator variant for the calorie completion rate.
            completeCR = BHCalculator.S_calcCalorieCompletionRate(calory);
        }
        mSportDayFragment.updateCalorieCR(completeCR);
        mSportDayFragment.updateSportTotal(distance, steps, calory);
       }

    //产生每个小时的柱形
    private ArrayList<BarEntry> generateBarEntries(int[] values)
    {
        // A null array gives a null list, which updateChartData receives as-is.
        if (values == null){
            return null;
        }
        ArrayList<BarEntry> entries = new ArrayList<>();

        // One bar per array index, with x set to the index and y to the value; for example [0,
        // 120, 30] gives (0,0), (1,120), (2,30).
        for (int i = 0; i < values.length; i++) {
            float val = values[i];

            entries.add(new BarEntry(i, val));
        }

        return entries;
    }


    /**
     * The condition is checked again at run time, because the selected date may change between
     * posting and running.
     */
    private class UpdateTodayStepsRunnable implements Runnable{

        @Override
        public void run() {
            if (isToday && S_Tools.is_S_OR_Z) {
                updateSportSteps(BHDataManager.getInstance().todayStepsInfo);
            }
        }
    }

    private class UpdateTodayExerciseRunnable implements Runnable{

        @Override
        public void run() {
            if (isToday && S_Tools.is_S_OR_Z){
                updateExercise(BHDataManager.getInstance().todayExerciseInfo);
            }
        }
    }

    /**
     * Only the did-change event is handled, and only for the two keys below; the work is posted to
     * mHandler rather than run on the notifying thread.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver(){

        @Override
        public void observeValue(Object obj, String key, String event) {
            if (event.equals("com.davergame.util.jkvo.kvo.did.change")){
                if (key.equals("BHDataManager:todayStepsInfo")){
                    mHandler.post(new UpdateTodayStepsRunnable());
                }else if (key.equals("ExerciseInfo")){
                    mHandler.post(new UpdateTodayExerciseRunnable());
                }
            }
        }
    };
}
