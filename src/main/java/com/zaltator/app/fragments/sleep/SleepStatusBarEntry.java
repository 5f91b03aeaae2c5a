package com.zaltator.app.fragments.sleep;

import android.content.Context;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.data.BHSleepInfo;
import com.boAt.wearables.R;
import com.github.mikephil.charting.data.BarEntry;

/**
 * One minute of the sleep-stage chart. x is the minute counted from 20:00, the bar height shows
 * the stage (wake highest, deep lowest, none empty), and groupStartIndex is the minute where the
 * run of this stage began, which the marker shows.
 */
public class SleepStatusBarEntry extends BarEntry {

    private final int mSleepType;
    private final int mGroupStartIndex;

    private SleepStatusBarEntry(float x, float y, int sleepType, int groupStartIndex) {
        super(x, y);
        mSleepType = sleepType;
        mGroupStartIndex = groupStartIndex;
    }

    public static SleepStatusBarEntry create(int x, int sleepType, int groupStartIndex) {
        return new SleepStatusBarEntry(x, heightForType(sleepType), sleepType, groupStartIndex);
    }

    private static float heightForType(int sleepType) {
        switch (sleepType) {
            case BHSleepInfo.SLEEP_DEEP:
                return 8f;
            case BHSleepInfo.SLEEP_LIGHT:
                return 14f;
            case BHSleepInfo.SLEEP_WAKE:
                return 20f;
            default:
                return 0f;
        }
    }

    public int getSleepType() {
        return mSleepType;
    }

    public int getGroupStartIndex() {
        return mGroupStartIndex;
    }

    /**
     * Stage name and the time its run began, e.g. "Deep sleep 23:40".
     */
    public String getMarkerLabel(Context context) {
        int stageRes;
        switch (mSleepType) {
            case BHSleepInfo.SLEEP_DEEP:
                stageRes = R.string.sleep_deep;
                break;
            case BHSleepInfo.SLEEP_LIGHT:
                stageRes = R.string.sleep_light;
                break;
            case BHSleepInfo.SLEEP_WAKE:
                stageRes = R.string.sleep_wake;
                break;
            default:
                return "";
        }
        int minutes = BHSleepInfo.SLEEP_START_HOUR * 60 + mGroupStartIndex;
        String time = BHTimeSystem.getInstance().format24HourTimeStr((minutes / 60) % 24, minutes % 60);
        return context.getString(stageRes) + " " + time;
    }
}
