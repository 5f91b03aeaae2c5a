package com.zaltator.app.cells;

import android.content.Context;

import com.zaltator.app.fragments.settings.personal.SingleSelectCellModel;

/**
 * Row offering one choice out of a string-array resource: SingleSelectCellModel under the names
 * the device settings use. The selected value is an index into mOptions, and the detail text is
 * that option's title.
 */
public class SelectionCellModel extends SingleSelectCellModel {

    public String[] mOptions;

    public SelectionCellModel() {
        // The distinguish type only tells the personal editors apart; unused here.
        super(-1);
    }

    public void setOptions(Context context, int arrayRes) {
        mOptions = context.getResources().getStringArray(arrayRes);
        setOptionsArray(mOptions);
        updateValueText();
    }

    public int getSelectedValue() {
        return getSelectedRow();
    }

    public void setSelectedValue(int selectedValue) {
        setSelectedRow(selectedValue);
    }
}
