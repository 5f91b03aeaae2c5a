/*
 * Shows the device's four alarm clocks and up to four dated schedules, with a month calendar where
 * selecting a date adds a schedule and deselecting it removes one. Section 0 of mTableViewModel
 * holds the four AlarmCellModel rows, and section 1 holds ScheduleCellModel rows only while
 * mScheduleSectionModel is non-null. When the view appears, mAlarmsDelegate is started and asked
 * for data after 500 ms. onAlarmsUpdated then copies the received BHAlarmsInfo into the cell
 * models and the calendar. Cell clicks and new schedules open AlarmEditorFragment and record
 * mLastIndexPath, whose row onFragmentResult reloads. onFinish turns the models back into a
 * BHAlarmsInfo and passes it to the delegate.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.cells.AlarmCell;
import com.zaltator.app.cells.AlarmCellModel;
import com.zaltator.app.cells.ScheduleCell;
import com.zaltator.app.cells.ScheduleCellModel;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.AlarmEditorFragment;
import com.zaltator.app.fragments.editor.AlarmEditorView;
import com.zaltator.app.managers.AlarmsDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.boAt.wearables.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts both as the delegate's callback for received alarm data and as the calendar's
 * date-selection listener.
 */
public class AlarmsFragment extends BaseFragment implements AlarmsDelegate.AlarmsCallback,
        OnDateSelectedListener {
    private MaterialCalendarView mCalendarView;
    private UITableView mTableView;
    /**
     * Shared with the data source adapter, so any change here shows up after mTableView.reload().
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * Null exactly when the table has no section 1; getScheduleSectionModel creates it and the
     * removal paths reset it to null.
     */
    private UITableViewSectionModel mScheduleSectionModel;

    /**
     * Set before an editor opens, so onFragmentResult knows which row to reload.
     */
    private NSIndexPath mLastIndexPath;// last reference index path

    private AlarmsDelegate mAlarmsDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so it is ready when onViewAppeared calls onStart
        // and requestUpdate.
        mAlarmsDelegate = new AlarmsDelegate(this, this);
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_alarms);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(
                R.drawable.new_share));
        // The share action goes to whichever host activity type matches AppUtils.isSwatch; if the
        // host is the other type, the click does nothing.
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (AppUtils.isSwatch) {
                    if (activity instanceof MainActivity2) {
                        ((MainActivity2) activity).onShareAction();
                    }
                } else {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onShareAction();
                    }
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mCalendarView = findViewById(R.id.alarmFragment_calendarView);
        mTableView = findViewById(R.id.alarmFragment_tableView);
        mTableView.setSectionHeaderSeparatorEnable(false);
        mTableView.setSectionFooterSeparatorEnable(false);
        // The selectable range runs from now to three months ahead, e.g. the 15th of one month up
        // to the 15th three months later.
        Calendar maximumCalendar = Calendar.getInstance();
        maximumCalendar.add(Calendar.MONTH, 3);
        Date maximumDate = maximumCalendar.getTime();
        // Multiple selection lets every scheduled date stay marked at once.
        mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        mCalendarView.setWeekDayLabels(CalendarUtils.SHORT_WEEK_SYMBOLS);
        mCalendarView
                .state()
                .edit()
                .setMinimumDate(new Date())
                .setMaximumDate(maximumDate)
                .setCalendarDisplayMode(
                        CalendarMode.MONTHS).commit();
        mCalendarView.setOnDateChangedListener(this);

        // Builds section 0 first, so a schedule section appended later always lands at index 1,
        // which the rest of the code assumes.
        onCreateTableViewModel();
        mTableView.setTableViewDataSource(onCreateDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
    }

    private void onCreateTableViewModel() {
        UITableViewSectionModel sectionModel = mTableViewModel
                .appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getText(R.string.settings_alarms_title));
        AlarmCellModel cellModel;
        // Exactly four placeholder alarm rows (00:00, empty label), which onAlarmsUpdated and
        // saveAlarms address as rows 0 to 3.
        for (int i = 0; i < 4; i++) {
            cellModel = new AlarmCellModel();
            cellModel.time = CalendarUtils.dateFromHourMinute(0, 0);
            cellModel.alarmLabel = "";
            cellModel.alarmSet = 0x21;
            sectionModel.addCellModel(cellModel);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(R.string.settings_alarms);
        }
        // Starts the delegate first, then asks for fresh data after a 500 ms delay posted on the
        // content view.
        mAlarmsDelegate.onStart();

        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlarmsDelegate.requestUpdate();
            }

        }, 500l);
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        // Pairs with onStart in onViewAppeared.
        mAlarmsDelegate.onStop();
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onFinish() {
        // Saving happens on every finish, so whatever is in the cell models at that moment is sent
        // to the delegate.
        saveAlarms();
        super.onFinish();
    }


    /**
     * Lazily appends the schedule section after section 0, so it becomes section 1.
     */
    private UITableViewSectionModel getScheduleSectionModel() {
        if (mScheduleSectionModel == null) {
            mScheduleSectionModel = mTableViewModel.appendNewSectionModel();
            mScheduleSectionModel
                    .setSectionHeaderTitle(getText(R.string.settings_alarms_title_schedules));
        }
        return mScheduleSectionModel;
    }

    /**
     * New schedules start enabled, with empty content and ring set 0x21, the same default the
     * placeholder alarm rows use for alarmSet.
     */
    private ScheduleCellModel createScheduleCellModel(Date date) {
        ScheduleCellModel scheduleCellModel;
        scheduleCellModel = new ScheduleCellModel();
        scheduleCellModel.scheduleEnabled = true;
        scheduleCellModel.scheduleDate = date;
        scheduleCellModel.scheduleContent = "";
        scheduleCellModel.ringSet = 0x21;
        return scheduleCellModel;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date,
                               boolean selected) {
        // A new selection is kept only if there is room and a device is connected; otherwise the
        // calendar mark is undone, and a toast appears only in the disconnected case.
        if (selected) {
            if (shouldAddSchedule()) {
                if (BHUartBinder.getInstance().isConnected()) {
                    addSchedule(date.getDate());
                }
                else{
                    widget.setDateSelected(date, false);
                    Toast.makeText(getContext(), R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                }
            } else {
                widget.setDateSelected(date, false);
            }
        } else {
            // A deselection does not remove anything yet; it opens a confirmation sheet.
            shouldRemoveSchedule(date.getDate());
        }
    }

    private boolean shouldAddSchedule() {
        // Allows adding when no schedule section exists or it has fewer than four rows. For
        // example, with 3 schedules a fourth is added, but with 4 the new date is unselected
        // again.
        return mTableViewModel.numberOfSections() < 2
                || mTableViewModel.numberOfRowsInSection(1) < 4;
    }

    private void addSchedule(Date date) {
        final ScheduleCellModel scheduleCellModel = createScheduleCellModel(date);
        // Appends to section 1 (creating it if needed) and then reloads the table.
        getScheduleSectionModel().addCellModel(scheduleCellModel);
        mTableView.reload();
        scrollToBottom();
        // Scrolling is repeated after 300 ms because the reloaded table's bottom may have moved
        // since the immediate scroll.
        mTableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }

        }, 300l);
        mTableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The row index is computed when the runnable runs, as the last row of section 1,
                // which is the schedule just appended.
                mLastIndexPath = new NSIndexPath(1, getScheduleSectionModel()
                        .numOfRows() - 1);
                gotoAlarmEditor(scheduleCellModel);
            }

        }, 400l);
    }

    private void shouldRemoveSchedule(final Date date) {
        // Both outcomes keep the calendar in step with the table: confirming while connected
        // removes the schedule, while confirming while disconnected or cancelling selects the date
        // again.
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(R.string.settings_alarms_confirm_to_delete);
        actionSheet.addAlertAction(AlertAction.defaultAction(R.string.btn_sure,
                new ActionHandler() {
                    @Override
                    public void onActionClicked(ActionSheet actionSheet,
                                                AlertAction action) {
                        if (BHUartBinder.getInstance().isConnected()) {
                            removeSchedule(date);
                        }
                        else
                        {
                            mCalendarView.setDateSelected(date, true);
                            Toast.makeText(getContext(), R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
        actionSheet.addAlertAction(AlertAction.cancelAction(
                R.string.openshare_btn_cancel, new ActionHandler() {
                    @Override
                    public void onActionClicked(ActionSheet actionSheet,
                                                AlertAction action) {
                        mCalendarView.setDateSelected(date, true);
                    }
                }));
        actionSheet.show(true);
    }
    /**
     * Formats to the minute, so removeSchedule treats times such as 10:30:05 and 10:30:59 on the
     * same day as equal. A new formatter is built on each call and uses the default time zone.
     */
    public String DateTime(Date date) {
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = dateFormat.format(date);
        return dateTime;
    }
    /**
     * Removes only the first schedule whose date matches to the minute, then stops before indices
     * shift. If nothing matches, the table is still reloaded.
     */
    private void removeSchedule(Date date) {
        if (mScheduleSectionModel != null) {
            for (int i = 0; i < mScheduleSectionModel.numOfRows(); i++) {
                ScheduleCellModel cellModel = (ScheduleCellModel) mScheduleSectionModel.getCellModel(i);
                if (DateTime(cellModel.scheduleDate).equals(DateTime(date))) {
                    mScheduleSectionModel.removeCellModel(i);
                    break;
                }
            }
            // An emptied schedule section is dropped and the field reset, so the next add
            // recreates it as section 1.
            if (mScheduleSectionModel.numOfRows() == 0) {
                mTableViewModel.removeSectionModel(1);
                mScheduleSectionModel = null;
            }
            mTableView.reload();
            scrollToBottom();

        }
    }

    private void scrollToBottom() {
        // Scrolling works only when the fragment's root view is a NestedScrollView; otherwise
        // nothing happens.
        if (getView() != null && getView() instanceof NestedScrollView) {
            ((NestedScrollView) getView()).smoothScrollTo(0,
                    mTableView.getBottom());
        }
    }

    /**
     * Cell types are layout ids: the alarm and schedule layouts map to their cell classes, and any
     * other type falls back to the adapter's default.
     */
    private UITableViewDataSource onCreateDataSource() {
        return new TableViewDataSourceAdapter(mTableViewModel) {

            @Override
            public UITableViewCell onCreateTableViewCell(UITableView tableView,
                                                         int cellType) {
                if (cellType == R.layout.cell_alarms_clock) {
                    return AlarmCell.newInstance(getContext());
                } else if (cellType == R.layout.cell_alarms_schedule) {
                    return ScheduleCell.newInstance(getContext());
                }
                return super.onCreateTableViewCell(tableView, cellType);
            }

        };
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView tableView,
                                               UITableViewCell cell, NSIndexPath indexPath) {
                // The index path is recorded even when no device is connected and no editor opens.
                mLastIndexPath = indexPath;
                if (BHUartBinder.getInstance().isConnected()) {
                    // Section 0 rows open the alarm editor with their row and the alarm flag;
                    // every other section is treated as schedules.
                    if (indexPath.section == 0) {
                        gotoAlarmEditor(
                                (AlarmCellModel) mTableViewModel
                                        .cellModelAtIndexPath(indexPath),
                                indexPath.row, true);
                    } else {
                        gotoAlarmEditor(
                                (ScheduleCellModel) mTableViewModel
                                        .cellModelAtIndexPath(indexPath));
                    }
                }
                else  {
                    Toast.makeText(getContext(), R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean onTableViewCellLongClicked(UITableView tableView,
                                                      UITableViewCell cell, NSIndexPath indexPath) {
                return super.onTableViewCellLongClicked(tableView, cell,
                        indexPath);
            }
        };
    }

    /**
     * The editor receives the alarm's row and section flag. Request code 1 routes its result back
     * to onFragmentResult.
     */
    private void gotoAlarmEditor(AlarmCellModel alarmCellModel, int row,
                                 boolean isAlarmSect) {
        AlarmEditorFragment editor = new AlarmEditorFragment();
        editor.setRowAndSect(row, isAlarmSect);
        editor.alarmEditorModel = new AlarmEditorView.AlarmEditorModel(alarmCellModel);
        editor.showForResult(1, this);
    }

    private void gotoAlarmEditor(ScheduleCellModel scheduleCellModel) {
        AlarmEditorFragment editor = new AlarmEditorFragment();
        // Schedules are passed with row -1 and the alarm-section flag false.
        editor.setRowAndSect(-1, false);
        editor.alarmEditorModel = new AlarmEditorView.AlarmEditorModel(scheduleCellModel);
        editor.showForResult(1, this);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Only RESULT_OK reloads the row, and the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            if (mLastIndexPath != null) {
                mTableView.reloadRowAtIndexPath(mLastIndexPath);
            }
        }
    }

    @Override
    public void onAlarmsUpdated(BHAlarmsInfo alarmsInfo) {
        // A null update leaves the current models untouched.
        if (alarmsInfo == null) {
            return;
        }
        AlarmCellModel alarmCellModel;
        // Reads the first four clock entries into the four alarm rows in place, so the alarm
        // section itself is never rebuilt.
        for (int i = 0; i < 4; i++) {
            BHAlarmsInfo.BHAlarmClockModel alarmClockModel = alarmsInfo.alarmClocksArray
                    .get(i);
            alarmCellModel = (AlarmCellModel) mTableViewModel
                    .cellModelForRowInSection(0, i);
            alarmCellModel.setAlarmEnabled(BHAlarmSet
                    .isAlarmEnabled(alarmClockModel.alarmSet));
            alarmCellModel.time = CalendarUtils.dateFromHourMinute(
                    alarmClockModel.alarmHour, alarmClockModel.alarmMinute);
            alarmCellModel.alarmLabel = alarmClockModel.getAlarmContentString();
            alarmCellModel.alarmSet = alarmClockModel.alarmSet;
            alarmCellModel.ringSet = alarmClockModel.alarmRing;
        }
        ScheduleCellModel scheduleCellModel;
        // The schedule section is discarded and rebuilt from scratch, so earlier local rows are
        // replaced by the received ones.
        if (mScheduleSectionModel != null) {
            mTableViewModel.removeSectionModel(1);
            mScheduleSectionModel = null;
        }
        for (int i = 0, count = alarmsInfo.alarmSchedulesArray.size(); i < count; i++) {
            BHAlarmsInfo.BHAlarmScheduleModel alarmScheduleModel = alarmsInfo.alarmSchedulesArray
                    .get(i);
            // Skips schedules marked removed and those before the current instant. For example, a
            // schedule earlier today whose time has already passed is dropped.
            if (alarmScheduleModel.isRemoved()
                    || !isDateValid(alarmScheduleModel.getDate())) {
                continue;
            }
            scheduleCellModel = new ScheduleCellModel();
            scheduleCellModel.setScheduleEnable(true);
            scheduleCellModel.scheduleDate = alarmScheduleModel.getDate();
            scheduleCellModel.ringSet = alarmScheduleModel.scheduleRing;
            scheduleCellModel.scheduleContent = alarmScheduleModel
                    .getScheduleContentString();
            getScheduleSectionModel().addCellModel(scheduleCellModel);
            // Each kept schedule is also marked on the calendar, so deselecting it later triggers
            // the removal sheet.
            mCalendarView.setDateSelected(scheduleCellModel.scheduleDate, true);
        }
        mTableView.reload();
    }

    private boolean isDateValid(Date date) {
        // Compares full timestamps against now; a date equal to the current instant counts as
        // valid.
        return date.compareTo(new Date()) >= 0;
    }

    private void saveAlarms() {
        // Starts from a fresh BHAlarmsInfo. Its get(i) calls need at least four clock entries and
        // one schedule entry per schedule row.
        BHAlarmsInfo alarmsInfo = new BHAlarmsInfo();
        AlarmCellModel alarmCellModel;
        int[] timeComponents;
        for (int i = 0; i < 4; i++) {
            alarmCellModel = (AlarmCellModel) mTableViewModel
                    .cellModelForRowInSection(0, i);
            timeComponents = CalendarUtils.hourMinuteOfDate(alarmCellModel.time);
            BHAlarmsInfo.BHAlarmClockModel alarmClockModel = alarmsInfo.alarmClocksArray
                    .get(i);
            alarmClockModel.alarmSet = alarmCellModel.alarmSet;
            // Hour and minute (0–23, 0–59) fit in a byte without loss.
            alarmClockModel.alarmHour = (byte) timeComponents[0];
            alarmClockModel.alarmMinute = (byte) timeComponents[1];
            alarmClockModel.alarmRing = alarmCellModel.ringSet;
            // An empty label is not written, so the fresh object's default content stays in place.
            if (!TextUtils.isEmpty(alarmCellModel.alarmLabel)) {
                alarmClockModel.setAlarmContents(alarmCellModel.alarmLabel
                        .toString());
            }
        }
        ScheduleCellModel scheduleCellModel;
        // More than one section means mScheduleSectionModel is non-null, so
        // getScheduleSectionModel returns the existing section rather than creating one.
        if (mTableViewModel.numberOfSections() > 1) {
            for (int i = 0, count = getScheduleSectionModel().numOfRows(); i < count; i++) {
                scheduleCellModel = (ScheduleCellModel) mTableViewModel
                        .cellModelForRowInSection(1, i);
                BHAlarmsInfo.BHAlarmScheduleModel alarmScheduleModel = alarmsInfo.alarmSchedulesArray
                        .get(i);
                // Stored as 1 for enabled and 0 for disabled.
                alarmScheduleModel.scheduleSet = scheduleCellModel
                        .isScheduleEnable() ? (byte) 1 : (byte) 0;
                alarmScheduleModel.setDate(scheduleCellModel.scheduleDate);
                alarmScheduleModel.scheduleRing = scheduleCellModel.ringSet;
                if (!TextUtils.isEmpty(scheduleCellModel.scheduleContent)) {
                    alarmScheduleModel
                            .setScheduleContentString(scheduleCellModel.scheduleContent
                                    .toString());
                }
            }
        }
        // Hands the assembled data to the delegate.
        mAlarmsDelegate.saveAlarmsData(alarmsInfo);
    }


    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
