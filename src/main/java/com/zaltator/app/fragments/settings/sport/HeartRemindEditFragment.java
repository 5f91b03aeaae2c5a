/*
 * Edits a heart-rate alarm held in an HrAlarmCellModel supplied by the caller, using an on/off
 * switch, an optional vibration row and a picker for the threshold rate. initViewModels copies
 * enabled, ringSet and heartRate into the row models. The vibration row opens RingEditFragment,
 * and its result updates the local ringSet. callback copies the switch state, ringSet and picked
 * rate back into the same model and sets RESULT_OK. The inherited requestCode chooses between the
 * high-alarm and low-alarm titles and options.
 */
package com.zaltator.app.fragments.settings.sport;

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
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.alarms.RingEditFragment;
import com.zaltator.app.fragments.editor.HrAlarmCellModel;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.boAt.wearables.R;

public class HeartRemindEditFragment extends EditTableViewFragment {

    /**
     * Must be assigned before initTitleBar, initViewModels and callback run, since each
     * dereferences it without a null check; callback changes this object in place.
     */
    public HrAlarmCellModel heartRemindCellModel;

    /**
     * Besides creating switch and picker cells, forwards section header and footer titles to the
     * table model.
     */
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
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }

    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Recorded on every click so onFragmentResult can reload the vibration row once the
            // editor returns.
            mLastSelectedIndexPath = indexPath;
            // Section 1 is the vibration row only when hasRingSet created it. Otherwise section 1
            // holds the picker, and the ringCellModel null check keeps a click there from opening
            // the editor.
            if (indexPath.section == 1 && indexPath.row == 0 && ringCellModel != null) {// ringset
                gotoRingEdit();
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // title
        titleBar.setMainTitleText(heartRemindCellModel.getTitleText());
    }

    /**
     * Row models kept as fields so callback can read their edited state back.
     */
    private SwitchTableViewCellModel switchCellModel;
    private UITableViewCellModel ringCellModel;
    private PickerCellModel pickerCellModel;

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        // The switch starts from the model's enabled flag, and callback copies checked back into
        // it.
        switchCellModel.checked = heartRemindCellModel.enabled;

        sectionModel.addCellModel(switchCellModel);

        // Copied even when hasRingSet is false; the editor can then never be opened, so callback
        // writes back the original value.
        ringSet = heartRemindCellModel.ringSet;
        if (heartRemindCellModel.hasRingSet) {
            // Reassigning sectionModel here and below gives the layout: section 0 switch, section
            // 1 vibration when present, then the picker section.
            sectionModel = mTableViewModel.appendNewSectionModel();

            ringCellModel = new UITableViewCellModel();
            ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            ringCellModel.accessoryType = 3;
            ringCellModel.setTitleText(getText(R.string.vibration_type));
            ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));

            sectionModel.addCellModel(ringCellModel);
        }

        sectionModel = mTableViewModel.appendNewSectionModel();

        pickerCellModel = new PickerCellModel();
        pickerCellModel.detailMode = 0;
        // requestCode 5 selects the highest-rate title and the high-alarm options; any other code
        // selects the lowest-rate ones.
        if (requestCode == 5) {
            pickerCellModel.setTitleText(getText(R.string.heartrate_highest));
            pickerCellModel.optionsArray = PickerOptionsUtils.createHeartHighAlarmOptions();
        } else {
            pickerCellModel.setTitleText(getText(R.string.heartrate_lowest));
            pickerCellModel.optionsArray = PickerOptionsUtils.createHeartLowAlarmOptions();
        }
        // Preselects the stored rate as a single string; for example, a heartRate of 120 becomes
        // {"120"}.
        String[] values = {Integer.toString(heartRemindCellModel.heartRate)};
        pickerCellModel.setSelectedValues(values);

        sectionModel.addCellModel(pickerCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // Installs the data source that builds switch and picker cells, plus the click delegate,
        // after the base setup.
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        // Writes the switch, vibration and picked rate into the caller's model and refreshes its
        // text before signalling RESULT_OK.
        heartRemindCellModel.enabled = switchCellModel.checked;
        heartRemindCellModel.ringSet = ringSet;
        heartRemindCellModel.heartRate = pickerCellModel.getSelectedIntSum();
        heartRemindCellModel.updateValueText();
        setResult(Activity.RESULT_OK);
    }

    //
    // = Rings
    //

    private byte ringSet;

    private NSIndexPath mLastSelectedIndexPath;

    private void gotoRingEdit() {
        RingEditFragment fragment = new RingEditFragment();
        // The child gets requestCode 7, the same code passed to presentFragmentForResult and
        // matched in onFragmentResult.
        fragment.requestCode = 7;
        fragment.ringSet = ringSet;
        presentFragmentForResult(7, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // A cancelled result or a missing Bundle leaves ringSet and the row as they were.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        switch (requestCode) {
            case 7:// 选择振动
                // Bundle.getByte returns 0 if the key is absent. ringCellModel is non-null here
                // because gotoRingEdit runs only when that row exists.
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                break;
        }
    }
}
