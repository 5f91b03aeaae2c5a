/*
 * Runs a month's sleep query in the background task that QueryHandlerBase creates. It lists date
 * strings from the first of the month up to now, reads them through SleepRecords, and pads the
 * result to the month's length. For example, on the 10th of a 30-day month it gives 10 valid rows
 * followed by 20 invalid ones.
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
 * 描述：睡眠界面数据 - 月 的数据库查询
 */
public class SleepMonthQueryHandler extends QueryHandlerBase<Date> {

    public SleepMonthQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new MonthQueryTask(mContext, mTaskCallback);
    }

    /**
     * Returns one SleepShortModel per day of the month. Days up to today are valid, and later days
     * are invalid padding.
     */
    private static class MonthQueryTask extends QueryTaskBase {

        MonthQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            if (!(param.getParam() instanceof Date)) {
                return null;
            }

            Date mDate = (Date) param.getParam();
            int dayCountOfMonth = CalendarUtils.getDaysOfMonth(mDate);

            Calendar cad = Calendar.getInstance();
            cad.setTime(mDate);
            cad.set(Calendar.DAY_OF_MONTH, 1);
            // At midnight, the cursor makes today's date count as soon as the day begins.
            CalendarUtils.clearTimeField(cad);
            long curTime = System.currentTimeMillis();

            ArrayList<String> dateStrList = new ArrayList<>();
            for (int i = 0; i < dayCountOfMonth; i++) {
                long t = cad.getTimeInMillis();
                // For a month that lies wholly ahead, the list stays empty and padding yields only
                // invalid rows.
                if (t > curTime) {
                    break;
                }
                dateStrList.add(BHSQLiteOpenHelper.formatDateStr(t));
                cad.add(Calendar.DATE, 1);
            }

            ArrayList<SleepShortModel> dataList = SleepRecords.queryDays(getContext(), dateStrList);
            // Null only when the band's table read fails; the caller then receives no list at all.
            if (dataList == null)
                return null;
            // SleepRecords returns one row per date string, so this is the number of days not yet
            // reached.
            int leaveSize = dayCountOfMonth - dataList.size();
            for (int i = 0; i < leaveSize; i++) {
                dataList.add(new SleepShortModel(false));
            }
            return dataList;
        }
    }
}
