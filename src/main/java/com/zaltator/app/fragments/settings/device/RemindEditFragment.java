/*
 * Builds an edit screen for one reminder and writes the edits back into the public
 * remindCellModel. initViewModels adds an on/off switch, then on S_OR_Z devices a vibration-type
 * row that opens RingEditFragment, otherwise a second switch stored in isAaronLi; for cell 7 on
 * S_OR_Z devices that report function 4, an interval picker; and always a notification-period
 * section. The chosen ring setting lives in the ringSet field between the child editor's result
 * and callback, which copies all edits into remindCellModel and sets RESULT_OK. remindCellModel
 * must be set before initViewModels runs; initTitleBar tolerates null but initViewModels does not.
 */
package com.zaltator.app.fragments.settings.device;

import android.app.Activity;
import android.os.Bundle;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.cells.TimePickerCellModel;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.alarms.RingEditFragment;
import com.zaltator.app.fragments.editor.ReminderCellModel;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.app.utils.SettingUtils;
import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

public class RemindEditFragment extends EditTableViewFragment {

    public ReminderCellModel remindCellModel;
    /**
     * Created only on non-S_OR_Z devices; callback reads it only on that branch.
     */
    private SwitchTableViewCellModel AaronLiSwitchCellModel;
    private SwitchTableViewCellModel switchCellModel;
    /**
     * Created only on S_OR_Z devices; onFragmentResult refreshes its detail text.
     */
    private UITableViewCellModel ringCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;
    private PickerCellModel mPickerCellModel;
    /**
     * Working copy of the ring setting; changes reach remindCellModel only when callback runs.
     */
    private byte ringSet;
    /**
     * Set on each click so the row can be reloaded after the ring editor returns.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Interval values for the cell 7 picker; the selected row indexes this array, so row 1 stores
     * 60.
     */
    private int[] mVibrationTypes = new int[]{30, 60, 120, 180};


    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        if (null != titleBar && null != remindCellModel) {
            titleBar.setMainTitleText(remindCellModel.getTitleText());
        }
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        ringSet = remindCellModel.ringSet;

        UITableViewSectionModel section = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        switchCellModel.checked = remindCellModel.enabled;
        section.addCellModel(switchCellModel);

        // On S_OR_Z devices this row is section 1, row 0, which is the position MyDelegate tests
        // before opening the ring editor.
        if (S_Tools.is_S_OR_Z){
            section = mTableViewModel.appendNewSectionModel();
            ringCellModel = new UITableViewCellModel();
            ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            ringCellModel.accessoryType = 3;
            ringCellModel.setTitleText(getText(R.string.vibration_type));
            ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            section.addCellModel(ringCellModel);
        }

       // On other devices section 1 holds the isAaronLi switch instead, which is why the click
       // handler also checks is_S_OR_Z.
       if (!S_Tools.is_S_OR_Z){
            section = mTableViewModel.appendNewSectionModel();
            section.setSectionFooterTitle(getText(R.string.sedentary_disturbance_time));
            AaronLiSwitchCellModel = new SwitchTableViewCellModel();
            AaronLiSwitchCellModel.setTitleText(getText(R.string.sedentary_disturbance_on_off));
            AaronLiSwitchCellModel.checked = remindCellModel.isAaronLi;
            section.addCellModel(AaronLiSwitchCellModel);
        }

        // The picker needs both cell id 7 and a true AppUtils.isFunction(deviceVersionHigh, 4);
        // callback repeats both tests, since mPickerCellModel is null otherwise.
        if (S_Tools.is_S_OR_Z && remindCellModel.getCellId()==7){
            if (AppUtils.isFunction(deviceVersionHigh, 4)) {
                section = mTableViewModel.appendNewSectionModel();
                String[] intervalTimeTypes = SettingUtils.getVibrationTypeOptions(getContext(), mVibrationTypes);
                mPickerCellModel = new PickerCellModel();
                mPickerCellModel.setTitleText(getText(R.string.settings_interval_time));
                mPickerCellModel.optionsArray = new String[][]{intervalTimeTypes};

                // The stored sedentaryInterval is turned into its option name and given as the
                // picker's selected value.
                String vibrationTypeName = SettingUtils.parseVibrationTypeName(getContext(), remindCellModel.sedentaryInterval).toString();
                mPickerCellModel.detailSuffix = remindCellModel.hourUnit;
                mPickerCellModel.setSelectedValues(new String[]{vibrationTypeName});
                mPickerCellModel.detailMode = 2;
                section.addCellModel(mPickerCellModel);
            }
        }

        // The period section is added for every reminder.
        section = mTableViewModel.appendNewSectionModel();
        section.setSectionHeaderTitle(getString(R.string.settings_notification_period));

        startTimeCellModel = new TimePickerCellModel();
        startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
        // On S_OR_Z devices the period is whole hours: start minute pinned to 0, end minute to 59,
        // so hours 9 and 17 show as 9:00 to 17:59.
        if (S_Tools.is_S_OR_Z){
            startTimeCellModel.setBlockMinute(0);
            startTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.startHour, 0));
        }else {
            startTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.startHour, remindCellModel.startMinue));
        }
        startTimeCellModel.setIs12Hours(remindCellModel.isIs12Hours());
        section.addCellModel(startTimeCellModel);

        endTimeCellModel = new TimePickerCellModel();
        endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
        if (S_Tools.is_S_OR_Z){
            endTimeCellModel.setBlockMinute(59);
            endTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.endHour, 59));
        } else {
            endTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.endHour, remindCellModel.endMinuse));
        }
        endTimeCellModel.setIs12Hours(remindCellModel.isIs12Hours());
        section.addCellModel(endTimeCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MyDataSource());
        // The delegate routes clicks on the vibration-type row to the ring editor.
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        remindCellModel.enabled = switchCellModel.checked;
        // ringSet is written back on both device kinds; on non-S_OR_Z devices it still holds the
        // value read in initViewModels.
        remindCellModel.ringSet = ringSet;

        remindCellModel.startHour = CalendarUtils.hourFromDate(startTimeCellModel.getDate());
        remindCellModel.endHour = CalendarUtils.hourFromDate(endTimeCellModel.getDate());

        // S_OR_Z keeps hours only and may update the interval; other devices also store isAaronLi
        // and both minutes, then refresh with S_updateValueText.
        if (S_Tools.is_S_OR_Z){
            if (remindCellModel.getCellId()==7 && AppUtils.isFunction(deviceVersionHigh, 4)){

                // Only the first picker column is read; a row outside 0..3 would overflow
                // mVibrationTypes.
                int index = mPickerCellModel.selectedRows[0];
                remindCellModel.sedentaryInterval = mVibrationTypes[index];

            }
            remindCellModel.updateValueText();
        }else {
            remindCellModel.isAaronLi = AaronLiSwitchCellModel.checked;
            remindCellModel.startMinue = CalendarUtils.minuesFromDate(startTimeCellModel.getDate());
            remindCellModel.endMinuse = CalendarUtils.minuesFromDate(endTimeCellModel.getDate());
            remindCellModel.S_updateValueText();
        }

        setResult(Activity.RESULT_OK);
    }

    // MARK: - private methods
    private void gotoRingEdit() {
        // Request code 7 matches the case handled in onFragmentResult, and the current ringSet is
        // passed so the editor opens on it.
        RingEditFragment fragment = new RingEditFragment();
        fragment.requestCode = 7;
        fragment.ringSet = ringSet;
        presentFragmentForResult(7, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle bundle) {
        // A non-OK result or a null bundle leaves ringSet and the row unchanged.
        if (resultCode == Activity.RESULT_OK && null != bundle) {
            switch (requestCode) {
                case 7:
                    // The returned byte replaces ringSet; the row is then redrawn at
                    // mLastSelectedIndexPath, the path saved by the click that opened the editor.
                    ringSet = bundle.getByte("EXTRA_RINGSET");
                    ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                    mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                    break;
            }
        }
    }

    // MARK: - delegate BEGIN
    class MyDataSource extends MTableViewDataSource {
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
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

    /**
     * Stores every clicked path first, then opens the ring editor only for the vibration-type row.
     */
    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;
            if (indexPath.section == 1 && indexPath.row == 0 && S_Tools.is_S_OR_Z) {
                gotoRingEdit();
            }
        }
    }
    // MARK: - delegate END
}
