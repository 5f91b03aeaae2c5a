/*
 * Edits a running stride length from a StrideCellModel supplied by the caller, using a single
 * picker row. When isImperial is set, the picker has two columns for feet and inches; otherwise it
 * has one metric column with a unit suffix. callback reads the picker back into strideFoot and
 * strideInch, or into strideMetric, then refreshes the model's value text and sets RESULT_OK.
 */
package com.zaltator.app.fragments.settings.sport;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.editor.StrideCellModel;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.boAt.wearables.R;

public class StrideEditFragment extends EditTableViewFragment {

    /**
     * Dereferenced without a null check in initTitleBar, initViewModels and callback, so it must
     * be set before those run.
     */
    public StrideCellModel strideCellModel;

    class MyDataSource extends MTableViewDataSource {

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // title
        titleBar.setMainTitleText(strideCellModel.getTitleText());
    }

    private PickerCellModel mPickerCellModel;

    @Override
    protected void initViewModels() {
        super.initViewModels();

        final UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(strideCellModel.getTitleText());
        if (strideCellModel.isImperial) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createRunningStrideOptionsArrayWithUnitType(1);
            // Builds the detail text from the first two selected titles with the unit strings
            // between them. For example, titles {"5","7"} give "5", footUnit, "7" and inchUnit
            // joined with no spaces, so the option array must yield at least two titles.
            mPickerCellModel.detailValueCreator = new PickerCellModel.DetailValueCreator() {
                @Override
                public String createDetailValue(PickerCellModel pickerCellModel) {
                    String[] titles = pickerCellModel.getSelectedTitles();
                    return String.format("%s%s%s%s", titles[0], strideCellModel.footUnit, titles[1], strideCellModel.inchUnit);
                }
            };
            // Two values, feet then inches, one per picker column.
            String[] values = {Integer.toString(strideCellModel.strideFoot), Integer.toString(strideCellModel.strideInch)};
            mPickerCellModel.setSelectedValues(values);
        } else {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createRunningStrideRadio(0);
            mPickerCellModel.detailMode = 0;
            mPickerCellModel.detailSuffix = strideCellModel.metricUnit;

            String[] values = {Integer.toString(strideCellModel.strideMetric)};
            mPickerCellModel.setSelectedValues(values);
        }

        sectionModel.addCellModel(mPickerCellModel);

        // Installed here so the picker row can be created; no delegate is set because the only row
        // is the picker.
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        if (strideCellModel.isImperial) {
            // Imperial values are parsed from the selected titles with Integer.valueOf, which
            // throws NumberFormatException if a title is not plain digits.
            String[] valueStrings = mPickerCellModel.getSelectedTitles();
            strideCellModel.strideFoot = Integer.valueOf(valueStrings[0]);
            strideCellModel.strideInch = Integer.valueOf(valueStrings[1]);
            strideCellModel.updateValueText();
        } else {
            // Metric mode reads the single column back through getSelectedIntSum instead of
            // parsing titles.
            strideCellModel.strideMetric = mPickerCellModel.getSelectedIntSum();
            strideCellModel.updateValueText();
        }
        setResult(Activity.RESULT_OK);
    }

}
