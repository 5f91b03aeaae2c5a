package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

/**
 * Stride row, the stride counterpart of LengthCellModel. strideMetric (cm) is the stored value;
 * foot and inch are derived from it when imperial mode is on, and converted back on
 * getStrideMetric once the editor has changed them.
 */
public class StrideCellModel extends UITableViewCellModel {

    public int strideMetric;
    public int strideFoot;
    public int strideInch;
    public String metricUnit;
    public String footUnit;
    public String inchUnit;
    public boolean isImperial;

    public StrideCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }

    /**
     * In imperial mode foot and inch set by the editor reach strideMetric here; while they still
     * are the ones derived from strideMetric, it is kept as it is (whole inches lose centimetres).
     */
    public int getStrideMetric() {
        if (isImperial) {
            int[] footAndInch = ImperialUtils.centimeter_to_FootAndInch(strideMetric);
            if (footAndInch[0] != strideFoot || footAndInch[1] != strideInch) {
                strideMetric = ImperialUtils.foot_inch_to_centimeter(strideFoot, strideInch);
            }
        }
        return strideMetric;
    }

    public void setStrideMetric(int strideMetric) {
        this.strideMetric = strideMetric;
        if (isImperial) {
            int[] footAndInch = ImperialUtils.centimeter_to_FootAndInch(strideMetric);
            strideFoot = footAndInch[0];
            strideInch = footAndInch[1];
        }
        updateValueText();
    }

    public void updateValueText() {
        if (isImperial) {
            detailText = String.format("%d%s%d%s", strideFoot, footUnit, strideInch, inchUnit);
        } else {
            detailText = String.format("%d%s", strideMetric, metricUnit);
        }
    }

    /**
     * Call after changing isImperial: switching to imperial splits strideMetric into foot and
     * inch; either way the text is refreshed.
     */
    public void onImperialChanged() {
        if (isImperial) {
            int[] footAndInch = ImperialUtils.centimeter_to_FootAndInch(strideMetric);
            strideFoot = footAndInch[0];
            strideInch = footAndInch[1];
        }
        updateValueText();
    }
}
