package com.zaltator.app.fragments.heartrate;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels the day heart-rate chart: 144 ten-minute slots from 00:00, a label at each whole hour
 * (slot 6 is "1", slot 144 is "24"). Other positions stay blank.
 */
public class HeartXAxisFormatter extends ValueFormatter {

    private static final int SLOTS_PER_HOUR = 6;
    private static final int SLOTS = 144;

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int slot = Math.round(value);
        if (slot < 0 || slot > SLOTS || slot % SLOTS_PER_HOUR != 0) {
            return "";
        }
        return StringUtils.format("%d", slot / SLOTS_PER_HOUR);
    }
}
