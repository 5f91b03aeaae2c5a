/*
 * Shared base for the week, month and year presenters. Each subclass builds its own query handler,
 * whose callback passes the result to handleQueryResult. That method casts the result to a list of
 * SportShortModel and hands it to onResult, which computes totals, per-valid-entry averages,
 * completion rate and reward level, and pushes them to the view with a per-entry distance bar
 * chart. Exercise statistics from mExerciseQueryHelper travel separately, straight to the view.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import com.zaltator.app.fragments.exercise.ExerciseQueryHelper;
import com.zaltator.app.fragments.sport.models.SportShortModel;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryResult;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

/**
 * 周、月、年公用的抽象类
 */
public abstract class SportIntervalPresenter implements ISportPresenter{

    ISportIntervalView mIntervalView;

    ExerciseQueryHelper mExerciseQueryHelper;

    /**
     * init is overridable and called here, so a subclass override runs before that subclass's
     * constructor body and must not rely on state set there.
     */
    SportIntervalPresenter(Context context, ISportIntervalView view) {
        this.mIntervalView = view;
        init(context);
    }

    protected void init(Context context) {
        mExerciseQueryHelper = new ExerciseQueryHelper(context);
        mExerciseQueryHelper.setStatisticResultListener(new ExerciseQueryHelper.OnStatisticResultListener() {
            @Override
            public void onStatisticResult(ExerciseQueryHelper.StatisticResult result) {
                mIntervalView.updateExerciseStatistics(result);
            }
        });
    }

    void handleQueryResult(QueryResult result) {
        ArrayList<SportShortModel> models = null;

        if (result != null && result.getResult() != null) {
            try {
                // An unchecked cast: a non-list result throws, is caught and leaves models null,
                // so onResult zeroes the view.
                models = (ArrayList<SportShortModel>) result.getResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        onResult(models);
    }

    /**
     * Invalid entries get a zero bar and are left out of every count. For example, three entries
     * with one invalid and the others at 4000 and 6000 steps give total 10000, two valid entries
     * and an average of 5000. An entry counts as achieved when its calorieCR is at least 1.0.
     */
    void onResult(ArrayList<SportShortModel> list) {
        // 总数
        float totalDistance = 0.0f;
        int totalSteps = 0;
        int totalCalories = 0;

        // 平均数
        float average_distance = 0.0f;
        int average_steps = 0;
        int average_calory = 0;

        // 完成百分比和奖励等级
        float completeCR = 0.0f;

        // 每天的公里数列表
        float[] valueList = null;

        if (list != null) {

            int size = list.size();
            valueList = new float[size];
            int total_valid_days = 0; //记录总的有效天数，一周的天数和一周的有效天数可能不同

            // 总数
            int total_achieved_days = 0;

            for (int i = 0; i < size; i++) {
                SportShortModel item = list.get(i);
                if (!item.isValid()){
                    valueList[i] = 0;
                    continue;
                }else{
                    total_valid_days ++;
                    totalSteps  += item.steps;
                    totalCalories   += item.calories;
                    totalDistance   += item.distanceInKm;
                    valueList[i] = item.distanceInKm;
                    if (item.calorieCR >= 1.0f){
                        total_achieved_days ++;//记录每天总的完成目标天数
                    }
                }
            }
            // This guard avoids dividing by zero when every entry is invalid; the integer averages
            // truncate.
            if (total_valid_days > 0){
                average_steps = totalSteps / total_valid_days;
                average_calory = totalCalories / total_valid_days;
                completeCR = BHCalculator.calcSportCompletionRate(total_achieved_days, total_valid_days);
                average_distance = totalDistance / total_valid_days;
            }
        }

        mIntervalView.updateSportTotal(totalDistance, totalSteps, totalCalories);

        mIntervalView.updateSportAverage(average_distance, average_steps, average_calory);
        mIntervalView.updateCompletionRate(completeCR);
        mIntervalView.updateSportGrading(completeCR);
        float stepCR = 0;
        // The flag picks between the two calculator variants for the step rate.
        if (S_Tools.is_S_OR_Z){
            stepCR = BHCalculator.calcStepCompletionRate(totalSteps);
        }else{
            stepCR = BHCalculator.S_calcStepCompletionRate(totalSteps);
        }
        // The cast truncates toward zero, so 2.7 becomes reward level 2.
        int finalStepCR = (int) stepCR;
        mIntervalView.updateSportRewards(finalStepCR);

        // 柱状图
        mIntervalView.updateChartData(generateBarEntries(valueList));
    }

    //根据数值产生柱形
    ArrayList<BarEntry> generateBarEntries(float[] values)
    {
        // A null array, which is the case when the list was null, gives a null chart list.
        if (values == null){
            return null;
        }

        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            float val = values[i];

            entries.add(new BarEntry(i, val));
        }

        return entries;
    }

    /**
     * The base hook returns null; SportWeekPresenter overrides it with random values.
     */
    protected ArrayList<BarEntry> generateDebugBarEntries(){
        return null;
    }
}
