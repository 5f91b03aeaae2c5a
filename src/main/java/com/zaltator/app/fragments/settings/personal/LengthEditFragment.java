/*
 * Edits a LengthCellModel that the caller assigns to toEditLengthCellModel, using one picker row
 * whose layout depends on the model's unit mode. In metric mode the picker has a single centimetre
 * column with the metric unit as suffix. In imperial mode it is seeded with feet and inches and
 * uses a custom detail formatter. callback reads the picker back in the same mode, writes the
 * fields into the model, refreshes its detail text and sets RESULT_OK, while MyDataSource creates
 * the picker cell.
 */
package com.zaltator.app.fragments.settings.personal;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.boAt.wearables.R;

public class LengthEditFragment extends EditTableViewFragment {
    private PickerCellModel mPickerCellModel;

    public LengthCellModel toEditLengthCellModel;

    /**
     * Only the height type gets options; any other length type gets one empty column, so stride
     * rows offer nothing to pick. The unit type is 0 from the metric setup and 1 from the imperial
     * setup.
     */
    private String[][] getPickerOptions(int lengthType, int unitType) {
        String[][] ret;
        switch (lengthType) {
            case LengthCellModel.LengthTypeHeight:
                //身高比较特殊，额外需要进行参数的配置
                if (unitType == 1) {
                    // Unit type 1 goes through createHeightOptionsArray, and every other value
                    // goes through createHeightOptionsArrayWithUnitType.
                    ret = PickerOptionsUtils.createHeightOptionsArray(unitType);
                } else {
                    ret = PickerOptionsUtils.createHeightOptionsArrayWithUnitType(unitType);
                }
                break;
            default:
                ret = new String[][]{{}};
        }
        return ret;
    }

    private void setupPickerCellModelInMetric(LengthCellModel lengthCellModel){
        mPickerCellModel.optionsArray = getPickerOptions(lengthCellModel.lengthType, 0);
        mPickerCellModel.detailMode = 0;
        mPickerCellModel.detailSuffix = lengthCellModel.getMetricUnit();
        // Seeds the picker with the stored centimetres as text, so 175 becomes "175". Reading the
        // field directly matches getLengthMetric while the model is not imperial.
        String[] selectedValues = new String[]{Integer.toString(lengthCellModel.mLengthMetric)};
        mPickerCellModel.setSelectedValues(selectedValues);
    }

    private void setupPickerCellModelInImperial(final LengthCellModel lengthCellModel){
        mPickerCellModel.optionsArray = getPickerOptions(lengthCellModel.lengthType, 1);
        mPickerCellModel.detailValueCreator = new PickerCellModel.DetailValueCreator() {
            @Override
            public String createDetailValue(PickerCellModel cellModel) {
                // Built from the first two selected option titles. For example, titles "5" and
                // "11" give "5" plus the foot unit, then "11" plus the inch unit.
                String[] array = cellModel.getSelectedTitles();
                return String.format("%s%s%s%s", array[0], lengthCellModel.getFootUnit(), array[1], lengthCellModel.getInchUnit());
            }
        };
        // A two-column selection with feet first and inches second, the same order in which
        // createDetailValue and callback read the titles.
        String[] selectedValues = new String[]{Integer.toString(lengthCellModel.getLengthFoot()),
                Integer.toString(lengthCellModel.getLengthInch())};
        mPickerCellModel.setSelectedValues(selectedValues);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditLengthCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(toEditLengthCellModel.getTitleText());

        if (toEditLengthCellModel.isImperial()){
            setupPickerCellModelInImperial(toEditLengthCellModel);
        } else {
            setupPickerCellModelInMetric(toEditLengthCellModel);
        }

        sectionModel.addCellModel(mPickerCellModel);

        // Set here rather than in onFragmentCreated; the picker view type is resolved only through
        // this data source.
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        LengthCellModel lengthCellModel = toEditLengthCellModel;
        if (lengthCellModel.isImperial()){
            // Imperial titles must be plain integer text, or Integer.valueOf throws
            // NumberFormatException. Only foot and inch are written here; mLengthMetric is rebuilt
            // later, when getLengthMetric is called.
            String[] array = mPickerCellModel.getSelectedTitles();
            toEditLengthCellModel.setLengthFoot(Integer.valueOf(array[0]));
            toEditLengthCellModel.setLengthInch(Integer.valueOf(array[1]));
            toEditLengthCellModel.updateValueText();
        } else {
            // In metric mode the picker's integer result becomes the centimetre value directly.
            toEditLengthCellModel.setLengthMetric(mPickerCellModel.getSelectedIntSum());
            toEditLengthCellModel.updateValueText();
        }
        // Set after the model is updated, so whoever handles RESULT_OK sees the new value and its
        // detail text.
        setResult(Activity.RESULT_OK);
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            // Picker rows get a PickerTableViewCell; everything else is left to the base data
            // source.
            if (viewType == R.id.cell_viewType_picker) {
                cell = PickerTableViewCell.newInstance(LengthEditFragment.this.getContext());
            } else {
                cell = super.createTableViewCell(tableView, viewType);
            }
            return cell;
        }
    }
}
