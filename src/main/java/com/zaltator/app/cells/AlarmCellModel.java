package com.zaltator.app.cells;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.manager.BHAlarmSet;

import java.util.Date;

/**
 * An alarm row of the older AlarmsFragment: time of day, label, the packed alarmSet byte (repeat
 * days and the enabled bit) and the ring setting.
 */
public class AlarmCellModel extends UITableViewCellModel {

    public Date time;
    public CharSequence alarmLabel;
    public byte alarmSet;
    public byte ringSet = 33;

    public AlarmCellModel() {
        this.viewType = AlarmCell.VIEW_TYPE;
    }

    public boolean isAlarmEnabled() {
        return BHAlarmSet.isAlarmEnabled(alarmSet);
    }

    public void setAlarmEnabled(boolean enabled) {
        alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, enabled);
    }
}
