/*
 * Builds seven daily chart entries for a week given as a Date2 range. The start date is the
 * anchor, and the end date is only checked for null. Day keys from the start up to the current
 * moment are looked up either as stored "SportTotal" blobs or through S_DataManager. Each result
 * is mapped to a SportShortModel, and the list is padded with invalid entries to seven. For
 * example, with a start at Monday midnight and the current time Wednesday afternoon, there are
 * three keys and four padding entries.
 */
package com.zaltator.app.fragments.sport.models;

import android.content.Context;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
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
 * 描述：运动界面数据 - 周 的数据库查询
 */
public class SportWeekQueryHandler extends QueryHandlerBase<Date2> {

    public SportWeekQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    public synchronized void query(String key, Date2 date) {
        super.query(key, date);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new WeekQueryTask(mContext, mTaskCallback);
    }

    private static class WeekQueryTask extends QueryTaskBase {

        WeekQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            // A null or non-Date2 parameter returns null.
            if (!(param.getParam() instanceof Date2)) {
                return null;
            }
            Date2 dt2 = (Date2) param.getParam();
            Date startDate = dt2.getStartDate();
            Date endDate = dt2.getEndDate();

            ArrayList<SportShortModel> mDataList = null;
            // mDataList is still null here, so a missing start or end date returns null.
            if (startDate == null || endDate == null)
                return mDataList;

            ArrayList<String> dateStrList = new ArrayList<>();
            // The count is always seven, whatever span the end date would give.
            final int dayCount = 7;
            // Calendar.add is used, as in the month query, so daylight-saving changes are
            // adjusted for.
            Calendar cal = Calendar.getInstance();
            long startTime = startDate.getTime();
            long curTime = System.currentTimeMillis();
            SportShortModel chartData;
            for (int i = 0; i < dayCount; i++) {
                // Each pass resets the calendar to the start and adds i days. The start's time of
                // day is kept, since nothing clears it here.
                cal.setTimeInMillis(startTime);
                cal.add(Calendar.DAY_OF_MONTH, i);
                long t = cal.getTimeInMillis();
                // Once one day is after now, every later day is too, so the loop stops.
                if (t > curTime) {
                    break;
                }
                dateStrList.add(BHSQLiteOpenHelper.formatDateStr(t));
            }

            if (S_Tools.is_S_OR_Z){
                ArrayList<byte[]> weekList = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", dateStrList);
                // If the store returns null, the week result is null, not a padded list.
                if (weekList == null)
                    return null;

                mDataList = new ArrayList<>();
                // One parser object is reused; its fields are read right after each parseWithBytes
                // call.
                BHTotalSportInfo info = new BHTotalSportInfo();
                for (byte[] data : weekList) {
                    chartData = new SportShortModel(true);
                    // A day with no stored row stays valid with zero values, unlike the padding
                    // for future days.
                    if (data == null) {
                        mDataList.add(chartData);
                        continue;
                    }
                    info.parseWithBytes(data);
                    chartData.steps = info.todaySteps;
                    chartData.calories = info.todayCalories;
                    chartData.distanceInKm = info.getDistanceInKm();
                    chartData.calorieCR = BHCalculator.calcCalorieCompletionRate(info.todayCalories);
                    mDataList.add(chartData);
                }
                // This fills the list up to seven; with five returned entries, two invalid ones
                // are added.
                int leaveSize = dayCount - mDataList.size();
                for (int i = 0; i < leaveSize; i++) {
                    mDataList.add(new SportShortModel(false));
                }
                return mDataList;
            }else {
                List<SportTotal> weekList = S_DataManager.getInstance().queryWeekSportTotal(dateStrList);
                if (weekList == null)
                    return null;

                mDataList = new ArrayList<>();
                for (SportTotal data : weekList) {
                    chartData = new SportShortModel(true);
                    if (data == null) {
                        mDataList.add(chartData);
                        continue;
                    }
                    chartData.steps = data.getWalkSteps();
                    // Integer division drops the remainder, so 2500 becomes 2; distance uses float
                    // division.
                    chartData.calories = data.getCalories()/1000;
                    chartData.distanceInKm = data.getDistance()/1000f;
                    // The completion rate uses the already divided calorie value.
                    chartData.calorieCR = BHCalculator.S_calcCalorieCompletionRate(data.getCalories()/1000);
                    mDataList.add(chartData);
                }
                int leaveSize = dayCount - mDataList.size();
                for (int i = 0; i < leaveSize; i++) {
                    mDataList.add(new SportShortModel(false));
                }
                return mDataList;
            }
        }
    }


}
