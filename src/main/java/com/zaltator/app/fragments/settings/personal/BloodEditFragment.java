/*
 * Edits a blood-pressure range held by a BloodCellModel that the caller assigns to
 * toBloodCellModel before the fragment builds its views. initViewModels builds two sections with
 * one picker row each, labelled with the model's unit and seeded with its current minimum and
 * maximum. The title bar takes the model's title. When the edit is confirmed, callback writes both
 * picked values back into the same model and reports RESULT_OK. MyDataSource supplies the cells
 * for the picker rows.
 */
package com.zaltator.app.fragments.settings.personal;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.editor.BloodCellModel;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.boAt.wearables.R;

public class BloodEditFragment extends EditTableViewFragment {
    /**
     * Low-tension and high-pressure picker rows are created in initViewModels and read again in
     * callback, so callback relies on initViewModels having run first.
     */
    private PickerCellModel pickerCellModelMin;
    private PickerCellModel pickerCellModelMax;
    /**
     * Shared with the caller: it is read to seed the title and pickers, then written in place by
     * callback. It must be set before initTitleBar runs, or the title line dereferences null.
     */
    public BloodCellModel toBloodCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toBloodCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        pickerCellModelMin = new PickerCellModel();
        pickerCellModelMin.setTitleText(getText(R.string.settings_person_blood_low_tension));
        pickerCellModelMin.detailSuffix = toBloodCellModel.bloodUnit;
        pickerCellModelMin.optionsArray = PickerOptionsUtils.createBloodLowTensionOptions();
        // The picker selects by option text, so the stored integer goes in as its decimal string;
        // for example, a minimum of 80 becomes the single-column selection "80".
        String[] arrayMin = new String[]{Integer.toString(toBloodCellModel.bloodMinValue)};
        pickerCellModelMin.setSelectedValues(arrayMin);
        sectionModel.addCellModel(pickerCellModelMin);

        sectionModel = mTableViewModel.appendNewSectionModel();
        pickerCellModelMax = new PickerCellModel();
        pickerCellModelMax.setTitleText(getText(R.string.settings_person_blood_high_pressure));
        pickerCellModelMax.detailSuffix = toBloodCellModel.bloodUnit;
        pickerCellModelMax.optionsArray = PickerOptionsUtils.createBloodHighPressureOptions();
        String[] arrayMax = new String[]{Integer.toString(toBloodCellModel.bloodMaxValue)};
        pickerCellModelMax.setSelectedValues(arrayMax);
        sectionModel.addCellModel(pickerCellModelMax);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // Installed after super.onFragmentCreated so that mTableView exists; without it the picker
        // view type would fall through to the base data source.
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        // The min picker feeds the first argument and the max picker the second. RESULT_OK is set
        // only after the model has been updated.
        toBloodCellModel.setBooldScope(pickerCellModelMin.getSelectedIntSum(), pickerCellModelMax.getSelectedIntSum());
        setResult(Activity.RESULT_OK);
    }

    class MyDataSource extends EditTableViewFragment.MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            // Picker rows get a PickerTableViewCell; every other view type is built by the base
            // data source.
            if (viewType == R.id.cell_viewType_picker) {
                cell = PickerTableViewCell.newInstance(BloodEditFragment.this.getContext());
            } else {
                cell = super.createTableViewCell(tableView, viewType);
            }
            return cell;
        }
    }
}
