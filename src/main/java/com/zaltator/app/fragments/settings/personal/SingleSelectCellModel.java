/*
 * A settings row model for one choice among text options, tagged with typeGender or typeUsedHand.
 * It keeps the option list and the chosen row index, and shows the chosen option's title as the
 * row's detail text.
 */
package com.zaltator.app.fragments.settings.personal;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SingleSelectCellModel extends UITableViewCellModel {
    public static final int typeGender = 0;
    public static final int typeUsedHand = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DistinguishType {}

    public @DistinguishType int distinguishType;

    private String[] mOptionsArray;
    /**
     * An index into mOptionsArray; it defaults to 0, the first option.
     */
    private int mSelectedRow;

    public SingleSelectCellModel(@DistinguishType int distinguishType){
        this.distinguishType = distinguishType;
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 3;
    }

    public String[] getOptionsArray() {
        return mOptionsArray;
    }

    public void setOptionsArray(String[] optionsArray) {
        this.mOptionsArray = optionsArray;
    }

    public String titleForRow(int row){
        // Returns null when no options are set; a row outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mOptionsArray == null ? null : mOptionsArray[row];
    }

    public int getSelectedRow() {
        return mSelectedRow;
    }

    public void setSelectedRow(int selectedRow) {
        // Setting the row refreshes detailText at once: with options {"A", "B"}, setSelectedRow(1)
        // makes it "B". The options must be set first, or the text becomes null.
        this.mSelectedRow = selectedRow;
        updateValueText();
    }

    public void updateValueText(){
        detailText = titleForRow(mSelectedRow);
    }
}
