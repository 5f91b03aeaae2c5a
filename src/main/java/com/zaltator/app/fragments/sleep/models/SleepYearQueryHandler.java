/*
 * Runs the year's sleep query from January 1 of the given date's year. Each of the 12 months
 * becomes either an invalid row, when the month begins after now, or a single valid row. That row
 * sums the sleep and deep-sleep minutes of the month's days up to now and sets passedDays to the
 * number of those days, so a caller can work out daily averages. Per-day reads go through
 * SleepRecords, as in the week and month queries.
 */
package com.zaltator.app.fragments.sleep.models;

import android.content.Context;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述：睡眠界面数据 - 年 的数据库查询
 */
public class SleepYearQueryHandler extends QueryHandlerBase<Date> {

    public SleepYearQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new YearQueryTask(mContext, mTaskCallback);
    }

    /**
     * Returns 12 entries, one per month, each holding the sums of that month's days up to now.
     * Months that have not begun yet are invalid.
     */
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

            Calendar cad = Calendar.getInstance();
            cad.setTime(mDate);
            //1 月 1 日
            cad.set(Calendar.DAY_OF_MONTH, 1);
            cad.set(Calendar.MONTH, Calendar.JANUARY);
            // With day 1 and January set, the cursor is midnight of January 1 of the date's year.
            CalendarUtils.clearTimeField(cad);
            long curTime = System.currentTimeMillis();

            int monthCount = 12;
            ArrayList<SleepShortModel> mDataList = new ArrayList<>();
            for (int i = 0; i < monthCount; i++) {
                // A month whose first day is still ahead has no data yet, in any year.
                if (cad.getTimeInMillis() > curTime) {
                    mDataList.add(new SleepShortModel(false));
                } else {
                    mDataList.add(queryEachMonthData(cad.getTime()));
                }
                // Adding a month to the 1st lands on the 1st of the next month, since every month
                // has one.
                cad.add(Calendar.MONTH, 1);
            }
            return mDataList;
        }

        /**
         * 查询单月的睡眠数据
         */
        private SleepShortModel queryEachMonthData(Date mDate) {
            // Read again for each month, so the month in progress counts its days through today.
            long curTime = System.currentTimeMillis();
            int dayCountOfMonth = CalendarUtils.getDaysOfMonth(mDate);

            Calendar cad = Calendar.getInstance();
            cad.setTime(mDate);
            // doQuery already passes the 1st at midnight; resetting keeps the helper correct for
            // any date it is given.
            cad.set(Calendar.DAY_OF_MONTH, 1);
            CalendarUtils.clearTimeField(cad);

            ArrayList<String> dateStrList = new ArrayList<>();
            int daysPassed = 0;
            for (int i = 0; i < dayCountOfMonth; i++) {
                long t = cad.getTimeInMillis();
                // Example: on the 10th of the current month, the loop stops at the 11th, so
                // daysPassed is 10 and ten dates are read; earlier months count all their days.
                if (t > curTime) {
                    break;
                }
                daysPassed++;
                dateStrList.add(BHSQLiteOpenHelper.formatDateStr(t));
                cad.add(Calendar.DATE, 1);
            }

            SleepShortModel chartData = new SleepShortModel(true);
            chartData.passedDays = daysPassed;

            ArrayList<SleepShortModel> dayList = SleepRecords.queryDays(getContext(), dateStrList);
            // A failed read keeps the month valid with zero totals but with passedDays set,
            // whereas the week and month queries return null in that case.
            if (dayList == null) {
                return chartData;
            }
            for (SleepShortModel day : dayList) {
                // Days without a record add zero, so the totals cover only recorded nights while
                // passedDays counts every elapsed day.
                chartData.totalSleepMinutes += day.totalSleepMinutes;
                chartData.totalDeepMinutes += day.totalDeepMinutes;
            }
            return chartData;
        }
    }
}
