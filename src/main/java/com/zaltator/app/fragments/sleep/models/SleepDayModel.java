package com.zaltator.app.fragments.sleep.models;

import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.s.datamodel.SleepDetails;

/**
 * 描述：睡眠日界面的查询结果。sleepInfo is filled on the band branch (S_Tools.is_S_OR_Z), sleepDetails
 * on the watch branch; heartRateValues holds the night's heart rates in quarter-hour slots from
 * 20:00 of the day before (96 slots), 0 where there is no sample.
 */
public class SleepDayModel {

    public BHSleepInfo sleepInfo;

    public SleepDetails sleepDetails;

    public int[] heartRateValues;
}
