package com.zaltator.protocol.manager;

import com.zaltator.protocol.core.BHCommands;

/**
 * The alarm-set byte of a clock: bit 7 (BHCommands.MASK_ALARM_ACTIVITED) is the on switch, the low
 * seven bits are the repeat days.
 */
public class BHAlarmSet {

    private BHAlarmSet() {
    }

    public static boolean isAlarmEnabled(byte alarmSet) {
        return BHCommands.isAlarmChecked(alarmSet);
    }

    /**
     * alarmSet with the switch bit set or cleared; the day bits are kept.
     */
    public static byte setAlarmEnabled(byte alarmSet, boolean enabled) {
        if (enabled) {
            return (byte) (alarmSet | BHCommands.MASK_ALARM_ACTIVITED);
        }
        return (byte) (alarmSet & ~BHCommands.MASK_ALARM_ACTIVITED);
    }
}
