package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Goal row: goalType 0 steps, 1 calories, 2 distance. The detail text is the goal value followed
 * by its unit; a distance goal shows imperialUnit instead of goalUnit in imperial mode (the value
 * itself is kept as picked).
 */
public class GoalCellModel extends UITableViewCellModel {

    public static final int GOAL_TYPE_STEPS = 0;
    public static final int GOAL_TYPE_CALORIE = 1;
    public static final int GOAL_TYPE_DISTANCE = 2;

    public int goalType;
    public int goalValue;
    public String goalUnit;
    public String imperialUnit;
    public boolean isImperial;
    public byte goalRingSet;

    public GoalCellModel(int goalType) {
        this.goalType = goalType;
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    public void setGoalValue(int goalValue) {
        this.goalValue = goalValue;
        updateValueText();
    }

    public void updateValueText() {
        String unit = isImperial && imperialUnit != null ? imperialUnit : goalUnit;
        detailText = String.format("%d%s", goalValue, unit == null ? "" : unit);
    }

    public void onImperialChanged() {
        updateValueText();
    }
}
