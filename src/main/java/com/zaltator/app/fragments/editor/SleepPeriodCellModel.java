package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Sleep period row: whole start and end hours (the end may be past midnight, e.g. 22 to 7),
 * shown as "22:00~07:00".
 */
public class SleepPeriodCellModel extends UITableViewCellModel {

    public int startHour;
    public int endHour;

    public SleepPeriodCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    public void updateDetailText() {
        detailText = String.format("%02d:00~%02d:00", startHour, endHour);
    }
}
