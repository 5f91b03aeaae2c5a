/*
 * Builds twelve monthly summaries, January to December, for the year of the given Date. Months
 * whose first day is after the current moment become invalid entries. Each other month goes
 * through queryEachMonthData, which collects day keys up to now, sums the daily totals from the
 * store or from S_DataManager, and counts days whose calorie completion rate reaches 1. For
 * example, queried in March, January to March are summed and the nine later months are invalid.
 */
package com.zaltator.app.fragments.sport.models;

import android.content.Context;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 描述：运动界面数据 - 年 的数据库查询
 */
public class SportYearQueryHandler extends QueryHandlerBase<Date> {

    public SportYearQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new YearQueryTask(mContext, mTaskCallback);
    }

    private static class YearQueryTask extends QueryTaskBase {

        YearQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            if (!(param.getParam() instanceof Date)) {
                return null;
            }

            Date mDate = (Date) param.getParam();
            //今天的月份
            int curMonthOfYear = CalendarUtils.getDateField(new Date(), Calendar.MONTH);

            Calendar cad = Calendar.getInstance();
            cad.setTime(mDate);
            //当月第一天
            cad.set(Calendar.DAY_OF_MONTH, 1);
            //1 月
            cad.set(Calendar.MONTH, Calendar.JANUARY);

            int monthCount = 12;
            ArrayList<SportShortModel> mDataList = new ArrayList<>();

            for (int i = 0; i < monthCount; i++) {
                // The continue skips cad.add, but every later month is also in the future, so each
                // remaining slot becomes invalid.
                if (cad.getTimeInMillis() > System.currentTimeMillis()) {
                    mDataList.add(new SportShortModel(false));
                    continue;
                }

                // queryEachMonthData always returns a valid model, even when the store gives
                // nothing back.
                mDataList.add(queryEachMonthData(cad.getTime()));
                cad.add(Calendar.MONTH, 1);
            }
            return mDataList;
        }

        /**
         * 查询单月的运动数据
         */
        private SportShortModel queryEachMonthData(Date mDate) {
            long curTime = System.currentTimeMillis();
            // The month's length becomes totalDays and bounds the day loop.
            int dayCountOfMonth = CalendarUtils.getDaysOfMonth(mDate);

            Calendar cad = Calendar.getInstance();
            cad.setTime(mDate);
            cad.set(Calendar.DAY_OF_MONTH, 1);
            // Starting at midnight of the 1st lets today pass the check below.
            CalendarUtils.clearTimeField(cad);

            ArrayList<String> dateStrList = new ArrayList<>();
            // daysPassed counts the days up to and including today. For example, it is 10 on the
            // 10th of a 30-day month and 30 for a full past month.
            int daysPassed = 0;
            long t;
            for (int i = 0; i < dayCountOfMonth; i++) {
                t = cad.getTimeInMillis();
                if (t > curTime) {
                    break;
                }
                daysPassed++;
                dateStrList.add(BHSQLiteOpenHelper.formatDateStr(t));
                cad.add(Calendar.DATE, 1);
            }

            // The day counts are filled in before the lookup, so they survive an empty or null
            // store result.
            SportShortModel chartData = new SportShortModel(true);
            chartData.totalDays = dayCountOfMonth;
            chartData.passedDays = daysPassed;

            if (S_Tools.is_S_OR_Z){
                ArrayList<byte[]> monthList = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", dateStrList);
                // If the store returns null, the model stays valid, with zero totals but with its
                // day counts set.
                if (monthList == null) {
                    return chartData;
                }


                // One parser object is reused; its fields are read right after each parseWithBytes
                // call.
                BHTotalSportInfo info = new BHTotalSportInfo();
                for (byte[] data : monthList) {
                    // An empty day adds nothing and is not counted as achieved.
                    if (data == null) {
                        continue;
                    }
                    info.parseWithBytes(data);
                    chartData.distanceInKm += info.getDistanceInKm();
                    chartData.steps += info.todaySteps;
                    chartData.calories += info.todayCalories;
                    float cr = BHCalculator.calcCalorieCompletionRate(info.todayCalories);
                    // A rate of at least 1 counts the day as achieved.
                    if (cr >= 1f) {
                        chartData.calorieAchievedDays++;
                    }
                }
                return chartData;
            }else {
                List<SportTotal> monthList = S_DataManager.getInstance().queryWeekSportTotal(dateStrList);
                if (monthList == null) {
                    return chartData;
                }

                for (SportTotal data : monthList) {
                    // As in the other branch, missing days are skipped.
                    if (data == null) {
                        continue;
                    }
                    chartData.distanceInKm += (data.getDistance())/1000f;
                    chartData.steps += data.getWalkSteps();
                    // Each day is integer-divided before summing, so remainders are lost per day:
                    // two days of 1500 add up to 2, not 3.
                    chartData.calories += (data.getCalories())/1000;
                    // The achieved-day check uses the same per-day divided calorie value.
                    float cr = BHCalculator.S_calcCalorieCompletionRate(data.getCalories()/1000);
                    if (cr >= 1f) {
                        chartData.calorieAchievedDays++;
                    }
                }
                return chartData;
            }
        }

    }
}
