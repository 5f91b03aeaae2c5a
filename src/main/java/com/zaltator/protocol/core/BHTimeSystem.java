package com.zaltator.protocol.core;

import java.util.Locale;

/**
 * Formats band times (hour and minute fields) for display in 24-hour form.
 */
public class BHTimeSystem {

    private static BHTimeSystem ourInstance;

    public static BHTimeSystem getInstance() {
        if (ourInstance == null)
            ourInstance = new BHTimeSystem();
        return ourInstance;
    }

    private BHTimeSystem() {
    }

    /**
     * e.g. (7, 5) gives "07:05".
     */
    public String format24HourTimeStr(int hour, int minute) {
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    /**
     * The start and end times joined, e.g. (8, 0, 9, 30) gives "08:00-09:30".
     */
    public String formatDurationTime(int startHour, int startMinute, int endHour, int endMinute) {
        return format24HourTimeStr(startHour, startMinute) + "-" + format24HourTimeStr(endHour, endMinute);
    }
}
