/*
 * Edits one alarm: a time picker writes hour and minute into a shared Calendar and into `date`,
 * while a table shows a repeat row and, only when S_Tools.is_S_OR_Z holds, a vibration-type row
 * and a label field. Tapping the vibration or repeat row opens a child fragment for result, with
 * the row's tag as request code. onFragmentResult stores the returned byte and reloads the tapped
 * row. On finish the values are packed into a result Bundle under the Key* names, or
 * RESULT_CANCELED is set. Callers set editMode, and in edit mode also date, ringSet, alarmSet and
 * alarmContent, before the view is created, since initModes and initTitleBar read them there.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.managers.ByteLengthFilter;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.app.utils.TimePickerUtils;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class BHClockEditingFragment extends BaseFragment {

    @Retention(RetentionPolicy.SOURCE)
    public @interface EditMode {
    }

    /**
     * Each value is both a row's tag and the request code of the child fragment that row opens, so
     * onFragmentResult can map a result back to its row.
     */
    private @interface CellTags {
        int CellTagsRingSet = 0x1000;
        int CellTagsRepeat = 0x1001;
        int CellTagsLabel = 0x1002;
    }

    public static final int EditModeAdd = 0;
    public static final int EditModeEdit = 1;

    /**
     * Bundle keys under which callback() hands the edited values back to the parent.
     */
    public static final String KeyEditMode = "KeyEditMode";
    public static final String KeyRingSet = "KeyRingSet";
    public static final String KeyDate = "KeyDate";
    public static final String KeyAlarmSet = "KeyAlarmSet";
    public static final String KeyAlarmContent = "KeyAlarmContent";

    // Arguments
    public int requestCode;
    public int editMode = EditModeAdd;
    public byte ringSet;
    public Date date;
    /**
     * Weekday repeat selection plus the enabled flag, as set by BHAlarmSet.setAlarmEnabled; passed
     * to the repeat picker as weekSet.
     */
    public byte alarmSet;
    public String alarmContent;

    private TimePicker mTimePicker;
    private UITableView mTableView;
    private UITableViewCellModel ringCellModel;
    private UITableViewCellModel repeatCellModel;
    private EditTableViewCellModel contentCellModel;
    private UITableViewModel mTableViewModel;
    /**
     * Shared by initModes and the time listener; `date` is always rebuilt from it after a time
     * change.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Set on each row tap and used in onFragmentResult to reload that row.
     */
    private NSIndexPath mLastSelectedIndexPath;
    private boolean isEditApplied; // Whether the edit was applied.

    private LinearLayout layout;
    private InputMethodManager inputMethodManager;

    /**
     * Minute saved in initModes so the first time-change callback can restore it.
     */
    private int minutes;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        initTitleBar();

        // On view created
        mTimePicker = findViewById(R.id.fragment_alarms_detail_timePicker);
        mTableView = findViewById(R.id.fragment_alarms_detail_tableView);

        // Blocks focus on the picker's inner fields, so they don't take keyboard focus.
        mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // 检测系统的设置是否为24小时制
        String time12_24 = Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24);
        // A null or "12" setting leaves the picker's default mode; equals on the literal also
        // handles null.
        if ("24".equals(time12_24)) { // 设置24小时制
            mTimePicker.setIs24HourView(true);
        }

        /**
         * OnTimeChangedListener refreshes when 'hour' or 'minute' was changed.
         * On the first change the initial minutes are kept.
         */

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int min) {
                // isFirst is still true during initModes, because the listener is attached first.
                // setCurrentHour fires here before the picker's minute is set. For example, with
                // saved minutes 30 and the picker still showing 7:05, the first call sets hour 7
                // and keeps 30 rather than 5.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                if (isFirst) {
                    isFirst = false;
                    if (minutes != min) {
                        calendar.set(Calendar.MINUTE, minutes);
                    } else {
                        calendar.set(Calendar.MINUTE, min);
                    }
                } else {
                    calendar.set(Calendar.MINUTE, min);
                }

                // Updated on every change so callback() sends the latest picked time.
                date = calendar.getTime();
            }
        });

        // Must follow the listener setup (see above) and precede initViewModels, which reads
        // ringSet and alarmSet set here.
        initModes();
        initViewModels();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());

        layout = findViewById(R.id.clock_linearLayout);

        // Make the input disappear when the cursor moves out of the edittext widget
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Walks the whole layout so a touch anywhere outside an EditText hides the keyboard.
        UpdateUI(layout);
    }

    private void initTitleBar() {
        // Only edit mode changes the title bar, giving it a back item.
        if (editMode == EditModeEdit) {
            titleBar.setTitleBarStyle(3);
            titleBar.setLeftTitleDrawable(R.drawable.ic_back);
            titleBar.setLeftTitleText(getText(R.string.lookgps_back));
        }
    }

    private void initModes() {
        if (editMode == EditModeAdd) {
            // A new alarm starts at the current time with ringSet 33.
            ringSet = 33;
            date = calendar.getTime();

            // The starting repeat byte depends on the device family, 0 or all bits set. The
            // enabled flag is then turned on either way.
            if (S_Tools.is_S_OR_Z) {
                alarmSet = 0;
            } else {
                alarmSet = (byte) 0xFF;
            }
            alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, true); // when create a new alarm , enabled by default
        } else {
            // In edit mode, start from the given date
            calendar.setTime(date);
        }
        // Saved before the picker is moved, since moving it triggers the listener.
        minutes = calendar.get(Calendar.MINUTE);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // From here on every time change takes the picker's minute directly.
        isFirst = false;
    }

    private void initViewModels() {
        // Header section
        mTableViewModel = new UITableViewModel();

        // Content section
        UITableViewSectionModel model = mTableViewModel.appendNewSectionModel();
        // The vibration row exists only on these devices, so row positions shift. The delegate
        // therefore matches rows by tag, not by index.
        if (S_Tools.is_S_OR_Z) {
            ringCellModel = new UITableViewCellModel();
            ringCellModel.tag = CellTags.CellTagsRingSet;
            ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            ringCellModel.accessoryType = 3;
            ringCellModel.setTitleText(getText(R.string.vibration_type));
            ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            model.addCellModel(ringCellModel);
        }
        repeatCellModel = new UITableViewCellModel();
        repeatCellModel.tag = CellTags.CellTagsRepeat;
        repeatCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        repeatCellModel.accessoryType = 3;
        repeatCellModel.setTitleText(getText(R.string.alarm_Repeat));
        repeatCellModel.setDetailText(CalendarUtils.getSelectedWeekTxt(alarmSet, getResources()));
        model.addCellModel(repeatCellModel);

        if (S_Tools.is_S_OR_Z) {
            model = mTableViewModel.appendNewSectionModel();
            model.setSectionFooterTitle(getString(R.string.alarm_ClockLabelTips));
            contentCellModel = new EditTableViewCellModel();
            contentCellModel.tag = CellTags.CellTagsLabel;
            contentCellModel.setTitleText(getText(R.string.alarm_RemindLabel));
            contentCellModel.editHint = getString(R.string.alarm_LabelHint);
            contentCellModel.setDetailText(alarmContent);
            // The label input is limited by a ByteLengthFilter built with 15.
            contentCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(15)};
            model.addCellModel(contentCellModel);
        }
    }

    private boolean isFirst = true;

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // The picker fix is applied only when the picker is visible.
        if (mTimePicker.getVisibility() == View.VISIBLE) {
            TimePickerUtils.fixNotDisplayBug(mTimePicker);
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // Back counts as applied in edit mode but cancels in add mode.
        isEditApplied = editMode == EditModeEdit ? true : false;
        popOut();
    }

    @Override
    protected void onRightTitleClicked() {
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        // Callback data to your parent fragment;
        if (isEditApplied || editMode == EditModeEdit) {
            callback();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onFinish();
    }

    private void callback() {
        if (S_Tools.is_S_OR_Z) {
            // The label is read from the cell model at finish time, and a null detail text stays
            // null. The guard is needed because contentCellModel is only built on these devices.
            alarmContent = contentCellModel.getDetailText() == null ? null : contentCellModel.getDetailText().toString();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KeyEditMode, editMode);
        bundle.putByte(KeyRingSet, ringSet);
        bundle.putString(KeyAlarmContent, alarmContent);
        // Sent as epoch milliseconds, so `date` must be set by now: by initModes in add mode, or
        // by the caller in edit mode.
        bundle.putLong(KeyDate, date.getTime());
        bundle.putByte(KeyAlarmSet, alarmSet);

        S_Tools.byteToBit(alarmSet);

        setResult(Activity.RESULT_OK, bundle);
    }

    /**
     * requestCode is the tapped row's tag, which lets onFragmentResult recognise the reply.
     */
    private void gotoRingEdit(int requestCode) {
        RingEditFragment editor = new RingEditFragment();
        editor.requestCode = requestCode;
        editor.ringSet = ringSet;
        presentFragmentForResult(requestCode, editor);
    }

    private void gotoWeekdayRepeatSelect(int requestCode) {
        BHWeekRepetionFragment weekdaysSelect = new BHWeekRepetionFragment();
        weekdaysSelect.requestCode = requestCode;
        weekdaysSelect.weekSet = alarmSet;
        presentFragmentForResult(requestCode, weekdaysSelect);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        if (resultCode == Activity.RESULT_OK && data != null) {

            // The request code tells which child replied. Each child returns its byte under its
            // own key.
            if (requestCode == CellTags.CellTagsRingSet) {
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            } else if (requestCode == CellTags.CellTagsRepeat) {
                alarmSet = data.getByte("KeyWeekdatRepeat");
                repeatCellModel.setDetailText(CalendarUtils.getSelectedWeekTxt(alarmSet, getResources()));
            }

            // Redraws only the row that was tapped so its new detail text shows.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    /**
     * Answers every table query from mTableViewModel, so rows and sections mirror the models built
     * in initViewModels.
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
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Label cells are single-line and dark gray, with a Done action on the keyboard.
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell cell = new EditTableViewCell(getContext(), viewType);
                cell.getEditText().setTextColor(Color.DKGRAY);
                cell.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                cell.getEditText().setSingleLine();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cell.getEditText().setShowSoftInputOnFocus(true);
                }

                return cell;
            } else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }

            // Value1 rows, used for vibration and repeat, use the plain cell.
            return new UITableViewCell<UITableViewCellModel>(getContext(), viewType);
        }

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
            // The keyboard is hidden before a child fragment opens, so it doesn't stay up over
            // that fragment.
            if (cellModel.tag == CellTags.CellTagsRingSet) {
                //让软键盘隐藏不弹出
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                gotoRingEdit(cellModel.tag);
            } else if (cellModel.tag == CellTags.CellTagsRepeat) {
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                gotoWeekdayRepeatSelect(cellModel.tag);
            } else if (cellModel.tag == CellTags.CellTagsLabel) {
                //让软键盘弹出
                EditTableViewCell editTableViewCell = ((EditTableViewCell) cell);

                // Focus comes first so the soft input has a target. Flag 2 is
                // InputMethodManager.SHOW_FORCED.
                editTableViewCell.getEditText().requestFocus();//获得焦点
                inputMethodManager.showSoftInput(editTableViewCell.getEditText(), 2);//显示软键盘
            }
        }
    }

    /**
     * Recurses through every descendant of v. Each non-EditText view gets a touch listener that
     * hides the keyboard, while EditTexts are left alone so tapping them still edits.
     */
    public void UpdateUI(View v) {
        //点击其他地方 EditText 收缩
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘,点击任何控件隐藏软键盘，不会弹起软键盘
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work normally.
                    return false;
                }
            });
        }

        //如果是容器,获取里面所有的子view
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                UpdateUI(innerView);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms_editing_clock;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        // Always true for this screen.
        return true;
    }
}
