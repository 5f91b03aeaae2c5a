/*
 * Shows the user's alarm clocks, and on some devices dated schedule reminders, in a table, lets
 * the user add, edit or delete them, and writes the result back to the watch when the screen
 * finishes. S_Tools.is_S_OR_Z picks one of two data paths. When it is true, data comes from
 * BHAlarmsInfo through AlarmsDataController and the data manager's "AlarmsInfo" observer, and
 * there are two sections. Otherwise data comes from S_DataManager's AlarmSetting list, and there
 * is only the clock section. Each section ends with an "add" row while it is below its limit; the
 * row's tag field records whether it is currently present. Editing screens return through
 * onFragmentResult, which edits the table models in place rather than reloading from the device.
 */
package com.zaltator.app.fragments.alarms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.managers.AlarmClockCell;
import com.zaltator.app.fragments.alarms.managers.AlarmClockCellModel;
import com.zaltator.app.fragments.alarms.managers.AlarmScheduleCell;
import com.zaltator.app.fragments.alarms.managers.AlarmScheduleCellModel;
import com.zaltator.app.fragments.alarms.managers.AlarmsDataController;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.AlarmSetting;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes the data manager's alarm info through JKVObserver and receives its saving
 * notifications; both subscriptions live only between onResume and onPause.
 */
public class BHAlarmsFragment
        extends BaseFragment implements JKVObserver
{
    private static final String TAG = "BHAlarmsFragment";

    /**
     * Used both as the analytics event name and as the SharedPreferences key holding the persisted
     * tracking id.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "BHAlarmsActivity";
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private MixpanelAPI mMixpanel;

    private FirebaseAnalytics mFirebaseAnalytics;

    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    /**
     * The two "add" rows are shared model instances that are moved in and out of their sections.
     * addScheduleCellModel is created only when is_S_OR_Z is true.
     */
    private UITableViewCellModel addClockCellModel;
    private UITableViewCellModel addScheduleCellModel;

    /**
     * Row limits that onSectionModelChanged applies. MAX_ALARM_CLOCK covers clocks and schedules
     * on the is_S_OR_Z path, and S_MAX_ALARM_CLOCK covers clocks on the other path.
     */
    public static final int     MAX_ALARM_CLOCK = 4;
    public static final int     S_MAX_ALARM_CLOCK = 5;
    /**
     * Used as request codes for the editing screens, so onFragmentResult can route each result to
     * the clock or the schedule handler.
     */
    public static final int     ALARM_TYPE_CLOCK = 0x1000;
    public static final int     ALARM_TYPE_SCHEDULE = 0x1001;

    /**
     * Static, so other classes can read the context and chosen time pattern without a reference to
     * this fragment; both are set again each time the view is created.
     */
    public static Context psContext;
    public static String timeFormat;

    /**
     * Cleared by onFragmentResult so the next onViewAppeared keeps the locally edited rows instead
     * of rebuilding them; resetAlarmsModelIfNeeds then sets it back to true.
     */
    private boolean needsResetAlarmsModel = true;

    private AlarmsDataController mAlarmsDataController;
    /**
     * Remembered on every click so an edit-mode result can find the row it belongs to.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected void onViewCreated()
    {
        super.onViewCreated();
        // Sends one analytics event with the local date and time, and a screen-view event, before
        // the table is set up.
        String trackingDistinctId = getTrackingDistinctId();
        String mCurrentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String mCurrentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(trackingDistinctId);
        mMixpanel.getPeople().identify(trackingDistinctId);
        try{
            JSONObject props = new JSONObject();
            props.put("date of the day",mCurrentDate);
            props.put("time of the day",mCurrentTime);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME,props);

        }catch(JSONException e) {
            // A JSONException here is rethrown unchecked, so a failure to build the properties
            // stops the view setup.
            throw new RuntimeException("Could not encode hour of the day in JSON");

        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"Sports");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"BHAlarmsActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,bundle);

        mTableView = findViewById(R.id.fragment_alarms_tableView);

        psContext = getContext();

        // "kk" gives hours 1 to 24 for 24-hour locales; otherwise "hh" with "aa" gives 12-hour
        // time with an AM/PM marker.
        if (DateFormat.is24HourFormat(getContext())) {
            timeFormat = "kk:mm";
        } else {
            timeFormat = "hh:mm aa";
        }

        // The models must exist before the data source and delegate are attached, because both
        // read mTableViewModel on the first layout.
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
        mTableView.setSwipeActionEnabled(true);
        mTableView.setSwipeDelegate(mSwipeDelegate);
    }

    /**
     * Creates the id on first use and stores it in the activity's private preferences. Later calls
     * return the same value until that preference is cleared. commit() writes synchronously, so
     * the id is on disk before it is returned.
     */
    private  String getTrackingDistinctId() {
        // 生成一个唯一的用户ID，并存储在SharedPreferences中
        SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
        String trackingDistinctId = sp.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (trackingDistinctId == null) {
            trackingDistinctId = generateDistinctId();

            // 存储新生成的用户ID
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, trackingDistinctId);
            editor.commit();
        }

        return trackingDistinctId;
    }

    /**
     * Thirty-two random bytes encoded as Base64 without padding or line breaks give a 43-character
     * string: 256 bits at 6 bits per character rounds up to 43.
     */
    private  String generateDistinctId() {
        Random random = new Random();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);

        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pushes any queued analytics events before the fragment goes away.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
    }

    /**
     * Builds only the section skeleton. Rows, including the add rows, are filled in later by the
     * update methods through onSectionModelChanged. tag 0 means the add row is not yet in its
     * section.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        addClockCellModel = new UITableViewCellModel();
        addClockCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        addClockCellModel.accessoryType = 3;
        addClockCellModel.setTitleText(getText(R.string.alarm_AddClockRemind));
        addClockCellModel.tag = 0;

        if(S_Tools.is_S_OR_Z) {
            addScheduleCellModel = new UITableViewCellModel();
            addScheduleCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            addScheduleCellModel.accessoryType = 3;
            addScheduleCellModel.setTitleText(getText(R.string.alarm_AddScheduleRemind));
            addScheduleCellModel.tag = 0;
        }

        // Section 0 always holds clocks; section 1 exists only on the is_S_OR_Z path and holds
        // schedules.
        mTableViewModel.appendNewSectionModel().setSectionHeaderTitle(getString(R.string.settings_alarms_title1));
        if(S_Tools.is_S_OR_Z){
            mTableViewModel.appendNewSectionModel().setSectionHeaderTitle(getString(R.string.settings_alarms_title_schedules1));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_alarms;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /**
     * Forwards every table query to mTableViewModel, so changing the model and calling reload is
     * enough to refresh the view.
     */
    class MyDataSource
            extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int sectionIndex) {
            return mTableViewModel.numberOfRowsInSection(sectionIndex);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int sectionIndex) {
            return mTableViewModel.titleForHeaderInSection(sectionIndex);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int sectionIndex) {
            return mTableViewModel.titleForFooterInSection(sectionIndex);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Custom cell view types are layout resource ids. Any other view type falls through to
            // a generic cell with a black title.
            if (viewType == R.layout.tableviewcell_alarm_clock) {
                return AlarmClockCell.newInstance(getContext());
            }
            if (viewType == R.layout.tableviewcell_alarm_schedule) {
                return AlarmScheduleCell.newInstance(getContext());
            }
            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            if (cell.getTitleTextView() != null) {
                cell.getTitleTextView().setTextColor(getColor(R.color.black));
            }
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Cells are reused, so the model is rebound on every bind rather than kept in the
            // cell.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    class MyDelegate
            extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Stored before the null check, so the index path is recorded even when no model is
            // found there.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (cellModel == null) {
                return;
            }
            // The section decides the model type: any row in section 0 other than the add row is
            // cast to a clock model, and any row elsewhere is cast to a schedule model.
            if (indexPath.section == 0) {
                if (cellModel == addClockCellModel) {
                    gotoAddAlarmClock();
                } else {
                    gotoEditAlarmClock((AlarmClockCellModel) cellModel);
                }
            } else {
                if (cellModel == addScheduleCellModel) {
                    gotoAddAlarmSchedule();
                } else {
                    gotoEditAlarmSchedule((AlarmScheduleCellModel) cellModel);
                }
            }
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        // Created once per fragment instance and reused across resume/pause cycles; onResume and
        // onPause assume it is not null.
        if (mAlarmsDataController == null) {
            mAlarmsDataController = new AlarmsDataController(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starting the controller and subscribing are paired with stop and unsubscribe in onPause,
        // so no updates reach this fragment while it is paused.
        mAlarmsDataController.start();
        getDataManager().addObserverForKey(this, "AlarmsInfo");
        getDataManager().registerNotificationForSavingAlarms(this);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        // Runs each time the view appears, including on return from an editing screen, where the
        // flag makes it skip one reload.
        resetAlarmsModelIfNeeds();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAlarmsDataController.stop();
        getDataManager().removeObserver(this, "AlarmsInfo");
        getDataManager().unregisterNotificationForSavingAlarms(this);
    }

    /**
     * On the is_S_OR_Z path, the cached alarm info is shown at once. A fresh device read is
     * started only when the UART link is connected, and its result arrives later through
     * observeValue. The other path rebuilds synchronously from S_DataManager's list.
     */
    private void resetAlarmsModelIfNeeds() {
        if (needsResetAlarmsModel) {
            if(S_Tools.is_S_OR_Z) {
                BHAlarmsInfo alarmsInfo = getDataManager().alarmsInfo;
                updateAlarmsModel(alarmsInfo);
                if (BHUartBinder.getInstance().isConnected()) {
                    mAlarmsDataController.readAlarmsData();
                }
            }else {
                S_DataManager dataManager = S_DataManager.getInstance();
                List<AlarmSetting> alarmSettings = dataManager.getAlarmList();
                S_updateAlarmsModel(alarmSettings);
            }
        }else {
            needsResetAlarmsModel = true;
        }
    }

    @Override
    public void observeValue(Object object, String kvpath, String kind) {
        if (isRemoving()) {
            return;
        }
        if (kind.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (kvpath.equals("AlarmsInfo")) {
                BHAlarmsInfo alarmsInfo = (BHAlarmsInfo)object;
                runOnUiThread(() -> updateAlarmsModel(alarmsInfo));
            }
        }
    }

    @Override
    public void receivedNotification(String name, Object obj) {
        if (isRemoving()) {
            return;
        }
        runOnUiThread(() -> {
            if (name.equals("SAVING_ALARMS")) {
                return;
            } else if (name.equals("SAVING_ALARMS_FAILED")) {
                Toast.makeText(getContext(), R.string.settings_alarms_saving_failed, Toast.LENGTH_SHORT).show();
            } else if (name.equals("SAVING_ALARMS_SUCCESS")) {
                Toast.makeText(getContext(), R.string.settings_alarms_saving_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds section 0 from AlarmSetting entries and skips removed ones. Only the first
     * week_repeat byte is carried into the cell's alarmSet. The add-row tag is reset because
     * clear() has already dropped the add row.
     */
    private void S_updateAlarmsModel(List<AlarmSetting> alarmSettings){
        mTableViewModel.getSectionModel(0).clear();
        addClockCellModel.tag = 0;
        AlarmClockCellModel clockCellModel;
        int clockCount = alarmSettings.size();
        for (int i = 0; i < clockCount; i++) {
            AlarmSetting alarmClockModel = alarmSettings.get(i);
            if(alarmClockModel.isRemoved()){
                continue;
            }
            clockCellModel = new AlarmClockCellModel();
            clockCellModel.switchState = alarmClockModel.switchState;
            clockCellModel.alarmSet = alarmClockModel.week_repeat[0];
            clockCellModel.date = dateFormHourMinute(alarmClockModel.hour, alarmClockModel.min);
            clockCellModel.updateValueText();
            mTableViewModel.getSectionModel(0).addCellModel(clockCellModel);
        }
        onSectionModelChanged(0);
        mTableView.reload();
    }

    /**
     * Rebuilds both sections from scratch and returns early on null. Entries marked removed are
     * skipped, so row indexes need not match positions in the source lists. A clock's enabled flag
     * is derived from its alarmSet byte by BHAlarmSet.
     */
    private void updateAlarmsModel(BHAlarmsInfo alarmsInfo) {
        if (alarmsInfo == null) {
            return;
        }
        mTableViewModel.getSectionModel(0).clear();
        addClockCellModel.tag = 0;
        int alarmClocksCount, i;

        AlarmClockCellModel clockCellModel;
        alarmClocksCount = alarmsInfo.alarmClocksArray.size();
        for (i = 0; i < alarmClocksCount; i++) {
            BHAlarmsInfo.BHAlarmClockModel alarmClockModel = alarmsInfo.alarmClocksArray.get(i);
            if(alarmClockModel.isRemoved()){
                continue;
            }
            clockCellModel = new AlarmClockCellModel();
            clockCellModel.enabled = BHAlarmSet.isAlarmEnabled(alarmClockModel.alarmSet);
            clockCellModel.alarmSet = alarmClockModel.alarmSet;
            clockCellModel.date = dateFormHourMinute(alarmClockModel.alarmHour, alarmClockModel.alarmMinute);
            clockCellModel.alarmContent = alarmClockModel.getAlarmContentString();
            clockCellModel.ringSet = alarmClockModel.alarmRing;
            clockCellModel.updateValueText();
            mTableViewModel.getSectionModel(0).addCellModel(clockCellModel);
        }
        onSectionModelChanged(0);

        // Assumes section 1 and addScheduleCellModel exist, which initViewModels guarantees only
        // on the is_S_OR_Z path.
        mTableViewModel.getSectionModel(1).clear();
        addScheduleCellModel.tag = 0;
        AlarmScheduleCellModel scheduleCellModel;
        int alarmSchedulesCount = 0;
        alarmSchedulesCount = alarmsInfo.alarmSchedulesArray.size();
        for (i = 0; i < alarmSchedulesCount; i++) {
            BHAlarmsInfo.BHAlarmScheduleModel alarmClockModel = alarmsInfo.alarmSchedulesArray.get(i);
            if(alarmClockModel.isRemoved()){
                continue;
            }
            scheduleCellModel = new AlarmScheduleCellModel();
            scheduleCellModel.ringSet = alarmClockModel.scheduleRing;
            scheduleCellModel.scheduleContent = alarmClockModel.getScheduleContentString();
            scheduleCellModel.date = alarmClockModel.getDate();
            scheduleCellModel.updateValueText();
            mTableViewModel.getSectionModel(1).addCellModel(scheduleCellModel);
        }
        onSectionModelChanged(1);
        mTableView.reload();
    }

    /**
     * Converts each clock row back to an AlarmSetting. The add row is last when tag is 1, so it is
     * excluded from the count. Zero hour, minute or switch state are passed to setToDefault by
     * field name instead of being kept as set values.
     */
    private void S_saveAlarms(){
        int alarmClocksCount = mTableViewModel.numberOfRowsInSection(0);
        if (addClockCellModel.tag == 1) {
            alarmClocksCount--;
        }

        List<AlarmSetting> alarmList =  S_DataManager.getInstance().getAlarmList();

        // num counts rows from 0. The inner loop skips every j below num and breaks past it, so
        // row i is written once under the id of the i-th stored alarm, provided i is below
        // S_MAX_ALARM_CLOCK. Example: for the third row, num is 2, and update receives
        // alarmList.get(2).id. This relies on alarmList holding an entry at each row index.
        int num = -1;
        for (int i=0;i<alarmClocksCount;i++) {
            UITableViewCellModel cellModel;
            AlarmSetting alarmSetting = new AlarmSetting();
            cellModel = mTableViewModel.getSectionModel(0).getCellModel(i);

            AlarmClockCellModel clockCellModel = (AlarmClockCellModel) cellModel;
            int hourMinute[] = hourMinuteFromDate(clockCellModel.date);
            alarmSetting.week_repeat[0] = clockCellModel.alarmSet;
            alarmSetting.hour = hourMinute[0];
            if(alarmSetting.hour == 0){
                alarmSetting.setToDefault("hour");
            }
            alarmSetting.min = hourMinute[1];
            if(alarmSetting.min == 0){
                alarmSetting.setToDefault("min");
            }
            alarmSetting.switchState = clockCellModel.switchState;
            if(alarmSetting.switchState == 0){
                alarmSetting.setToDefault("switchState");
            }
            num++;
            if(S_DataManager.getInstance().connectOk()){
                for (int j=0;j<S_MAX_ALARM_CLOCK;j++) {
                   if(j<num) {
                       continue;
                   }else if(j>num){
                       break;
                   }
                   alarmSetting.update(alarmList.get(j).id);
                }
            }
        }

        // With no rows left, every alarm is updated; otherwise only the first alarmClocksCount.
        // The device is sent data only while connected, and otherwise a no-connection toast is
        // shown.
        if(S_DataManager.getInstance().connectOk()) {
            if(alarmClocksCount == 0){
                S_DataManager.getInstance().updateAllAlarm();
            }else {
                S_DataManager.getInstance().updateAlarm(alarmClocksCount);
            }
            S_DataManager.getInstance().sendAlarm();
        }else{
            Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new BHAlarmsInfo from the table rows and hands it to the controller. Save progress
     * and outcome come back later as notifications. Row i of each section is written into entry i
     * of the matching list in the new info.
     */
    private void saveAlarms() {
        Log.d(TAG, "saveAlarms: startTime = " + System.currentTimeMillis());
        BHAlarmsInfo newAlarmsInfo = new BHAlarmsInfo();

        int alarmClocksCount = mTableViewModel.numberOfRowsInSection(0);
        if (addClockCellModel.tag == 1) {
            alarmClocksCount--;
        }

        for (int i=0;i<alarmClocksCount;i++) {
            UITableViewCellModel cellModel;
            cellModel = mTableViewModel.getSectionModel(0).getCellModel(i);

            AlarmClockCellModel clockCellModel = (AlarmClockCellModel) cellModel;
            int hourMinute[] = hourMinuteFromDate(clockCellModel.date);
            BHAlarmsInfo.BHAlarmClockModel bhAlarmClockModel = newAlarmsInfo.alarmClocksArray.get(i);
            bhAlarmClockModel.alarmSet = clockCellModel.alarmSet;
            // Hour and minute are narrowed to bytes; values from a Calendar (0 to 23 and 0 to 59)
            // fit.
            bhAlarmClockModel.alarmHour = (byte) hourMinute[0];
            bhAlarmClockModel.alarmMinute = (byte) hourMinute[1];
            bhAlarmClockModel.alarmRing = clockCellModel.ringSet;
            bhAlarmClockModel.setAlarmContents(clockCellModel.alarmContent);
        }

        int alarmSchedulesCount = mTableViewModel.numberOfRowsInSection(1);
        if (addScheduleCellModel.tag == 1) {
            alarmSchedulesCount--;
        }
        for (int i=0;i<alarmSchedulesCount;i++) {
            UITableViewCellModel cellModel = mTableViewModel.getSectionModel(1).getCellModel(i);

            AlarmScheduleCellModel scheduleCellModel = (AlarmScheduleCellModel) cellModel;
            BHAlarmsInfo.BHAlarmScheduleModel bhAlarmScheduleModel = newAlarmsInfo.alarmSchedulesArray.get(i);
            // Every saved schedule is given scheduleSet 1, whatever it held before editing.
            bhAlarmScheduleModel.scheduleSet = 1;
            bhAlarmScheduleModel.setDate(scheduleCellModel.date);
            bhAlarmScheduleModel.scheduleRing = scheduleCellModel.ringSet;
            bhAlarmScheduleModel.setScheduleContentString(scheduleCellModel.scheduleContent);
        }

        Log.d(TAG, "saveAlarms: endTime = " + System.currentTimeMillis());

        mAlarmsDataController.saveAlarmsData(newAlarmsInfo);
    }

    /**
     * Re-running onSectionModelChanged after removal can bring the add row back. Example: four
     * clocks with no add row, delete one, three remain, 3 < 4, so the add row is appended.
     */
    private void deleteCell(NSIndexPath indexPath) {
        if (indexPath != null) {
            mTableViewModel.removeCellModel(indexPath);
            onSectionModelChanged(indexPath.section);
            mTableView.reload();
        }
    }

    private UITableViewDelegate.SwipeDelegate mSwipeDelegate = new UITableViewDelegate.SwipeDelegate() {
        @Override
        public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // Add rows cannot be swiped. On the path where addScheduleCellModel is null, the
            // second comparison only excludes null models.
            return (cellModel != addClockCellModel && cellModel != addScheduleCellModel);
        }

        @Override
        public CharSequence titleForDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
            return getText(R.string.btn_delete);
        }

        @Override
        public void didSelectDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
            // Deletion goes through a confirmation dialog; cancel leaves the table unchanged.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.alarm_ConfirmToDeleteClock)
                    .setPositiveButton(R.string.btn_sure, (dialog, which) -> deleteCell(indexPath))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();
            alertDialog.show();
        }
    };

    @Override
    protected void onFinish() {
        if(S_Tools.is_S_OR_Z) {
            saveAlarms();
        }else{
            S_saveAlarms();
        }
    }

    // Shows or hides the "add" row; its tag is 1 while it is in the section.
    private void onSectionModelChanged(int sectionIndex) {
        if (sectionIndex == 0) {
            int clockCellCount = mTableViewModel.numberOfRowsInSection(sectionIndex);
            if(S_Tools.is_S_OR_Z) {
                if (clockCellCount < MAX_ALARM_CLOCK && addClockCellModel.tag == 0) {
                    mTableViewModel.getSectionModel(sectionIndex).addCellModel(addClockCellModel);
                    addClockCellModel.tag = 1;
                } else if (clockCellCount > MAX_ALARM_CLOCK && addClockCellModel.tag == 1) {
                    mTableViewModel.getSectionModel(sectionIndex).removeCellModel(addClockCellModel);
                    addClockCellModel.tag = 0;
                }
            }else{
                if (clockCellCount < S_MAX_ALARM_CLOCK && addClockCellModel.tag == 0) {
                    mTableViewModel.getSectionModel(sectionIndex).addCellModel(addClockCellModel);
                    addClockCellModel.tag = 1;
                } else if (clockCellCount > S_MAX_ALARM_CLOCK && addClockCellModel.tag == 1) {
                    mTableViewModel.getSectionModel(sectionIndex).removeCellModel(addClockCellModel);
                    addClockCellModel.tag = 0;
                }
            }
        } else {
            int scheduleCellCount = mTableViewModel.numberOfRowsInSection(sectionIndex);
            if (scheduleCellCount < MAX_ALARM_CLOCK && addScheduleCellModel.tag == 0) {
                mTableViewModel.getSectionModel(sectionIndex).addCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 1;
            } else if (scheduleCellCount > MAX_ALARM_CLOCK && addScheduleCellModel.tag == 1) {
                mTableViewModel.getSectionModel(sectionIndex).removeCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 0;
            }
        }
    }

    /**
     * editMode 0 opens an empty editor, and the result is inserted as a new row.
     */
    private void gotoAddAlarmClock() {
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        fragment.editMode = 0;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    /**
     * editMode 1 pre-fills the editor from the selected row. The result then overwrites that row
     * through mLastSelectedIndexPath.
     */
    private void gotoEditAlarmClock(AlarmClockCellModel cellModel) {
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        fragment.editMode = 1;
        fragment.alarmSet = cellModel.alarmSet;
        fragment.ringSet = cellModel.ringSet;
        fragment.date = cellModel.date;
        fragment.alarmContent = cellModel.alarmContent;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    private void gotoAddAlarmSchedule() {
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = 0;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    private void gotoEditAlarmSchedule(AlarmScheduleCellModel cellModel) {
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = 1;
        fragment.ringSet = cellModel.ringSet;
        fragment.date = cellModel.date;
        fragment.alarmContent = cellModel.scheduleContent;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Cleared before the cancel check, so even a cancelled edit keeps the current rows on the
        // next appearance instead of reloading them.
        needsResetAlarmsModel = false;

        if(resultCode == RESULT_CANCELED ||data==null){
            return;
        }
        if (requestCode == ALARM_TYPE_CLOCK) {
            onClockCallback(data);
        } else if (requestCode == ALARM_TYPE_SCHEDULE) {
            onScheduleCallback(data);
        }
    }

    /**
     * In edit mode the selected model is changed in place and only that row is redrawn. Outside
     * is_S_OR_Z, switchState is set to 1 or 0 from whether the alarmSet byte marks the alarm as
     * enabled.
     */
    private void onClockCallback(Bundle data) {
        int editMode = data.getInt("KeyEditMode");
        byte alarmSet = data.getByte("KeyAlarmSet");

        AppUtils.printHexString(alarmSet);

        byte ringSet = data.getByte("KeyRingSet");
        long longTime = data.getLong("KeyDate");
        String alarmContent = data.getString("KeyAlarmContent");
        AlarmClockCellModel cellModel;
        if (editMode == 1) {
            cellModel = (AlarmClockCellModel)mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
        } else {
            cellModel = new AlarmClockCellModel();
        }
        cellModel.alarmSet = alarmSet;
        cellModel.ringSet = ringSet;
        cellModel.date = dateFromLongTime(longTime);
        cellModel.alarmContent = alarmContent;
        if(!S_Tools.is_S_OR_Z) {
            cellModel.enabled = BHAlarmSet.isAlarmEnabled(alarmSet);
            if(cellModel.enabled) {
                cellModel.switchState = 1;
            }else{
                cellModel.switchState = 0;
            }
        }
        cellModel.updateValueText();
        if (editMode == 1) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            // Inserting at count - 1 places the new clock just before the add row, which stays
            // last. Example: two clocks plus the add row give 3 rows, the new clock goes to index
            // 2, and onSectionModelChanged sees 4, which is not above 4, so the add row stays. A
            // fourth clock makes 5 rows, which is above 4, so the add row is removed.
            int clockCellCount = mTableViewModel.numberOfRowsInSection(0);
            mTableViewModel.getSectionModel(0).addCellModel(clockCellCount - 1, cellModel);
            onSectionModelChanged(0);
            mTableView.reload();
        }
    }

    /**
     * Mirrors onClockCallback for schedules, and also returns if no model is found at the
     * remembered index path in edit mode.
     */
    private void onScheduleCallback(Bundle data) {
        int editMode = data.getInt("KeyEditMode");
        byte ringSet = data.getByte("KeyRingSet");
        long longTime = data.getLong("KeyDate");
        String schedulContent = data.getString("KeyAlarmContent");
        AlarmScheduleCellModel cellModel;
        if (editMode == 1) {
            cellModel = (AlarmScheduleCellModel)mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
            if (cellModel == null) {
                return;
            }
        } else {
            cellModel = new AlarmScheduleCellModel();
        }
        cellModel.date = dateFromLongTime(longTime);
        cellModel.ringSet = ringSet;
        cellModel.scheduleContent = schedulContent;
        cellModel.updateValueText();
        if (editMode == 1) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            int scheduleCellCount = mTableViewModel.numberOfRowsInSection(1);
            mTableViewModel.getSectionModel(1).addCellModel(scheduleCellCount - 1, cellModel);
            onSectionModelChanged(1);
            mTableView.reload();
        }
    }


    /**
     * Converts epoch milliseconds to a Date through a Calendar in the default time zone.
     */
    private Date dateFromLongTime(long longTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longTime);
        return calendar.getTime();
    }

    /**
     * Keeps today's date and the current seconds and milliseconds, and replaces only the hour of
     * day and minute.
     */
    private Date dateFormHourMinute(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Reads the hour (0 to 23) and minute back in the default time zone, as the inverse of
     * dateFormHourMinute. Index 0 holds the hour and index 1 the minute.
     */
    private int[] hourMinuteFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int[] hourMinute = new int[2];
        hourMinute[0] = hour;
        hourMinute[1] = minute;
        return hourMinute;
    }
}
