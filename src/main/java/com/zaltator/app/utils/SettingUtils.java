package com.zaltator.app.utils;

import android.content.Context;

/**
 * Reminder intervals of 30, 60, 120 and 180 minutes, shown in hours ("0.5", "1", "2", "3"; the
 * pickers append the hour unit). A value is either the minutes themselves or, as the watch family
 * stores it, the index 0 to 3 into that list.
 */
public class SettingUtils {

    private static final int[] INTERVAL_MINUTES = {30, 60, 120, 180};

    public static String[] getVibrationTypeOptions(Context context, int[] values) {
        String[] options = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            options[i] = intervalName(values[i]);
        }
        return options;
    }

    public static CharSequence parseVibrationTypeName(Context context, int value) {
        return intervalName(value);
    }

    private static String intervalName(int value) {
        int minutes = value >= 0 && value < INTERVAL_MINUTES.length ? INTERVAL_MINUTES[value] : value;
        if (minutes % 60 == 0) {
            return Integer.toString(minutes / 60);
        }
        return Float.toString(minutes / 60f);
    }
}
