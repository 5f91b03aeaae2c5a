/*
 * Data for SleepSportCell: an optional icon, sleep hours and minutes as ints, and the unit strings
 * shown beside them. The constructor selects that cell's layout as the view type.
 */
package com.zaltator.app.cells;

import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class SleepSportCellModel extends UITableViewCellModel {

    public Drawable sportIcon;
    public int sleepHour;
    public String sleepHourUnitText;
    public int sleepMinute;
    public String sleepMinuteUnitText;
    public SleepSportCellModel() {
        this.viewType = SleepSportCell.VIEW_TYPE;
    }
}
