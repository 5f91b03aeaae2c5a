/*
 * Plain data for a totals row: progress, calories, steps, distance and their unit strings, all
 * public and set directly. The constructor uses the tableviewcell_sport_total layout id as the
 * view type.
 */
package com.zaltator.app.cells;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.boAt.wearables.R;

public class TotalSportCellModel extends UITableViewCellModel {
    public float progress;
    public int calorieNum;
    public float distance;
    public int stepsNum;
    public float distanceNum;
    public String distanceUnit;
    public String stepUnit;
    public String calorieUnit;
    public TotalSportCellModel() {
        this.viewType = R.layout.tableviewcell_sport_total;
    }

}
