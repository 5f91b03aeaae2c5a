package com.zaltator.app.fragments.sleep.models;

import android.content.Context;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.zaltator.protocol.s.datamodel.SleepDetails;

import java.util.Calendar;
import java.util.Date;

/**
 * 描述：睡眠界面 - 日界面数据的数据库查询
 */
public class SleepDayQueryHandler extends QueryHandlerBase<Date> {

    public SleepDayQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext, mTaskCallback);
    }

    /**
     * Gives a SleepDayModel for the night that ends on the given day, or null for a wrong
     * parameter. A day with no record still gives a model, with null sleep data.
     */
    private static class DayQueryTask extends QueryTaskBase {

        /**
         * The night's heart-rate chart starts at 20:00 of the day before, in quarter hours.
         */
        private static final int HR_SLOT_MINUTES = 15;
        private static final int HR_SLOT_COUNT = 96;
        private static final int HR_START_MINUTE = BHSleepInfo.SLEEP_START_HOUR * 60;

        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(QueryParam param) {
            if (!(param.getParam() instanceof Date)) {
                return null;
            }

            Date date = (Date) param.getParam();
            String dateStr = BHSQLiteOpenHelper.formatDateStr(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            String prevDateStr = BHSQLiteOpenHelper.formatDateStr(cal.getTime());

            SleepDayModel model = new SleepDayModel();
            if (S_Tools.is_S_OR_Z) {
                BHSQLiteOpenHelper helper = BHSQLiteOpenHelper.getInstance(getContext());
                byte[] sleepBytes = helper.readSportInfo(dateStr, "SportSleep");
                if (sleepBytes != null) {
                    BHSleepInfo sleepInfo = new BHSleepInfo();
                    sleepInfo.parseWithBytes(sleepBytes);
                    model.sleepInfo = sleepInfo;
                }
                model.heartRateValues = nightHeartRates(
                        readHearts(helper.readSportInfo(prevDateStr, "SportHeart")),
                        readHearts(helper.readSportInfo(dateStr, "SportHeart")));
            } else {
                SleepDetails sleepDetails = S_DataManager.getInstance().getSleepDetails(dateStr);
                model.sleepDetails = sleepDetails;
                model.heartRateValues = nightHeartRates(
                        staticHearts(S_DataManager.getInstance().getHeartDeatils(prevDateStr)),
                        staticHearts(S_DataManager.getInstance().getHeartDeatils(dateStr)));
            }
            return model;
        }

        private static int[] readHearts(byte[] bytes) {
            if (bytes == null) {
                return null;
            }
            BHHeartInfo heartInfo = new BHHeartInfo();
            heartInfo.parseWithBytes(bytes);
            return heartInfo.getStaticHearts();
        }

        private static int[] staticHearts(HeartDeatils details) {
            return details == null ? null : details.getStaticHearts();
        }

        /**
         * Slot q covers the quarter hour starting q * 15 minutes after 20:00 of the previous day;
         * its value is the average of the non-zero day samples falling in it. Null when neither
         * day has samples.
         */
        private static int[] nightHeartRates(int[] prevDay, int[] day) {
            if (prevDay == null && day == null) {
                return null;
            }
            int[] values = new int[HR_SLOT_COUNT];
            for (int q = 0; q < HR_SLOT_COUNT; q++) {
                int minute = HR_START_MINUTE + q * HR_SLOT_MINUTES;
                int[] samples = prevDay;
                if (minute >= 24 * 60) {
                    minute -= 24 * 60;
                    samples = day;
                }
                values[q] = averageOf(samples, minute, minute + HR_SLOT_MINUTES);
            }
            return values;
        }

        /**
         * Average of the non-zero samples covering [fromMinute, toMinute) of a day whose samples
         * are spread evenly over 24 hours (144 ten-minute samples for the band).
         */
        private static int averageOf(int[] samples, int fromMinute, int toMinute) {
            if (samples == null || samples.length == 0) {
                return 0;
            }
            int first = fromMinute * samples.length / (24 * 60);
            int last = ((toMinute - 1) * samples.length) / (24 * 60);
            int sum = 0;
            int count = 0;
            for (int i = first; i <= last && i < samples.length; i++) {
                if (samples[i] > 0) {
                    sum += samples[i];
                    count++;
                }
            }
            return count == 0 ? 0 : Math.round(sum / (float) count);
        }
    }
}
