package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;

/**
 * The night's sleep from the K6 watch, one row for the day it ends on. The durations are in
 * SECONDS despite their names (SleepDayPresenter divides them by 60); totalSleepMinutes is deep
 * plus light. The status array has one entry a minute from 20:00 of the day before (960 minutes,
 * to 12:00): 0 none, 1 deep, 2 light, 3 wake, as BHSleepInfo.
 */
public class SleepDetails extends LitePalSupport {

    public static final int START_HOUR = 20;
    public static final int MINUTES = 960;

    public static final int SLEEP_NONE = 0;
    public static final int SLEEP_DEEP = 1;
    public static final int SLEEP_LIGHT = 2;
    public static final int SLEEP_WAKE = 3;

    /** "yyyy-MM-dd" of the morning the sleep ends. */
    public String date;
    public int totalSleepMinutes;
    public int deepSleepMinutes;
    public int lightSleepMinutes;
    public int wakeMinutes;
    public int startHour;
    public int startMinues;
    public int endHour;
    public int endMinues;
    private int[] sleepStatus = new int[MINUTES];

    public String getDate() {
        return date;
    }

    public ArrayList<Integer> getSleepStatusArray() {
        ArrayList<Integer> list = new ArrayList<>(sleepStatus.length);
        for (int status : sleepStatus) {
            list.add(status);
        }
        return list;
    }

    /** Sets the status of one minute (index from 20:00 of the day before); out-of-range minutes are skipped. */
    public void setStatus(int minuteIndex, int status) {
        if (minuteIndex >= 0 && minuteIndex < MINUTES) {
            sleepStatus[minuteIndex] = status;
        }
    }

    /** Recomputes the durations (seconds) and the period from the status array. */
    public void updateTotals() {
        int deep = 0, light = 0, wake = 0, first = -1, last = -1;
        for (int i = 0; i < sleepStatus.length; i++) {
            int status = sleepStatus[i];
            if (status == SLEEP_NONE) {
                continue;
            }
            if (status == SLEEP_DEEP) {
                deep++;
            } else if (status == SLEEP_LIGHT) {
                light++;
            } else if (status == SLEEP_WAKE) {
                wake++;
            }
            if (first < 0) {
                first = i;
            }
            last = i;
        }
        deepSleepMinutes = deep * 60;
        lightSleepMinutes = light * 60;
        wakeMinutes = wake * 60;
        totalSleepMinutes = (deep + light) * 60;
        if (first < 0) {
            startHour = startMinues = endHour = endMinues = 0;
            return;
        }
        int start = (START_HOUR * 60 + first) % (24 * 60);
        int end = (START_HOUR * 60 + last + 1) % (24 * 60);
        startHour = start / 60;
        startMinues = start % 60;
        endHour = end / 60;
        endMinues = end % 60;
    }
}
