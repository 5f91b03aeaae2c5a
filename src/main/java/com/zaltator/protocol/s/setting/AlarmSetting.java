package com.zaltator.protocol.s.setting;

import org.litepal.crud.LitePalSupport;

/**
 * One of the K6 watch's alarm slots (S_DataManager keeps five rows). A removed slot is not shown
 * and not sent.
 */
public class AlarmSetting extends LitePalSupport {

    public int id;
    /** [0]: the repeat byte the alarm editor builds (BHAlarmSet). */
    public byte[] week_repeat = new byte[1];
    public int hour;
    public int min;
    /** 1 on, 0 off. */
    public int switchState;
    /** 1 when the slot holds no alarm. */
    public int removed;

    public boolean isRemoved() {
        return removed != 0;
    }
}
