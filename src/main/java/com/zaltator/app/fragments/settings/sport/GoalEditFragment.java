/*
 * Edits one goal value held in a GoalCellModel that the caller supplies. initViewModels copies the
 * model's value and vibration setting into local state and into the rows. The vibration row opens
 * RingEditFragment, and onFragmentResult stores the vibration byte it returns. callback writes
 * ringSet and the picked value back into the same GoalCellModel and reports RESULT_OK. The
 * inherited requestCode decides which option list and unit suffix the picker uses.
 */
package com.zaltator.app.fragments.settings.sport;

import android.app.Activity;
import android.os.Bundle;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.alarms.RingEditFragment;
import com.zaltator.app.fragments.editor.GoalCellModel;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

public class GoalEditFragment extends EditTableViewFragment {

    /**
     * Supplied by the caller and dereferenced without a null check in initTitleBar, initViewModels
     * and callback, so it must be set before those run; callback changes this object in place.
     */
    public GoalCellModel goalCellModel;
    private PickerCellModel mPickerCellModel;

    /**
     * Creates picker cells for rows whose view type is R.id.cell_viewType_picker and hands every
     * other view type to the inherited data source.
     */
    class MyDataSource extends MTableViewDataSource {

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }

    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Recorded on every click so onFragmentResult can reload the vibration row after
            // RingEditFragment returns.
            mLastSelectedIndexPath = indexPath;
            if (indexPath.section == 0 && indexPath.row == 0) {// ringset
                // ringCellModel exists only when the vibration section was built. Without it,
                // section 0, row 0 is the picker, and this guard keeps a click there from opening
                // the vibration editor.
                if (S_Tools.is_S_OR_Z && ringCellModel != null) {
                    gotoRingEdit();
                }
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // title
        titleBar.setMainTitleText(goalCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        // Working copy of the vibration setting; goalRingSet on the model is only written back in
        // callback.
        ringSet = goalCellModel.goalRingSet;
        if (goalCellModel.getCellId() == 3 && S_Tools.is_S_OR_Z) {
            // vibration type row only for cell id 3 on S/Z devices
            final UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

            ringCellModel = new UITableViewCellModel();
            ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            ringCellModel.accessoryType = 3;
            ringCellModel.setTitleText(getText(R.string.vibration_type));
            ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));

            sectionModel.addCellModel(ringCellModel);
        }

        final UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(goalCellModel.getTitleText());
        mPickerCellModel.detailMode = 0;

        mPickerCellModel.detailSuffix = goalCellModel.goalUnit;

        // requestCode 3 gives steps options and 4 gives calorie options. Any other value gives
        // distance options, and the suffix then switches to imperialUnit when isImperial is set.
        if (requestCode == 3) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createStepsGoalOptionsArray();
        } else if (requestCode == 4) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createCalorieGoalOptionsArray();
        } else {
            if (goalCellModel.isImperial) {
                mPickerCellModel.detailSuffix = goalCellModel.imperialUnit;
            }
            mPickerCellModel.optionsArray = PickerOptionsUtils.createDistanceGoalOptionsArray();
        }
        // The picker is preselected with the stored goal as a single string; for example, a
        // goalValue of 8000 becomes {"8000"}.
        String[] values = {Integer.toString(goalCellModel.goalValue)};
        mPickerCellModel.setSelectedValues(values);

        sectionModel.addCellModel(mPickerCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // Installs the picker-aware data source and the click delegate once the base setup has
        // run.
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        // Copies the edited state back into the caller's model and refreshes its display text
        // through updateValueText. RESULT_OK then tells the caller to read the changes.
        goalCellModel.goalRingSet = ringSet;
        goalCellModel.goalValue = mPickerCellModel.getSelectedIntSum();
        goalCellModel.updateValueText();
        setResult(Activity.RESULT_OK);
    }

    //
    // = Rings
    //

    private byte ringSet;

    private NSIndexPath mLastSelectedIndexPath;

    private UITableViewCellModel ringCellModel;

    private void gotoRingEdit() {
        RingEditFragment fragment = new RingEditFragment();
        fragment.ringSet = ringSet;
        // Request code 7 is the one onFragmentResult matches to read the chosen vibration.
        presentFragmentForResult(7, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // A cancelled result or a missing Bundle leaves ringSet and the row unchanged.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        switch (requestCode) {
            case 7:// 选择振动
                // Bundle.getByte returns 0 when the key is absent. ringCellModel is non-null here
                // because code 7 is only requested from gotoRingEdit, which runs only when that
                // row exists.
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                break;
        }
    }
}
