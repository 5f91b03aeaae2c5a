package com.zaltator.app.fragments.sleep.models;

/**
 * 描述：睡眠界面 周 | 月 | 年 每个图表条目的数据
 */
public class SleepShortModel {

    public int totalSleepMinutes;
    public int totalDeepMinutes;

    /**
     * Only the year query sets passedDays (days of the month up to today). Other rows keep 1.
     */
    public int passedDays = 1;

    //数据有效性
    private boolean mValid;

    /**
     * false marks a slot that can have no data yet. true with zero values marks a past day or
     * month that has no record.
     */
    public SleepShortModel(boolean valid) {
        mValid = valid;
    }

    public boolean isValid() {
        return mValid;
    }
}
