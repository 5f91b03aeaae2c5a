/*
 * Counts recorded exercises per mode over a week, a month or a year and passes the tallies to a
 * listener. Each public query starts its own thread. queryInterval turns the span into one date
 * string per day, reads those days' records from the store chosen by S_Tools.is_S_OR_Z, and
 * tallies them into a StatisticResult. A year query adds up one monthly result per month. The
 * listener gets the result, or null when no exercise was found, on that background thread, so UI
 * code must switch to the main thread itself.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExerciseQueryHelper
{
    private Context mContext;
    private OnStatisticResultListener mStatisticResultListener;

    /**
     * Holds the total number of exercises and a count per mode code. The map is seeded with zero
     * for every code of the active key set, so counting and add() can read those codes without a
     * missing-entry check.
     */
    public static class StatisticResult {
        /**
         * Mode codes tallied when S_Tools.is_S_OR_Z is true; ExerciseUtility.exerciseName turns
         * them into row titles.
         */
        private static final Integer[] keys = { 0x77, 0x07, 0x80, 0x81, 0x82, 0x85, 0x88, 0x09 };

        /**
         * Mode codes tallied when S_Tools.is_S_OR_Z is false, titled through
         * ExerciseUtility.S_exerciseName.
         */
        private static final Integer[] S_keys = {0x0A, 0x0B, 0x0F, 0x02, 0x0E, 0x10, 0x05, 0x07};

        private static final Integer[] weltbild_keys = { 0x77, 0x07, 0x80, 0x81, 0x82, 0x85, 0x88, 0x09, 0x0B };// equals to keys+11

        /**
         * Counts every exercise item in the span, including items whose mode is not a map key, so
         * it can exceed the sum of the map values.
         */
        public int totalExerciseCount;
        public Map<Integer,Integer> statisticRecords;

        public StatisticResult() {
            this.totalExerciseCount = 0;
            // The reversed comparator makes the map iterate keys from highest to lowest, e.g. 0x88
            // before 0x77 before 0x07.
            this.statisticRecords = new TreeMap<Integer, Integer>(new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return b.compareTo(a);
                }
            });
            //some exercise value must be insert
            if (S_Tools.is_S_OR_Z) {
                for (Integer key : keys) {
                    statisticRecords.put(key, 0);
                }
            }
            else{
                for (Integer key : S_keys) {
                    statisticRecords.put(key, 0);
                }
            }
        }

        /**
         * Adds other into this, key by key. Both results must be built under the same
         * S_Tools.is_S_OR_Z value, because get() on a key missing from other returns null and
         * unboxing it throws.
         */
        public void add(StatisticResult other) {
            this.totalExerciseCount += other.totalExerciseCount;

            if (S_Tools.is_S_OR_Z) {
                for (Integer key : keys) {
                    this.statisticRecords.put(key, this.statisticRecords.get(key) + other.statisticRecords.get(key));
                }
            }
            else {
                for (Integer key : S_keys) {
                    this.statisticRecords.put(key, this.statisticRecords.get(key) + other.statisticRecords.get(key));
                }
            }
        }

        /**
         * Returns the entries ordered by count, highest first. Collections.sort is stable, so
         * equal counts keep the map's descending key order: with 0x77 and 0x07 both at 3, 0x77
         * comes first.
         */
        public List<Map.Entry<Integer,Integer>> sortedEntries() {
            List<Map.Entry<Integer, Integer>> entries
                    = new ArrayList<Map.Entry<Integer, Integer>>(statisticRecords.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> a, Map.Entry<Integer, Integer> b) {
                    return b.getValue().compareTo(a.getValue());
                }
            });
            return entries;
        }
    }
    public interface OnStatisticResultListener {
        void onStatisticResult(StatisticResult result);
    }

    public ExerciseQueryHelper(Context context) {
        this.mContext = context;
    }

    public void setStatisticResultListener(OnStatisticResultListener statisticResult) {
        this.mStatisticResultListener = statisticResult;
    }

    /**
     * Queries the seven days starting at date2.getStartDate(). synchronized covers only starting
     * the thread, so overlapping calls run at the same time and their results can reach the
     * listener in any order.
     */
    public synchronized void queryStatisticByWeekend(final Date2 date2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatisticResult result = queryInterval(date2.getStartDate(), 7);
                notifyStatisticResult(result);
            }
        }).start();
    }

    /**
     * Queries the whole calendar month that contains month, whichever day of it is given.
     */
    public synchronized void queryStatisticByMonth(final Date month) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatisticResult result = queryEachMonth(month);
                notifyStatisticResult(result);
            }
        }).start();
    }

    /**
     * Adds up the months of currentYear's year, starting from January. Months without data come
     * back as null and are skipped, and a year with no exercise at all is reported as null, not as
     * an empty result.
     */
    public synchronized void queryStatisticByYear(final Date currentYear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar c = Calendar.getInstance();
                int todayYear = c.get(Calendar.YEAR);
                int todayMonth = c.get(Calendar.MONTH);
                c.setTime(currentYear);
                int year = c.get(Calendar.YEAR);
                // In the current year, only months up to today's month are queried, e.g. in March
                // three months. Other years query all twelve.
                int totalMonths = year == todayYear ? todayMonth+1 : 12;
                // first day, so that switching months never rolls over into the next one
                c.set(Calendar.DAY_OF_MONTH, 1);
                StatisticResult result = new StatisticResult();
                for (int i=0; i<totalMonths; ++i) {
                    c.set(Calendar.MONTH, i);
                    StatisticResult r = queryEachMonth(c.getTime());
                    if (r != null) result.add(r);
                }
                if (result.totalExerciseCount == 0) {
                    result = null;
                }
                notifyStatisticResult(result);
            }
        }).start();
    }

    private void notifyStatisticResult(StatisticResult result) {
        if (this.mStatisticResultListener != null) {
            this.mStatisticResultListener.onStatisticResult(result);
        }
    }

    /**
     * Moves any date to the first day of its month and reads that month's day count, then queries
     * that interval. A date in February 2024, for example, gives the 1st and 29 days.
     */
    private StatisticResult queryEachMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        //must be 1
        c.set(Calendar.DAY_OF_MONTH, 1);

        Date firstDate = c.getTime();
        //max date amount, the amount of days in a month
        int maxDate = c.getActualMaximum(Calendar.DATE);

        return queryInterval(firstDate, maxDate);
    }

    /**
     * Builds one date string per day, reads the records for those days and tallies them. Returns
     * null when the store gives no list or the span holds no exercise item, so a caller never
     * receives a result whose total is zero.
     */
    private StatisticResult queryInterval(Date firstDate, int amount) {
        // Calendar day steps in the device time zone. Seven steps from the start date give the
        // seven day strings of a week.
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstDate);
        final ArrayList<String> dateStrArray = new ArrayList<>();
        for (int i=0; i<amount; ++i) {
            long msValue = cal.getTimeInMillis();
            String dateStr = BHSQLiteOpenHelper.formatDateStr(msValue);
            dateStrArray.add(dateStr);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (S_Tools.is_S_OR_Z) {
            ArrayList<byte[]> list = BHSQLiteOpenHelper.getInstance(mContext).querySportInfo("SportExercise", dateStrArray);
            if (list == null) return null;
            StatisticResult result = new StatisticResult();
            for (byte[] buf : list) {
                if (buf != null) {
                    BHExerciseInfo info =  new BHExerciseInfo();
                    info.parseWithData(buf);
                    // Counts exerciseLength items, and the loop below reads that many entries of
                    // exerciseItems.
                    result.totalExerciseCount += info.exerciseLength;
                    for (int i=0; i<info.exerciseLength; ++i) {
                        //Map must contain key value specified
                        BHExerciseItem item = info.exerciseItems[i];
                        int key = item.exerciseMode;
                        // Modes not seeded in the map are skipped here but remain in the total, so
                        // percentages built from this result can add up to less than 100.
                        if (result.statisticRecords.containsKey(item.exerciseMode)) {
                            int value = result.statisticRecords.get(key);
                            result.statisticRecords.put(key, ++value);
                        }
                    }
                }
            }
            return result.totalExerciseCount == 0 ? null:result;
        }
        else{
            // Returns one list of sport records per requested day string, for a month span as well
            // as a week.
            List<List<SportStruct>> dataList= S_DataManager.getInstance().queryWeekSportStruct(dateStrArray);
            if (dataList == null) {
                return null;
            }
            StatisticResult result = new StatisticResult();
            for (List<SportStruct> list : dataList) {
                if (list != null){
                    result.totalExerciseCount += list.size();

                    for (int i=0;i<list.size();i++){
                        int type = list.get(i).getSport_type();
                        if (result.statisticRecords.containsKey(type)) {
                            int value = result.statisticRecords.get(type);
                            result.statisticRecords.put(type, ++value);
                        }
                    }
                }
            }
            return result.totalExerciseCount == 0 ? null:result;
        }

    }
}
