/*
 * A table cell that shows its selection state through its accessory. Each setSelected call passes
 * the flag to the base cell, then sets the accessory type to 4 when selected or to 0 when not.
 */
package com.zaltator.app.fragments.settings.personal;

import android.content.Context;
import android.util.AttributeSet;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.boAt.wearables.R;

public class SelectableCell extends UITableViewCell<UITableViewCellModel> {
    public static final int VIEW_TYPE = R.id.cell_viewType_selectableCell;

    /**
     * The style argument is not passed on; this constructor always builds a VIEW_TYPE_DEFAULT
     * cell.
     */
    public SelectableCell(Context context, int style) {
        super(context, UITableViewCell.VIEW_TYPE_DEFAULT);
    }

    public SelectableCell(Context context) {
        super(context);
    }

    public SelectableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        onSelected();
    }

    @Override
    protected void setModelInternal(UITableViewCellModel model){
        super.setModelInternal(model);
    }

    /**
     * Reads isSelected after super.setSelected has stored the new state, so the accessory matches
     * the flag just set.
     */
    private void onSelected(){
        if (isSelected()){
            setAccessoryType(4);
        } else {
            setAccessoryType(0);
        }
    }
}
