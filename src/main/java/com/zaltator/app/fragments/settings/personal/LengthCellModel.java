/*
 * Holds one length value for a settings row (height, walking stride or running stride) in either
 * centimetres or feet and inches, and renders it as the row's detail text. setImperial is the
 * switch: flipping into imperial splits the stored centimetres into foot and inch fields, and each
 * flip refreshes the text. While imperial, the foot and inch fields are the live value and
 * getLengthMetric rebuilds centimetres from them; while metric, mLengthMetric is used as it
 * stands. The unit strings must be set before updateValueText, or they render as "null".
 */
package com.zaltator.app.fragments.settings.personal;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.ImperialUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LengthCellModel extends UITableViewCellModel {

    public static final int LengthTypeHeight = 0;
    public static final int LengthTypeWalkStride = 1;
    public static final int LengthTypeRunStride = 2;

    /**
     * Marks ints expected to hold one of the LengthType constants. It has no members and is
     * dropped after compilation, so nothing enforces the range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LengthType {
    }

    public int lengthType;

    private boolean isImperial;

    public boolean isImperial() {
        return isImperial;
    }

    public void setImperial(boolean imperial) {
        // Only an actual change triggers conversion, so calling setImperial(true) twice does not
        // overwrite foot and inch values that were already edited.
        if (isImperial != imperial) {
            isImperial = imperial;
            onImperialChanged();
        }
    }

    public int  mLengthMetric;//里面存储的都是公制单位，在获取或设置时进行转换。
    public int mLengthFoot;
    public int mLengthInch;

    private String mFootUnit;
    private String mInchUnit;

    private String mMetricUnit;//度量单位，根据身高、步长等不同类型而不同

    /**
     * Sets the row presentation used by the other value cell models in this package:
     * VIEW_TYPE_VALUE1 with accessory type 3.
     */
    public LengthCellModel(@LengthType int lengthType){
        this.lengthType = lengthType;
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 3;
    }

    public void updateValueText(){
        if (isImperial){
            // For example, 5 feet and 7 inches with units "ft" and "in" gives "5ft7in"; no space
            // is inserted between a number and its unit.
            detailText = String.format("%d%s%d%s", mLengthFoot, mFootUnit, mLengthInch, mInchUnit);
        } else {
            detailText = String.format("%d%s", mLengthMetric, mMetricUnit);
        }
    }

    public void onImperialChanged(){
        if (isImperial){
            // Index 0 of the result holds feet and index 1 holds inches. Switching back to metric
            // does no reverse conversion, so mLengthMetric keeps whatever it last held.
            int[] footAndInch = ImperialUtils.centimeter_to_FootAndInch(mLengthMetric);
            mLengthFoot = footAndInch[0];
            mLengthInch = footAndInch[1];
        }
        updateValueText();
    }

    public int getLengthMetric() {
        // Recomputing here keeps mLengthMetric in step with edits made through setLengthFoot and
        // setLengthInch, which do not convert on their own.
        if (isImperial){
            mLengthMetric = ImperialUtils.foot_inch_to_centimeter(mLengthFoot, mLengthInch);
        }
        return mLengthMetric;
    }

    public void setLengthMetric(int lengthMetric) {
        this.mLengthMetric = lengthMetric;
    }

    public int getLengthFoot() {
        return mLengthFoot;
    }

    public void setLengthFoot(int lengthFoot) {
        this.mLengthFoot = lengthFoot;
    }

    public int getLengthInch() {
        return mLengthInch;
    }

    public void setLengthInch(int lengthInch) {
        this.mLengthInch = lengthInch;
    }

    public String getMetricUnit() {
        return mMetricUnit;
    }

    public void setMetricUnit(String metricUnit) {
        this.mMetricUnit = metricUnit;
    }

    public String getFootUnit() {
        return mFootUnit;
    }

    public void setFootUnit(String footUnit) {
        this.mFootUnit = footUnit;
    }

    public String getInchUnit() {
        return mInchUnit;
    }

    public void setInchUnit(String inchUnit) {
        this.mInchUnit = inchUnit;
    }
}
