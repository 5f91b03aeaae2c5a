package com.zaltator.app.cells;

import android.graphics.drawable.Drawable;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Plain data for DefaultSportCell: an icon, one number and the unit text shown after it.
 */
public class DefaultSportCellModel extends UITableViewCellModel {

    public Drawable sportIcon;
    public int number;
    public String unitText;

    public DefaultSportCellModel() {
        this.viewType = DefaultSportCell.VIEW_TYPE;
    }
}
