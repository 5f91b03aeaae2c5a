/*
 * Lets the user pick one option of a SingleSelectCellModel that the caller assigns to
 * toEditCellModel. initViewModels turns each option string, in array order, into a row backed by
 * SelectableCell. onFragmentCreated installs the data source, switches the table to selection mode
 * 1 and preselects the model's current row. callback takes the last selected index path and writes
 * its row back into the model, so row numbers map one-to-one onto option indexes.
 */
package com.zaltator.app.fragments.settings.personal;

import android.app.Activity;
import android.util.Log;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.fragments.alarms.EditTableViewFragment;

public class SingleSelectFragment extends EditTableViewFragment {

    public SingleSelectCellModel toEditCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        // The options array must be non-null, since the enhanced for loop dereferences it; an
        // empty array yields an empty section.
        for (String option : toEditCellModel.getOptionsArray()) {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.viewType = SelectableCell.VIEW_TYPE;
            cellModel.accessoryType = -7;
            cellModel.selectionStyle = 0;
            cellModel.setTitleText(option);
            sectionModel.addCellModel(cellModel);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setSelectionMode(1);
        // Targets section 0 at row getSelectedRow(); for example, a selected row of 2 preselects
        // the third option.
        mTableView.presetSelectedCell(new NSIndexPath(0,toEditCellModel.getSelectedRow()));
    }

    @Override
    protected void callback() {
        NSIndexPath path = mTableView.getLastSelectedIndexPath();
        Log.d("SingleSelectFragment", "callback: " + path);
        // path.row indexes straight into the options array because the rows were added in array
        // order; updating the model also refreshes its detail text.
        toEditCellModel.setSelectedRow(path.row);
        setResult(Activity.RESULT_OK);
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            if (viewType == SelectableCell.VIEW_TYPE) {
                // viewType is passed as the style argument, which SelectableCell does not use.
                cell = new SelectableCell(SingleSelectFragment.this.getContext(), viewType);
            } else {
                cell = super.createTableViewCell(tableView, viewType);
            }
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Binds the cell model at this index path directly instead of deferring to the base
            // class.
            cell.setModel(SingleSelectFragment.this.mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }
}
