package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Notification filter row. ancsMask holds the OR of the flags of the apps whose notifications go
 * to the band (see AncsHelper and CircleChecker).
 */
public class NtfCheckerCellModel extends UITableViewCellModel {

    public int ancsMask;

    public NtfCheckerCellModel() {
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.accessoryType = 3;
    }
}
