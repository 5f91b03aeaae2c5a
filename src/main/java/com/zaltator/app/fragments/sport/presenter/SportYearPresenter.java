/*
 * Year variant of the interval presenter. It owns a SportYearQueryHandler whose results go through
 * the shared handleQueryResult, and in year mode it also queries the exercise statistics for the
 * selected year. It replaces onResult so that each list entry is treated as a month, and the
 * completion rate is built from day counts carried by those entries rather than from one count per
 * entry.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import com.zaltator.app.fragments.sport.models.SportShortModel;
import com.zaltator.app.fragments.sport.models.SportYearQueryHandler;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;

import java.util.ArrayList;
import java.util.Date;

public class SportYearPresenter extends SportIntervalPresenter {

    private SportYearQueryHandler mQueryHandler;

    public SportYearPresenter(Context context, ISportIntervalView view) {
        super(context, view);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Built after super.init, so mExerciseQueryHelper already exists for onDateChanged.
        mQueryHandler = new SportYearQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handleQueryResult(result);
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null){
            mQueryHandler.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null){
            mQueryHandler.onStop();
        }
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        final int mode = dateBar.getMode();
        // 年模式
        if (mode == 3) {
            // Only mode 3 reaches this point; both the handler and the statistics helper get the
            // same selected year Date.
            Date date = dateBar.getSelectedYear();
            mQueryHandler.query(date.toString(), date);
            mExerciseQueryHelper.queryStatisticByYear(date);
        }
    }

    /**
     * Totals and averages are computed as in the base class, but averages are per valid month. The
     * completion rate instead sums calorieAchievedDays over passedDays. For example, two valid
     * months with 20 of 31 and 5 of 10 days achieved give calcSportCompletionRate(25, 41), while
     * the step and calorie averages are divided by 2.
     */
    @Override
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

        // 每月的公里数列表
        float[] valueList = null;

        if (list != null) {

            int size = list.size();
            valueList = new float[size];
            int total_valid_days = 0; //记录一年的有效月数
            int total_passed_days = 0; //记录一年经过的天数

            // 总数
            int total_achieved_days = 0;

            for (int i = 0; i < size; i++) {
                SportShortModel item = list.get(i);

                // An invalid month gets a zero bar and adds nothing to the counts, so it does not
                // dilute the averages or the completion rate.
                if (!item.isValid()){
                    valueList[i] = 0;
                    continue;
                }
                // Month
                valueList[i] = item.distanceInKm;

                // 平均值的计算，去除未到达的月份
                total_valid_days ++;

                // 完成百分比的计算
                total_passed_days += item.passedDays;
                total_achieved_days += item.calorieAchievedDays;

                //记录
                totalSteps  += item.steps;
                totalCalories   += item.calories;
                totalDistance   += item.distanceInKm;
            }
            // The guard covers the case where no month is valid; passedDays is summed only over
            // valid months, so it can still be zero here if each of them reports zero.
            if (total_valid_days > 0){
                average_steps = totalSteps / total_valid_days;
                average_calory = totalCalories / total_valid_days;
                completeCR = BHCalculator.calcSportCompletionRate(total_achieved_days, total_passed_days);
                average_distance = totalDistance / total_valid_days;

            }
        }
        mIntervalView.updateSportTotal(totalDistance, totalSteps, totalCalories);
        mIntervalView.updateSportAverage(average_distance, average_steps, average_calory);
        mIntervalView.updateCompletionRate(completeCR);
        mIntervalView.updateSportGrading(completeCR);
        float stepCR = 0;
        // The flag chooses the step-rate variant in the same way the base onResult does, and the
        // reward level is the truncated result.
        if (S_Tools.is_S_OR_Z){
            stepCR = BHCalculator.calcStepCompletionRate(totalSteps);
        }else{
            stepCR = BHCalculator.S_calcStepCompletionRate(totalSteps);
        }
        int finalStepCR = (int) stepCR;
        mIntervalView.updateSportRewards(finalStepCR);
        // 柱状图
        mIntervalView.updateChartData(generateBarEntries(valueList));
    }
}
