package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Heart-rate alarm row (upper or lower limit). The detail text is the limit with its unit, or
 * disableText while the alarm is off. Only a model with hasRingSet offers a vibration setting.
 */
public class HrAlarmCellModel extends UITableViewCellModel {

    public boolean enabled;
    public int heartRate;
    public String heartUnit;
    public String disableText;
    public boolean isLower;
    public boolean hasRingSet;
    public byte ringSet;

    public HrAlarmCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateValueText();
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
        updateValueText();
    }

    public void updateValueText() {
        if (enabled) {
            detailText = String.format("%d%s", heartRate, heartUnit == null ? "" : heartUnit);
        } else {
            detailText = disableText;
        }
    }
}
