/*
 * Plain mutable row data; every field is public or reachable through a getter and setter pair.
 */
package app.ralnovan.assistant.uitableview.models;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * Data of one row. viewType picks the cell (a UITableViewCell.VIEW_TYPE_* constant or a layout id),
 * accessoryType: 0 none, 3 disclosure arrow, 4 check mark; selectionStyle: 0 none, otherwise the
 * cell shows its pressed background.
 */
public class UITableViewCellModel {
    /**
     * Defaults to the built-in cell; EditTableViewCellModel and SwitchTableViewCellModel replace
     * it with their own negative view types.
     */
    public int viewType = UITableViewCell.VIEW_TYPE_DEFAULT;
    public int accessoryType = 0;
    /**
     * Defaults to 1, so rows show the pressed background unless a caller or subclass sets 0, as
     * the edit and switch models do.
     */
    public int selectionStyle = 1;
    public int tag;
    public CharSequence titleText;
    public CharSequence detailText;
    /**
     * Protected, unlike the other fields, so code outside this package and its subclasses reaches
     * it only through getCellId and setCellId.
     */
    protected int cellId;

    public UITableViewCellModel() {
    }

    /**
     * Takes a view type, such as a layout id, and leaves every other field at its default.
     */
    public UITableViewCellModel(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getAccessoryType() {
        return accessoryType;
    }

    public void setAccessoryType(int accessoryType) {
        this.accessoryType = accessoryType;
    }

    public int getSelectionStyle() {
        return selectionStyle;
    }

    public void setSelectionStyle(int selectionStyle) {
        this.selectionStyle = selectionStyle;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public CharSequence getDetailText() {
        return detailText;
    }

    public void setDetailText(CharSequence detailText) {
        this.detailText = detailText;
    }

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }
}
