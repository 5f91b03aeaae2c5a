/*
 * Builds an edit screen for one function switch and writes the edits back into the same model
 * object. initViewModels copies values from the public functionSwitchCellModel into cell models:
 * an on/off switch, an interval picker for cell id 12, and a start/end time section unless the
 * cell is 4 or 8 on a device where S_Tools.is_S_OR_Z is false. callback reads those cell models
 * back into functionSwitchCellModel and sets RESULT_OK. functionSwitchCellModel must be assigned
 * before the title bar and view models are built, because both dereference it without a null
 * check. The is_S_OR_Z flag chooses the interval table and whether times keep minutes or whole
 * hours.
 */
package com.zaltator.app.fragments.settings.device;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.cells.TimePickerCellModel;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.editor.FuncSwitchCellModel;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.app.utils.DrinkUtils;
import com.zaltator.app.utils.SettingUtils;
import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

public class FuncSwitchEditFragment extends EditTableViewFragment {

    /**
     * Shared with the caller: read to fill the rows, then overwritten in place by callback.
     */
    public FuncSwitchCellModel functionSwitchCellModel;
    private SwitchTableViewCellModel switchCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;
    private PickerCellModel mPickerCellModel;
    /**
     * Values stored into drinkInterval on the non-S_OR_Z path; the picker's selected row indexes
     * this array, so row 2 stores 2.
     */
    private int[] mVibrationTypes = new int[]{0, 1, 2, 3};

    /**
     * Values stored into drinkInterval on the S_OR_Z path; row 2 stores 120, and any row outside
     * 0..3 would overflow the array in callback.
     */
    private int[] Z_mVibrationTypes = new int[]{30, 60, 120, 180};

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(functionSwitchCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel section = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        // The switch opens in the model's current enabled state.
        switchCellModel.checked = functionSwitchCellModel.enabled;
        section.addCellModel(switchCellModel);

        // Only cell id 12 gets an interval picker; for other cells mPickerCellModel stays null,
        // and callback repeats the same id test before reading it.
        if (functionSwitchCellModel.getCellId() == 12) {
            section = mTableViewModel.appendNewSectionModel();
            mPickerCellModel = new PickerCellModel();
            mPickerCellModel.setTitleText(getText(R.string.settings_interval_time));
            // Non-S_OR_Z devices build options and the current name with DrinkUtils from the 0..3
            // table; S_OR_Z devices use SettingUtils with the 30..180 table.
            if (!S_Tools.is_S_OR_Z) {

                String[] strings = DrinkUtils.getVibrationTypeOptions(getContext(), mVibrationTypes);

                // The stored drinkInterval is turned into its option name and given as the
                // picker's selected value.
                String vibrationTypeName = DrinkUtils.parseVibrationTypeName(getContext(), functionSwitchCellModel.drinkInterval).toString();

                mPickerCellModel.optionsArray = new String[][]{strings};
                mPickerCellModel.detailSuffix = functionSwitchCellModel.hourUnit;
                mPickerCellModel.setSelectedValues(new String[]{vibrationTypeName});
                mPickerCellModel.detailMode = 2;
            } else {
                String[] strings = SettingUtils.getVibrationTypeOptions(getContext(),Z_mVibrationTypes);
                String vibrationTypeName = SettingUtils.parseVibrationTypeName(getContext(),functionSwitchCellModel.drinkInterval).toString();
                mPickerCellModel.optionsArray = new String[][]{strings};
                mPickerCellModel.detailSuffix = functionSwitchCellModel.hourUnit;
                mPickerCellModel.setSelectedValues(new String[]{vibrationTypeName});
                mPickerCellModel.detailMode = 2;

            }
            section.addCellModel(mPickerCellModel);
        }

      // The time rows are skipped only for cells 4 and 8 on non-S_OR_Z devices; this is the exact
      // negation of the test in callback, so the null time cell models are never read there.
      if ((functionSwitchCellModel.getCellId() != 4 && functionSwitchCellModel.getCellId() != 8) || S_Tools.is_S_OR_Z) {
            section = mTableViewModel.appendNewSectionModel();
            section.setSectionHeaderTitle(getString(R.string.settings_notification_period));

            startTimeCellModel = new TimePickerCellModel();
            startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
            // On S_OR_Z devices the period is whole hours: the start minute is pinned to 0 and the
            // end to 59, so stored hours 8 and 20 show as 8:00 to 20:59.
            if (S_Tools.is_S_OR_Z){
                startTimeCellModel.setBlockMinute(0);
                startTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.startHour, 0));
            }else {
                startTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.startHour, functionSwitchCellModel.startMinue));
            }
            startTimeCellModel.setIs12Hours((functionSwitchCellModel.isIs12Hours()));
            section.addCellModel(startTimeCellModel);

            endTimeCellModel = new TimePickerCellModel();
            endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
            if (S_Tools.is_S_OR_Z){
                endTimeCellModel.setBlockMinute(59);
                endTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.endHour, 59));
            } else {
                endTimeCellModel.setDate(CalendarUtils.dateFromHour(functionSwitchCellModel.endHour, functionSwitchCellModel.endMinuse));
            }
            endTimeCellModel.setIs12Hours((functionSwitchCellModel.isIs12Hours()));
            section.addCellModel(endTimeCellModel);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // The table uses MyDataSource so switch and picker rows get their own cell classes.
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        functionSwitchCellModel.enabled = switchCellModel.checked;

        // Cells 4 and 8 on non-S_OR_Z devices have no time rows, so the period is forced to the
        // full day, 0:00 to 23:59.
        if ((functionSwitchCellModel.getCellId() == 4 || functionSwitchCellModel.getCellId() == 8) && !S_Tools.is_S_OR_Z) {
            functionSwitchCellModel.startHour = 0;
            functionSwitchCellModel.endHour = 23;
            functionSwitchCellModel.startMinue = 0;
            functionSwitchCellModel.endMinuse = 59;
            functionSwitchCellModel.S_updateValueText();

        } else {
            // Every other case takes the hours from the pickers.
            functionSwitchCellModel.startHour = CalendarUtils.hourFromDate(startTimeCellModel.getDate());
            functionSwitchCellModel.endHour = CalendarUtils.hourFromDate(endTimeCellModel.getDate());
            // S_OR_Z stores no minutes, since the pickers were pinned to 0 and 59, and refreshes
            // text with updateValueText instead of S_updateValueText.
            if (S_Tools.is_S_OR_Z){
                if (functionSwitchCellModel.getCellId() == 12) {
                    // Only the first picker column is read; the row number indexes the interval
                    // table.
                    int index = mPickerCellModel.selectedRows[0];
                    functionSwitchCellModel.drinkInterval = Z_mVibrationTypes[index];
                }
                functionSwitchCellModel.updateValueText();
            }else {
                if (functionSwitchCellModel.getCellId() == 12) {
                    int index = mPickerCellModel.selectedRows[0];
                    functionSwitchCellModel.drinkInterval = mVibrationTypes[index];
                }
                functionSwitchCellModel.startMinue = CalendarUtils.minuesFromDate(startTimeCellModel.getDate());
                functionSwitchCellModel.endMinuse = CalendarUtils.minuesFromDate(endTimeCellModel.getDate());
                functionSwitchCellModel.S_updateValueText();
            }
        }

        // RESULT_OK tells the presenting fragment the model was updated.
        setResult(Activity.RESULT_OK);
    }

    /**
     * Headers come from mTableViewModel; switch and picker view types are built here and every
     * other type falls through to the base source.
     */
    class MyDataSource extends MTableViewDataSource {
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            } else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }
}
