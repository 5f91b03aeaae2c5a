/*
 * Builds a date picker, a time picker and a two-row table (vibration type, label) from the fields
 * the caller sets, and returns the edited values when the fragment finishes. initModes and both
 * pickers' listeners all write to one shared Calendar. date is recomputed from that Calendar after
 * each change, so it always holds the picked day and minute. The vibration row opens
 * RingEditFragment with the row's tag as request code, and onFragmentResult writes the chosen byte
 * back into ringSet and into the row. onFinish uses the edit mode and the button pressed to decide
 * whether callback builds the OK bundle or the caller gets RESULT_CANCELED.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.TimePicker;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.managers.ByteLengthFilter;
import com.zaltator.app.utils.TimePickerUtils;
import com.boAt.wearables.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Adds or edits a schedule (a one-time reminder at a date and time, band family only), the
 * schedule counterpart of BHClockEditingFragment: a date and a time picker, the vibration row and
 * the label row. The result bundle holds KeyEditMode, KeyRingSet, KeyDate (ms) and
 * KeyAlarmContent.
 */
public class BHScheduleEditingFragment extends BaseFragment {

    /**
     * Row tags; CellTagsRingSet is also the request code for the vibration editor, which
     * onFragmentResult matches.
     */
    private @interface CellTags {
        int CellTagsRingSet = 0x1000;
        int CellTagsLabel = 0x1002;
    }

    public static final int EditModeAdd = 0;
    public static final int EditModeEdit = 1;

    public static final String KeyEditMode = "KeyEditMode";
    public static final String KeyRingSet = "KeyRingSet";
    public static final String KeyDate = "KeyDate";
    public static final String KeyAlarmContent = "KeyAlarmContent";

    /**
     * A schedule record holds 30 content bytes (BHAlarmsInfo.BHAlarmScheduleModel); longer labels
     * are cut while typing.
     */
    public static final int MAX_CONTENT_BYTES = 30;

    // Arguments
    public int requestCode;
    public int editMode = EditModeAdd;
    /**
     * Vibration code passed to and returned from RingEditFragment; initModes overwrites it with 33
     * in add mode.
     */
    public byte ringSet;
    /**
     * Must be set in edit mode before the view is created, since initModes passes it to
     * Calendar.setTime; after that it mirrors calendar.
     */
    public Date date;
    public String alarmContent;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    private UITableViewCellModel ringCellModel;
    private EditTableViewCellModel contentCellModel;
    /**
     * Holds the picked date and time together: the date listener changes only year, month and day,
     * and the time listener only hour and minute, so choosing a new day keeps the chosen time.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * The row tapped last; onFragmentResult reloads it after the vibration editor returns.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Set by the title buttons just before popOut, and read in onFinish.
     */
    private boolean isEditApplied;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        initTitleBar();

        mDatePicker = findViewById(R.id.fragment_schedule_detail_datePicker);
        mTimePicker = findViewById(R.id.fragment_schedule_detail_timePicker);
        mTableView = findViewById(R.id.fragment_schedule_detail_tableView);

        // Blocks focus for the pickers' child views, so no text field inside them takes input
        // focus.
        mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Only the system value "24" switches the picker; any other value, or none, leaves the
        // picker's default.
        String time12_24 = Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24);
        if ("24".equals(time12_24)) {
            mTimePicker.setIs24HourView(true);
        }

        // initModes must run first: it sets ringSet in add mode, and initViewModels shows that
        // value in the vibration row.
        initModes();
        initViewModels();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    private void initTitleBar() {
        if (editMode == EditModeEdit) {
            titleBar.setTitleBarStyle(3);
            titleBar.setLeftTitleDrawable(R.drawable.ic_back);
            titleBar.setLeftTitleText(getText(R.string.lookgps_back));
        }
    }

    /**
     * In add mode the schedule starts an hour from now, with the default vibration; in edit mode
     * the caller sets date, ringSet and alarmContent before the view is created.
     */
    private void initModes() {
        if (editMode == EditModeAdd) {
            ringSet = 33;
            // Seconds and milliseconds are zeroed next, so 10:17:42.500 becomes 11:17:00.000.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            calendar.setTime(date);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        date = calendar.getTime();

        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, monthOfYear, dayOfMonth) -> {
                    // Only the date fields change here; the hour, the minute and the zeroed
                    // seconds stay.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    date = calendar.getTime();
                });
        // Schedules lie ahead; days before today cannot be picked.
        mDatePicker.setMinDate(Math.min(System.currentTimeMillis(), calendar.getTimeInMillis()) - 1000);

        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            date = calendar.getTime();
        });
    }

    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        UITableViewSectionModel model = mTableViewModel.appendNewSectionModel();
        ringCellModel = new UITableViewCellModel();
        ringCellModel.tag = CellTags.CellTagsRingSet;
        ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringCellModel.accessoryType = 3;
        ringCellModel.setTitleText(getText(R.string.vibration_type));
        ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        model.addCellModel(ringCellModel);

        model = mTableViewModel.appendNewSectionModel();
        contentCellModel = new EditTableViewCellModel();
        contentCellModel.tag = CellTags.CellTagsLabel;
        contentCellModel.setTitleText(getText(R.string.alarm_RemindLabel));
        contentCellModel.editHint = getString(R.string.alarm_LabelHint);
        contentCellModel.setDetailText(alarmContent);
        contentCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(MAX_CONTENT_BYTES)};
        model.addCellModel(contentCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // The picker fix is applied only while the time picker is shown.
        if (mTimePicker.getVisibility() == View.VISIBLE) {
            TimePickerUtils.fixNotDisplayBug(mTimePicker);
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // As for clocks: back applies the edit of an existing schedule, and discards a new one.
        isEditApplied = editMode == EditModeEdit;
        popOut();
    }

    @Override
    protected void onRightTitleClicked() {
        // Save returns the schedule in either mode.
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        // Edit mode always returns OK, so leaving an existing schedule keeps the picked values; a
        // new schedule is returned only after save, and otherwise the caller gets RESULT_CANCELED
        // with no bundle.
        if (isEditApplied || editMode == EditModeEdit) {
            callback();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onFinish();
    }

    private void callback() {
        // The label is read from the cell model, not from the edit text; it is null when the model
        // has no text.
        CharSequence content = contentCellModel.getDetailText();
        alarmContent = content != null ? content.toString() : null;

        Bundle bundle = new Bundle();
        bundle.putInt(KeyEditMode, editMode);
        bundle.putByte(KeyRingSet, ringSet);
        bundle.putString(KeyAlarmContent, alarmContent);
        // KeyDate is epoch milliseconds on a whole minute, since initModes zeroed the seconds and
        // no listener sets them.
        bundle.putLong(KeyDate, date.getTime());
        setResult(Activity.RESULT_OK, bundle);
    }

    private void gotoRingEdit(int requestCode) {
        RingEditFragment editor = new RingEditFragment();
        // The tag doubles as request code, and the current byte goes in; the chosen byte comes
        // back through onFragmentResult.
        editor.requestCode = requestCode;
        editor.ringSet = ringSet;
        presentFragmentForResult(requestCode, editor);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Only an OK result for the vibration request is taken; a cancelled editor leaves ringSet
        // as it was.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == CellTags.CellTagsRingSet) {
            ringSet = data.getByte(RingEditFragment.EXTRA_RINGSET);
            ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            // The last tapped row is the vibration row, since only that row opens the editor.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    /**
     * Serves mTableViewModel, building an EditTableViewCell for the label row's view type and a
     * plain cell for every other row.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell cell = new EditTableViewCell(getContext(), viewType);
                // The label is kept to one line, and the keyboard offers Done instead of a
                // newline.
                cell.getEditText().setTextColor(Color.DKGRAY);
                cell.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                cell.getEditText().setSingleLine();
                return cell;
            }
            return new UITableViewCell<UITableViewCellModel>(getContext(), viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // Rows are told apart by tag, not by position.
            if (cellModel.tag == CellTags.CellTagsRingSet) {
                gotoRingEdit(cellModel.tag);
            } else if (cellModel.tag == CellTags.CellTagsLabel) {
                ((EditTableViewCell) cell).getEditText().requestFocus();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms_editing_schedule;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
