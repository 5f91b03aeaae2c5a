package com.zaltator.app.fragments.sleep;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels the sleep heart-rate chart: 96 quarter-hour slots counted from 20:00, as the SleepHours /
 * SleepMinutes formatters count. Slot 6 is 21:30, slot 16 is 00:00. Positions outside 0..96 stay
 * blank.
 */
public class SleepXAxisFormatter extends ValueFormatter {

    private static final int SLEEP_START_HOUR = 20;
    private static final int SLOTS = 24 * 4;

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // Adding 0.5 before the cast turns a label position near slot n into n.
        int slot = (int) (value + 0.5f);
        if (slot < 0 || slot > SLOTS) {
            return "";
        }
        int minutes = SLEEP_START_HOUR * 60 + slot * 15;
        int hour = (minutes / 60) % 24;
        int minute = minutes % 60;
        return StringUtils.format("%02d:%02d", hour, minute);
    }
}
