package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Blood pressure reference row: the low (diastolic) and high (systolic) values with their unit,
 * shown as "low~high unit".
 */
public class BloodCellModel extends UITableViewCellModel {

    public int bloodMinValue;
    public int bloodMaxValue;
    public String bloodUnit;

    public BloodCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    public void setBooldScope(int minValue, int maxValue) {
        this.bloodMinValue = minValue;
        this.bloodMaxValue = maxValue;
        updateValueText();
    }

    public void updateValueText() {
        detailText = String.format("%d~%d%s", bloodMinValue, bloodMaxValue, bloodUnit == null ? "" : bloodUnit);
    }
}
