/*
 * Holds a weight as both a metric and an imperial integer, and shows the one matching the current
 * mode as the row's detail text. The field for the active mode is the source of truth. Each getter
 * for the inactive unit recomputes that unit from the active one through ImperialUtils. Switching
 * into imperial converts the metric value to pounds, while switching back to metric does no
 * conversion.
 */
package com.zaltator.app.fragments.settings.personal;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

public class WeightCellModel extends UITableViewCellModel {
    public String metricUnit;
    public String imperialUnit;
    private int mWeightMetric;
    private int mWeightImperial;

    public WeightCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 3;
    }

    private boolean isImperial;

    public boolean isImperial() {
        return isImperial;
    }

    public void setImperial(boolean imperial) {
        // Only an actual change converts, so repeated setImperial(true) calls keep a pound value
        // already set through setWeightImperial.
        if (isImperial != imperial){
            isImperial = imperial;
            onImperialChanged();
        }
    }

    public void onImperialChanged(){
        if (isImperial){
            mWeightImperial = ImperialUtils.kg_to_lb(mWeightMetric);
        }
        updateValueText();
    }

    public int getWeightMetric() {
        if (isImperial) {
            mWeightMetric = ImperialUtils.lb_to_kg(mWeightImperial);
        }
        return mWeightMetric;
    }

    public void setWeightMetric(int weightMetric) {
        this.mWeightMetric = weightMetric;
    }

    public int getWeightImperial() {
        // In metric mode the pound value is derived from kilograms on every call and stored in
        // mWeightImperial.
        if (!isImperial){
            mWeightImperial = ImperialUtils.kg_to_lb(mWeightMetric);
        }
        return mWeightImperial;
    }

    public void setWeightImperial(int weightImperial) {
        this.mWeightImperial = weightImperial;
    }

    public void updateValueText(){
        if (isImperial){
            // For example, 150 with the imperial unit "lb" gives "150lb"; a null unit string
            // renders as "null".
            detailText = String.format("%d%s", mWeightImperial, imperialUnit);
        } else {
            detailText = String.format("%d%s", mWeightMetric, metricUnit);
        }
    }
}
