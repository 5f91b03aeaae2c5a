/*
 * Edits a single ring-setting byte as two picker rows, one for the vibration type and one for the
 * repeat count, and returns the rebuilt byte. The caller sets ringSet before initViewModels runs,
 * and that method decodes it to preselect each picker. callback reads the chosen rows back and
 * packs them into ringSet through BHRingSet. It then hands the byte back under EXTRA_RINGSET with
 * RESULT_OK, while MyDataSource builds the picker cells for the table.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.utils.BHAlarmUtils;
import com.zaltator.protocol.manager.BHRingSet;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.boAt.wearables.R;

public class RingEditFragment extends EditTableViewFragment {

    public final static String EXTRA_RINGSET = "EXTRA_RINGSET";

    private PickerCellModel vibrationTypeCellModel;
    private PickerCellModel repeatCountCellModel;
    /**
     * Maps a picker row index to the vibration type code stored in the byte; here each index
     * equals its code, so row 3 yields type 3. The titles are built from this same array, so both
     * stay in one order.
     */
    private int[] mVibrationTypes = new int[]{0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * Must be set before initViewModels, because both pickers are preselected from it; callback
     * overwrites it with the edited value.
     */
    public byte ringSet;

    protected void initTitleBar(){
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.vibration_title));
    }

    protected void initViewModels(){
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        {
            String[] vibrationTypeTitles = BHAlarmUtils.getVibrationTypeOptions(getContext(), mVibrationTypes);

            vibrationTypeCellModel = new PickerCellModel();
            vibrationTypeCellModel.setTitleText(getText(R.string.vibration_type));
            vibrationTypeCellModel.optionsArray = new String[][]{vibrationTypeTitles};
            // The selection is given as the title text for the type currently stored in ringSet
            // rather than as a row index.
            String typeTitle = BHAlarmUtils.parseVibrationTypeName(this.getContext(), ringSet).toString();
            vibrationTypeCellModel.setSelectedValues(new String[]{typeTitle});
            vibrationTypeCellModel.detailMode = 2;

            sectionModel.addCellModel(vibrationTypeCellModel);
        }

        sectionModel = mTableViewModel.appendNewSectionModel();
        {
            repeatCountCellModel = new PickerCellModel();
            repeatCountCellModel.setTitleText(getText(R.string.vibration_repeat));
            repeatCountCellModel.optionsArray = PickerOptionsUtils.createRingRepeatCountOptions();
            byte repeatCountValue = BHRingSet.getRingRepeatCount(ringSet);
            // The repeat count is likewise selected by its decimal text, so a stored count of 3
            // selects "3".
            repeatCountCellModel.setSelectedValues(new String[]{Integer.toString(repeatCountValue)});

            sectionModel.addCellModel(repeatCountCellModel);
        }
    }

    protected void onFragmentCreated(){
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    protected void callback(){
        // Vibration type
        int typeValue = vibrationTypeCellModel.selectedRows[0];
        typeValue = mVibrationTypes[typeValue];
        // The mask and cast keep only the low eight bits of the type code before BHRingSet writes
        // it into ringSet.
        ringSet = BHRingSet.setRingVibrateType(ringSet, (byte)(typeValue & 0x0ff));

        // Vibration repeat count
        int repeatValue = repeatCountCellModel.getSelectedIntSum();
        // As with the type, only the low eight bits are kept, so a sum of 260 would be written as
        // 4.
        ringSet = BHRingSet.setRingRepeatCount(ringSet, (byte)(repeatValue & 0x0ff));

        // Callback
        Bundle extras = new Bundle();
        extras.putByte(EXTRA_RINGSET, ringSet);
        setResult(Activity.RESULT_OK, extras);
    }

    /**
     * Static wrapper over BHAlarmUtils.parseVibrationTypeName that needs no fragment instance.
     */
    public static CharSequence getRingVibrationTypeName(Context context, byte ringSet){
        return BHAlarmUtils.parseVibrationTypeName(context, ringSet);
    }

    class MyDataSource extends MTableViewDataSource {

        public CharSequence titleForHeaderInSection(UITableView tableView, int section){
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {

            // Builds a PickerTableViewCell for the picker view type; every other type falls back
            // to the parent data source.
            if(viewType == R.id.cell_viewType_picker){
                return PickerTableViewCell.newInstance(RingEditFragment.this.getContext());
            }

            return super.createTableViewCell(tableView, viewType);
        }
    }

}
