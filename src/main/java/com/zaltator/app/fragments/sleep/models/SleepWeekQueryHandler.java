/*
 * Runs the week's sleep query: from the Date2's start date it walks up to 7 days, stopping at the
 * first day that begins after now. It reads those days through SleepRecords and pads the rest with
 * invalid rows. The span is fixed at seven days; the end date is only required to be present.
 */
package com.zaltator.app.fragments.sleep.models;

import android.content.Context;

import com.zaltator.app.fragments.chart.Date2;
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
 * 描述：睡眠界面数据 - 周 的数据库查询
 */
public class SleepWeekQueryHandler extends QueryHandlerBase<Date2> {

    public SleepWeekQueryHandler(Context context, QueryCallback callback) {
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

    /**
     * Returns 7 SleepShortModels, one a day from the week's start; days after today are invalid
     * padding.
     */
    private static class WeekQueryTask extends QueryTaskBase {

        WeekQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            if (!(param.getParam() instanceof Date2)) {
                return null;
            }
            Date2 dt2 = (Date2) param.getParam();
            Date startDate = dt2.getStartDate();
            // Both ends must be set, but only the start date drives the walk below.
            if (startDate == null || dt2.getEndDate() == null)
                return null;

            final int dayCount = 7;
            Calendar cad = Calendar.getInstance();
            cad.setTime(startDate);
            // Starting at midnight lets today be listed as soon as it begins.
            CalendarUtils.clearTimeField(cad);
            long curTime = System.currentTimeMillis();

            ArrayList<String> dateStrList = new ArrayList<>();
            for (int i = 0; i < dayCount; i++) {
                long t = cad.getTimeInMillis();
                // Example: a week starting Monday, queried on Wednesday afternoon, lists Monday to
                // Wednesday and stops at Thursday, giving 3 valid rows and 4 invalid ones.
                if (t > curTime) {
                    break;
                }
                dateStrList.add(BHSQLiteOpenHelper.formatDateStr(t));
                cad.add(Calendar.DATE, 1);
            }

            ArrayList<SleepShortModel> dataList = SleepRecords.queryDays(getContext(), dateStrList);
            // Null only when the band's table could not be read.
            if (dataList == null)
                return null;
            // One row per date string comes back, so this fills the days after today.
            int leaveSize = dayCount - dataList.size();
            for (int i = 0; i < leaveSize; i++) {
                dataList.add(new SleepShortModel(false));
            }
            return dataList;
        }
    }
}
