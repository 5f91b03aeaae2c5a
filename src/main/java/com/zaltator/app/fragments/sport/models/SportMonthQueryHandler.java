/*
 * Builds one chart entry per calendar day of the month that contains the given Date. Day keys run
 * from the 1st up to the current moment and are then looked up either as stored "SportTotal" blobs
 * or as S_DataManager totals. Each result is mapped to a SportShortModel, and the list is padded
 * with invalid entries up to the month's length. For example, a 31-day month queried on its 10th
 * day gives 10 keys, 10 valid entries and 21 invalid padding entries.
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
 * 描述：运动界面数据 - 月 的数据库查询
 */
public class SportMonthQueryHandler extends QueryHandlerBase<Date> {

    public SportMonthQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new MonthQueryTAsk(mContext, mTaskCallback);
    }

    private static class MonthQueryTAsk extends QueryTaskBase {

        MonthQueryTAsk(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            if (!(param.getParam() instanceof Date)) {
                return null;
            }

            Date mDate = (Date) param.getParam();
            // The month's length bounds the loop below and sets the final length of the list.
            int dayCountOfMonth = CalendarUtils.getDaysOfMonth(mDate);

            Calendar cad = Calendar.getInstance();
            cad.setTime(mDate);
            // Starting at midnight of the 1st means today's midnight is never later than now, so
            // today is included.
            cad.set(Calendar.DAY_OF_MONTH, 1);
            CalendarUtils.clearTimeField(cad);
            // The current time is read once so that every day is compared against the same
            // instant.
            long curTime = System.currentTimeMillis();

            ArrayList<String> dateStrList = new ArrayList<>();
            long t;
            for (int i = 0; i < dayCountOfMonth; i++) {
                t = cad.getTimeInMillis();
                // Days after now are left out; for a month wholly in the future the key list stays
                // empty.
                if (t > curTime) {
                    break;
                }
                dateStrList.add(BHSQLiteOpenHelper.formatDateStr(t));
                // Calendar.add steps one calendar day at a time, so a daylight-saving change does
                // not shift later days off midnight.
                cad.add(Calendar.DATE, 1);
            }

            if (S_Tools.is_S_OR_Z){
                ArrayList<byte[]> monthList = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", dateStrList);
                // If the store returns null, the whole month result is null, not a padded list.
                if (monthList == null)
                    return null;

                ArrayList<SportShortModel> mDataList = new ArrayList<>();
                // One parser object is reused for every day, and its fields are read right after
                // each parseWithBytes call.
                BHTotalSportInfo info = new BHTotalSportInfo();
                for (byte[] data : monthList) {
                    SportShortModel chartData = new SportShortModel(true);
                    // A day with no stored row still counts as valid, with zero values, unlike the
                    // padding for future days.
                    if (data == null) {
                        mDataList.add(chartData);
                        continue;
                    }
                    // The entry is added before its fields are set; the list holds the same
                    // object, so the later assignments still show.
                    mDataList.add(chartData);
                    info.parseWithBytes(data);
                    chartData.steps = info.todaySteps;
                    chartData.calories = info.todayCalories;
                    chartData.distanceInKm = info.getDistanceInKm();
                    chartData.calorieCR = BHCalculator.calcCalorieCompletionRate(info.todayCalories);
                }
                // For example, a 30-day month with 12 returned entries gets 18 invalid fillers. If
                // more entries than days come back, the value is negative and nothing is added.
                int leaveSize = dayCountOfMonth - mDataList.size();
                for (int i = 0; i < leaveSize; i++) {
                    mDataList.add(new SportShortModel(false));
                }
                return mDataList;
            }else {
                // The month's day keys go through queryWeekSportTotal.
                List<SportTotal> monthSportTotal = S_DataManager.getInstance().queryWeekSportTotal(dateStrList);
                if (monthSportTotal == null)
                    return null;
                ArrayList<SportShortModel> mDataList = new ArrayList<>();
                for (SportTotal data : monthSportTotal) {
                    SportShortModel chartData = new SportShortModel(true);
                    if (data == null) {
                        mDataList.add(chartData);
                        continue;
                    }
                    mDataList.add(chartData);
                    chartData.steps = data.getWalkSteps();
                    // Integer division drops the remainder, so 2500 becomes 2, while distance uses
                    // float division, so 1500 becomes 1.5.
                    chartData.calories = data.getCalories()/1000;
                    chartData.distanceInKm = data.getDistance()/1000f;
                    // The completion rate is computed from the already divided calorie value.
                    chartData.calorieCR = BHCalculator.S_calcCalorieCompletionRate(data.getCalories()/1000);
                }
                int leaveSize = dayCountOfMonth - mDataList.size();
                for (int i = 0; i < leaveSize; i++) {
                    mDataList.add(new SportShortModel(false));
                }
                return mDataList;
            }
        }


    }

}
