/*
 * Edits a WeightCellModel that the caller assigns to toEditWeightCellModel, using one picker row
 * built in the model's current unit mode. The picker takes its options for unit type 1 in imperial
 * mode or 0 in metric mode, shows the matching unit as suffix and starts at the model's current
 * value. callback reads the picker back in the same mode, stores the value in the matching field,
 * refreshes the model's detail text and sets RESULT_OK. MyDataSource supplies the picker cell.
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

public class WeightEditFragment extends EditTableViewFragment {
    private PickerCellModel mPickerCellModel;

    public WeightCellModel toEditWeightCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditWeightCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(toEditWeightCellModel.getTitleText());

        if (toEditWeightCellModel.isImperial()){
            mPickerCellModel.optionsArray = PickerOptionsUtils.createWeightOptionsArrayWithUnitType(1);
            mPickerCellModel.detailMode = 0;
            mPickerCellModel.detailSuffix = toEditWeightCellModel.imperialUnit;
            // getWeightImperial returns the stored pound value here because the model is imperial;
            // for example, 150 preselects "150".
            String[] selectedValues = new String[]{Integer.toString(toEditWeightCellModel.getWeightImperial())};
            mPickerCellModel.setSelectedValues(selectedValues);
        } else {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createWeightOptionsArrayWithUnitType(0);
            mPickerCellModel.detailMode = 0;
            mPickerCellModel.detailSuffix = toEditWeightCellModel.metricUnit;
            // In metric mode getWeightMetric returns the stored kilograms without conversion.
            String[] selectedValues = new String[]{Integer.toString(toEditWeightCellModel.getWeightMetric())};
            mPickerCellModel.setSelectedValues(selectedValues);
        }

        sectionModel.addCellModel(mPickerCellModel);
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        WeightCellModel cellModel = toEditWeightCellModel;
        if (cellModel.isImperial()){
            // The first selected title must be plain integer text, or Integer.valueOf throws
            // NumberFormatException. Only the pound field is set here; kilograms are recomputed on
            // the next getWeightMetric call.
            String[] array = mPickerCellModel.getSelectedTitles();
            toEditWeightCellModel.setWeightImperial(Integer.valueOf(array[0]));
            toEditWeightCellModel.updateValueText();
        } else {
            toEditWeightCellModel.setWeightMetric(mPickerCellModel.getSelectedIntSum());
            toEditWeightCellModel.updateValueText();
        }
        // Set last, so the caller sees the model and its detail text already updated.
        setResult(Activity.RESULT_OK);
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            // Picker rows get a PickerTableViewCell; any other view type is built by the base data
            // source.
            if (viewType == R.id.cell_viewType_picker) {
                cell = PickerTableViewCell.newInstance(WeightEditFragment.this.getContext());
            } else {
                cell = super.createTableViewCell(tableView, viewType);
            }
            return cell;
        }
    }
}
