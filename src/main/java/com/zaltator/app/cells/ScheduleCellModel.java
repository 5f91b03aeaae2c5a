/*
 * Holds what a ScheduleCell shows: a date, a label and an enabled flag, and its constructor
 * selects ScheduleCell's layout as the view type. The time text uses the pattern held in
 * BHAlarmsFragment.timeFormat, not this model's timeFormat field, while the date text uses
 * dateFormat.
 */
package com.zaltator.app.cells;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.fragments.alarms.BHAlarmsFragment;

import java.util.Date;

public class ScheduleCellModel extends UITableViewCellModel {
    public Date scheduleDate;

    public byte ringSet = 33;
    public CharSequence scheduleContent;
    public CharSequence timeFormat;
    public CharSequence dateFormat = "yyyy-MM-dd";

    public boolean scheduleEnabled;

    public ScheduleCellModel() {
        this.viewType = ScheduleCell.VIEW_TYPE;
    }

    public CharSequence getTimeText() {
        if (scheduleDate != null) {
            return DateFormat.format(BHAlarmsFragment.timeFormat, scheduleDate);
        }
        // Without a date, the time reads "00:00", but getDateText returns null, which
        // ScheduleCell's setter ignores, so the old date text stays.
        return "00:00";
    }

    public CharSequence getDateText() {
        return scheduleDate != null ? DateFormat.format(dateFormat, scheduleDate) : null;
    }

    public boolean isScheduleEnable() {
        return scheduleEnabled;
    }

    public void setScheduleEnable(boolean enable) {
        scheduleEnabled = enable;
    }
}
