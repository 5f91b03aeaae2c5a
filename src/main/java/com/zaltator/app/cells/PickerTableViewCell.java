/*
 * Connects a PickerCellModel and a UIPickerView in both directions. setModelInternal pushes the
 * model's columns and selected rows into the picker and shows the model's detail text. The picker
 * has this cell as its delegate, so it calls back on each selection, and that callback updates
 * both the model's selectedRows and the detail label. The model stays the single holder of the
 * selection, and the label is always rebuilt from it.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.widgets.UIPickerView;
import com.boAt.wearables.R;

/**
 * A title / detail row above a UIPickerView that edits a PickerCellModel. Turning a column writes
 * the row into the model and refreshes the detail text.
 */
public class PickerTableViewCell extends UITableViewCell<PickerCellModel> implements UIPickerView.DWPickerViewDelegate {
    /**
     * Same id that PickerCellModel sets as its viewType, which pairs those models with this cell.
     */
    public static final int VIEW_TYPE = R.id.cell_viewType_picker;

    public static PickerTableViewCell newInstance(Context context) {
        return (PickerTableViewCell)instanceFromLayout(context, R.layout.tableviewcell_picker);
    }

    private UIPickerView mPickerView;

    public PickerTableViewCell(Context context) {
        super(context);
    }

    public PickerTableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerTableViewCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title and detail views are stored in the inherited fields, so the base class's text
        // setters reach this layout's views.
        mTitleTextView = findViewById(R.id.pickerCell_textView_title);
        mDetailTextView = findViewById(R.id.pickerCell_textView_detail);
        mPickerView = findViewById(R.id.pickerCell_pickerView);
        // The delegate is set once per inflation; from then on every turn of a column arrives in
        // didSelectedRowInComponent.
        mPickerView.setDelegate(this);
    }

    @Override
    protected void setModelInternal(PickerCellModel model) {
        super.setModelInternal(model);
        if (model == null) {
            return;
        }
        mPickerView.setupOptionsArray(model.optionsArray);
        // The selection is pushed only when the model has both rows and columns; otherwise the
        // picker keeps what setupOptionsArray gave it.
        if (model.selectedRows != null && model.numberOfComponents() > 0) {
            mPickerView.setSelectedRows(model.selectedRows);
        }
        setDetailText(model.getDetailText());
    }

    /**
     * UIPickerView reports (row, component); the model takes (component, row).
     */
    @Override
    public void didSelectedRowInComponent(int row, int component) {
        // Turns made before any model is bound are ignored.
        if (mModel == null) {
            return;
        }
        mModel.didSelectedRowInComponent(component, row);
        // The label is rebuilt from the model after each turn. For example, in value mode with
        // selected titles "5000" and "300" and the suffix "steps", it shows "5300steps".
        setDetailText(mModel.getDetailText());
    }
}
