/*
 * Shows a one-section table of device settings, fills it from the connected band's stored
 * settings, and writes edits back when the screen is left. Two device families are handled
 * throughout, chosen by S_Tools.is_S_OR_Z. One path reads and saves BHUserInfoExtension and
 * BHDrinkInfoExtension through UserInfoDelegate; the other reads ReceiveSettingData and sends each
 * setting with its own S_DataManager command. Row taps open editor fragments that change the
 * shared cell model objects in place, while onUserInfoUpdate loads device values into those same
 * objects and, on the first path, keeps a copy of them in plain fields. On finish, checkandSave
 * compares the models with that copy and saveWithCellId asks before writing; the visit is also
 * logged to Mixpanel and Firebase Analytics at creation.
 */
package com.zaltator.app.fragments.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.ancs.AncsHelper;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.cells.SelectionCellModel;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.FuncSwitchCellModel;
import com.zaltator.app.fragments.editor.NtfCheckerCellModel;
import com.zaltator.app.fragments.editor.NtfCheckerFragment;
import com.zaltator.app.fragments.editor.ReminderCellModel;
import com.zaltator.app.fragments.editor.SelectionEditorFragment;
import com.zaltator.app.fragments.editor.SleepPeriodCellModel;
import com.zaltator.app.fragments.editor.SleepPeriodEditorFragment;
import com.zaltator.app.fragments.settings.device.FuncSwitchEditFragment;
import com.zaltator.app.fragments.settings.device.RefreshViewInterface;
import com.zaltator.app.fragments.settings.device.RemindEditFragment;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHDrinkInfo;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.ReceiveSettingData;
import com.zaltator.protocol.util.DeviceFunctionSupport;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener that UserInfoDelegate calls with fresh device settings. It is also the
 * RefreshViewInterface handed to the selection editor, so that editor can ask for the time-window
 * rows to be redrawn.
 */
public class DeviceSettingsFragment extends BaseFragment implements UserInfoDelegate.OnUserInfoUpdateListener, RefreshViewInterface {

    private static final String TAG = "DeviceSettingFragment";
    private UITableView mTableView;
    /**
     * Initialized at declaration so it exists before mDataSourceAdapter, declared further down, is
     * built from it; field initializers run in textual order, so moving this below the adapter
     * would hand the adapter a null model.
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * Set on the first initTableViewModel call so a recreated view does not append a second copy
     * of every row or replace the cell model fields.
     */
    private boolean mTableViewModelFilled;
    private UserInfoDelegate mUserInfoDelegate;
    /**
     * Index path of the last tapped row; onFragmentResult reloads only this row when an editor
     * returns RESULT_OK.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Cleared by onFragmentResult and read in onViewAppeared. When false, the next appearance
     * skips requireUserInfo so edits made in an editor are not replaced by device values, and the
     * flag is set back to true.
     */
    private boolean needsResetUserModel = true;
    private UITableViewCellModel mMonitoringNotificationCellModel;

    private static final int REQUEST_CODE_AUTHORITY = 0x1507;

    /**
     * Row identifiers. The click delegate switches on them and each doubles as the request code
     * for the editor its row opens, so every value must stay distinct.
     */
    private static final int CELL_ID_TIME_FORMAT = 0;
    private static final int CELL_ID_UNIT_TYPE = 1;
    private static final int CELL_ID_CALLING_REMINDER = 2;
    private static final int CELL_ID_MESSAGE_REMINDER = 3;
    private static final int CELL_ID_FIND_DEVICE = 15;
    public static final int CELL_ID_RESTING_HEART_MONITOR = 4;
    public static final int CELL_ID_LIGHT_SCREEN = 5;
    private static final int CELL_ID_BRIGHT_SET = 6;
    private static final int CELL_ID_ABOUT = 7;
    private static final int CELL_ID_AUTHORITY = 8;
    private static final int CELL_ID_SLEEP_PERIOD = 9;
    private static final int CELL_ID_NTF_CHECKER = 10;
    public static final int CELL_ID_DRINK = 12;
    private static final int CELL_ID_NOT_DISTURB = 11;
    private static final int CELL_ID_TEMP_TYPE = 13;
    private static final int CELL_ID_DATE_TYPE = 14;

    //#################### Mixpanel Code ##################################

    private MixpanelAPI mMixpanel;
    /**
     * Project token passed to MixpanelAPI.getInstance in onCreate.
     */
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /*
      This is the name that uniquely identifies a distinct id for a user. This will allow Mixpanel
      to associate events and properties with an individual.
    */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "DeviceSettingsActivity";

    //##################### Firebase Code #####################
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Kept as fields so onUserInfoUpdate, checkandSave, saveWithCellId and refreshView reach the
     * rows initTableViewModel built. Reminder, temperature and date models are created only when
     * S_Tools.is_S_OR_Z is true, the do-not-disturb model only when it is false; otherwise they
     * stay null.
     */
    private ReminderCellModel callRemindCellModel;
    private ReminderCellModel messageRemindCellModel;
    private SelectionCellModel unitTypeCellModel;
    private SelectionCellModel tempCellModel;
    private SelectionCellModel dateFormatCellModel;
    private FuncSwitchCellModel restingHeartCellModel;
    private FuncSwitchCellModel rollToLightCellModel;
    private FuncSwitchCellModel noDisturbCellModel;
    private FuncSwitchCellModel drinkCellModel;
    private SelectionCellModel hoursCellModel;
    private NtfCheckerCellModel ntfCheckerCellModel;
    /**
     * Set in checkandSave when any compared value differs from the copy taken in onUserInfoUpdate;
     * it decides between showing the save dialog and finishing at once.
     */
    private boolean isChangedValue;
    /**
     * Selection indexes as loaded from the device, compared with the live selection models in
     * checkandSave.
     */
    private int unitTypeCellModelValue;
    private int tempCellModelValue;
    private int dateFormatCellModelValue;
    private String deviceName;
    /**
     * Replaced in onCreate by the device's reported value. The AppUtils.isFunction checks against
     * it, with indexes 2, 3, 4 and 7, decide which rows are built and which values are read and
     * written.
     */
    private String deviceVersionHigh = "00000000";
    private DeviceFunctionSupport deviceFunctionSupport;
    /**
     * True when the band uses the 12-hour clock. On the first path it comes from is12HourSystem;
     * on the other it is true when timeFormat is 0, and saveWithCellId writes timeFormat 0 back
     * for true. refreshView flips it.
     */
    private boolean isHourSystem;
    /**
     * Call reminder values as loaded in onUserInfoUpdate; checkandSave compares each one against
     * callRemindCellModel to detect edits.
     */
    boolean is12Hours;
    boolean isCallReminder;
    int callStart;
    int callEnd;
    byte callRing;

    /**
     * Message reminder values as loaded, compared against messageRemindCellModel in checkandSave.
     */
    boolean isMessage12hrs;
    boolean isMessageEnabled;
    int messageStart;
    int messageEnd;
    byte messageRing;

    /**
     * Resting heart values as loaded; the enabled state and both hours are compared in
     * checkandSave.
     */
    boolean isHeart12HourSystem;
    boolean isRestingHeartMonitorEnabled;
    int restingHeartStartHour;
    int restingHeartEndHour;

    /**
     * Raise-to-wake values as loaded, compared against rollToLightCellModel in checkandSave.
     */
    boolean isRollToLightEnabled;
    int rollToLightStartHour;
    int rollToLightEndHour;

    /**
     * Routes a tap by the row's cell id. Each case's cast relies on initTableViewModel having
     * created a model of that class for the id, so a new row needs a matching model type here.
     */
    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel cellModel;
            // Stored before any editor opens so onFragmentResult can reload the same row
            // afterwards.
            mLastSelectedIndexPath = indexPath;
            cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            switch (cellModel.getCellId()) {
                case CELL_ID_UNIT_TYPE:
                case CELL_ID_TIME_FORMAT:
                case CELL_ID_TEMP_TYPE:
                case CELL_ID_DATE_TYPE:
                    gotoSelectionEditFragment((SelectionCellModel) cellModel);
                    break;
                case CELL_ID_CALLING_REMINDER:
                case CELL_ID_MESSAGE_REMINDER:
                    gotoRemindEditFragment((ReminderCellModel) cellModel);
                    break;
                case CELL_ID_DRINK:
                case CELL_ID_RESTING_HEART_MONITOR:
                case CELL_ID_LIGHT_SCREEN:
                case CELL_ID_NOT_DISTURB:
                    gotoFuncEditFragment((FuncSwitchCellModel) cellModel);
                    break;
                case CELL_ID_SLEEP_PERIOD:
                    gotoSleepPeriodEditor((SleepPeriodCellModel) cellModel);
                    break;
                case CELL_ID_NTF_CHECKER:
                    gotoNtfCheckerEditor((NtfCheckerCellModel) cellModel);
                    break;
                case CELL_ID_FIND_DEVICE:
                    // When S_Tools.is_S_OR_Z is false the request goes through
                    // S_DataManager.findBand. Otherwise findDevice returns 0 on success, which
                    // shows the confirmation sheet, and any other value shows a failure toast.
                    if (!S_Tools.is_S_OR_Z) {
                        S_DataManager.getInstance().findBand();
                    } else {
                        int findResult = BHUartBinder.getInstance().findDevice();
                        if (findResult != 0) {
                            ToastUtils.toast(getContext(), "Failed to find your smart band.");
                        } else {
                            showFindDeviceAlert();
                        }
                    }

                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //######################## Mixpanel Code ###############

        String distinctId = getTrackingDistinctId();

        // Date and time of the visit are formatted separately with the default locale and sent as
        // two event properties: the date as day-month-year, the time on a 24-hour clock.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String date = dateFormat.format(new Date());

        DateFormat dateFormat1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String time = dateFormat1.format(new Date());

        // The following line initializes the MixpanelAPI class.
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);

        // The following line associates the current user with a distinct ID.
        mMixpanel.identify(distinctId);

        // The following line allows you to track people or users using your project.
        mMixpanel.getPeople().identify(distinctId);

        // Track the screen visit with the current date and time.
        try {
            // JSONObject.put declares JSONException; a failure is rethrown as an unchecked
            // RuntimeException, so the fragment's creation fails instead of quietly skipping the
            // event.
            JSONObject props = new JSONObject();
            props.put("date of the day", date);
            props.put("time of the day", time);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME, props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        //#################### Firebase Code ################################################
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Logs a Firebase screen_view event with a fixed screen name and the Mixpanel event name
        // as its screen class.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DeviceSettingInformation");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, MIXPANEL_DISTINCT_ID_NAME);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // The delegate gets this fragment as its update listener; it is started and stopped in
        // onViewAppeared and onViewDisappeared.
        mUserInfoDelegate = new UserInfoDelegate(getContext(), this);
        deviceFunctionSupport = new DeviceFunctionSupport(getContext());

        // Name and version are read once here, before onViewCreated builds the rows that depend on
        // them.
        deviceName = getDataManager().deviceInfoExtension.getDeviceName();
        deviceVersionHigh = getDataManager().deviceInfoExtension.getDeviceVersionHigh();

        // An absent name becomes an empty string so the equals call in initTableViewModel cannot
        // throw.
        if (deviceName == null) {
            deviceName = "";
        }

    }

    /**
     * Returns the id stored in the activity's private preferences under MIXPANEL_DISTINCT_ID_NAME,
     * creating and storing one on first use so later visits reuse it. It calls getActivity, so the
     * fragment must be attached.
     */
    private String getTrackingDistinctId() {
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String id = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (id == null) {
            // Generate a new distinct_id and save it in a shared preference
            id = generateDistinctId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, id);
            // commit writes synchronously, so the id is stored before it is returned.
            editor.commit();
        }
        return id;
    }

    /**
     * Encodes 32 random bytes as Base64 without line breaks or padding. That is 256 bits at 6 bits
     * per character, rounded up to 43 characters.
     */
    private String generateDistinctId() {
        Random random = new Random();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is this table view; its data source and delegate are attached later in
        // onViewCreated.
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Models must be filled before the data source is attached, since the adapter reads
        // mTableViewModel.
        initTableViewModel();
        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);

    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_device);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        // The share button forwards to the host activity: MainActivity2 when AppUtils.isSwatch is
        // set, MainActivity otherwise. The instanceof checks make a tap do nothing under any other
        // host.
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
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The null check covers hosts that have no support navigation bar.
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(getText(R.string.settings_device));
        }

        // The delegate is started on every appearance, but requireUserInfo runs only while
        // needsResetUserModel is still true.
        mUserInfoDelegate.onStart();
        if (needsResetUserModel) {
            mUserInfoDelegate.requireUserInfo();
        } else {
            // Coming back from an editor: skip this one request and re-arm the flag for the next
            // appearance.
            needsResetUserModel = true;
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        // Paired with onStart in onViewAppeared.
        mUserInfoDelegate.onStop();
    }

    @Override
    protected void onFinish() {
        // Leaving the screen goes through the change check, which either finishes directly or
        // shows the save dialog.
        checkandSave();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // #################### Mixpanel Code ############################

        // Send queued analytics events before the fragment is destroyed.
        mMixpanel.flush();
    }

    private void checkandSave() {
        // The watch branch has no call/message rows and keeps no snapshot to compare: offer to save.
        if (!S_Tools.is_S_OR_Z) {
            saveWithCellId();
            return;
        }
        // Compared outside the try block; unitTypeCellModel is created unconditionally in
        // initTableViewModel.
        if (unitTypeCellModelValue != unitTypeCellModel.getSelectedValue()) {
            isChangedValue = true;
        }
        try {
            // Temperature and date rows are optional, so their models are checked for null before
            // comparing.
            if (tempCellModel != null && tempCellModelValue != tempCellModel.getSelectedValue()) {
                isChangedValue = true;
            }
            if (dateFormatCellModel != null && dateFormatCellModelValue != dateFormatCellModel.getSelectedValue()) {
                isChangedValue = true;
            }

            // Reminder, resting-heart and raise-to-wake comparisons cover enabled state, hours,
            // the 12-hour flag and ring. Each one only sets the flag, so their order has no
            // effect.
            if (isCallReminder != callRemindCellModel.enabled) {
                isChangedValue = true;
            }
            if (is12Hours != callRemindCellModel.isIs12Hours()) {
                isChangedValue = true;
            }
            if (callStart != callRemindCellModel.startHour) {
                isChangedValue = true;
            }
            if (callEnd != callRemindCellModel.endHour) {
                isChangedValue = true;
            }
            if (callRing != callRemindCellModel.ringSet) {
                isChangedValue = true;
            }
            if (isMessageEnabled != messageRemindCellModel.enabled) {
                isChangedValue = true;
            }
            if (messageStart != messageRemindCellModel.startHour) {
                isChangedValue = true;
            }
            if (messageEnd != messageRemindCellModel.endHour) {
                isChangedValue = true;
            }
            if (isMessage12hrs != messageRemindCellModel.isIs12Hours()) {
                isChangedValue = true;
            }
            if (messageRing != messageRemindCellModel.ringSet) {
                isChangedValue = true;
            }
            if (isRestingHeartMonitorEnabled != restingHeartCellModel.enabled) {
                isChangedValue = true;
            }
            if (restingHeartStartHour != restingHeartCellModel.startHour) {
                isChangedValue = true;
            }
            if (restingHeartEndHour != restingHeartCellModel.endHour) {
                isChangedValue = true;
            }

            if (isRollToLightEnabled != rollToLightCellModel.enabled) {
                isChangedValue = true;
            }
            if (rollToLightStartHour != rollToLightCellModel.startHour) {
                isChangedValue = true;
            }
            if (rollToLightEndHour != rollToLightCellModel.endHour) {
                isChangedValue = true;
            }

            // When changes exist, super.onFinish is not called here. The dialog's Save button
            // calls finish itself, and Cancel leaves the screen open.
            if (isChangedValue) {
                saveWithCellId();
            } else {
                super.onFinish();
            }
        } catch (Exception e) {
            // An exception from the comparisons is printed; neither the dialog nor super.onFinish
            // runs in that case.
            e.printStackTrace();
        }
    }

    /**
     * Builds the single section once. Which rows exist, and in what order, depends on the device
     * family, on isFunction checks and on the connection state when the view is first created.
     * refreshView reloads rows by fixed positions, so adding or moving a row changes which rows it
     * refreshes.
     */
    private void initTableViewModel() {
        // Guard keeps the row list and cell model fields from being rebuilt if onViewCreated runs
        // again for a new view.
        if (mTableViewModelFilled) {
            return;
        }
        mTableViewModelFilled = true;
        UITableViewSectionModel sectionModel;

        // Every row goes into this one section, so a row's position is a plain index within it.
        sectionModel = mTableViewModel.appendNewSectionModel();

        // Added for both families; index 0 is metric and 1 imperial, matching the mappings in
        // onUserInfoUpdate and saveWithCellId.
        unitTypeCellModel = new SelectionCellModel();
        unitTypeCellModel.titleText = getText(R.string.settings_device_units_system);
        unitTypeCellModel.setCellId(CELL_ID_UNIT_TYPE);
        unitTypeCellModel.setOptions(getContext(), R.array.options_unit_type);
        unitTypeCellModel.setSelectedValue(0);//0 for Metric
        sectionModel.addCellModel(unitTypeCellModel);

        // The temperature and date rows also need their feature checks to pass, and their absence
        // shifts the position of every later row.
        if (S_Tools.is_S_OR_Z) {
            if (AppUtils.isFunction(deviceVersionHigh, 3)) {
                // Index 0 is Celsius and 1 Fahrenheit, matching isFahrenheit when loading and
                // setFahrenheitEnabled when saving.
                tempCellModel = new SelectionCellModel();
                tempCellModel.titleText = getText(R.string.setting_temp_unit);
                tempCellModel.setCellId(CELL_ID_TEMP_TYPE);
                tempCellModel.setOptions(getContext(), R.array.options_unit_temp);
                tempCellModel.setSelectedValue(0);//0 for Celsius
                sectionModel.addCellModel(tempCellModel);
            }

            if (AppUtils.isFunction(deviceVersionHigh, 2)) {

                // Index 0 corresponds to isDate true and monthdayorder 0; index 1 to the other
                // order.
                dateFormatCellModel = new SelectionCellModel();
                dateFormatCellModel.titleText = getText(R.string.settings_device_date_format);
                dateFormatCellModel.setCellId(CELL_ID_DATE_TYPE);
                dateFormatCellModel.setOptions(getContext(), R.array.options_unit_date);
                dateFormatCellModel.setSelectedValue(0);
                sectionModel.addCellModel(dateFormatCellModel);
            }

            // Reminder rows start enabled with ring 33 until onUserInfoUpdate replaces both with
            // the device values.
            callRemindCellModel = new ReminderCellModel();
            callRemindCellModel.setCellId(CELL_ID_CALLING_REMINDER);
            callRemindCellModel.setTitleText(getText(R.string.settings_device_calling_reminder));
            callRemindCellModel.disableText = getString(R.string.settings_state_disabled);
            callRemindCellModel.enabled = true;
            callRemindCellModel.ringSet = 33;
            sectionModel.addCellModel(callRemindCellModel);

            messageRemindCellModel = new ReminderCellModel();
            messageRemindCellModel.setCellId(CELL_ID_MESSAGE_REMINDER);
            messageRemindCellModel.setTitleText(getText(R.string.settings_device_notification_reminder));
            messageRemindCellModel.disableText = getString(R.string.settings_state_disabled);
            messageRemindCellModel.enabled = true;
            messageRemindCellModel.ringSet = 33;
            sectionModel.addCellModel(messageRemindCellModel);
        }

        // Added for both families. Its mask is read from AncsHelper when the row is built, and
        // saveWithCellId does not touch it.
        ntfCheckerCellModel = new NtfCheckerCellModel();
        ntfCheckerCellModel.setCellId(CELL_ID_NTF_CHECKER);
        ntfCheckerCellModel.setTitleText(getString(R.string.settings_device_notification_filter));
        ntfCheckerCellModel.ancsMask = AncsHelper.getAncsMask(getContext());

        sectionModel.addCellModel(ntfCheckerCellModel);

        // Resting heart and raise-to-wake rows exist for both families and show as enabled until
        // device values arrive.
        restingHeartCellModel = new FuncSwitchCellModel();
        restingHeartCellModel.setCellId(CELL_ID_RESTING_HEART_MONITOR);
        restingHeartCellModel.setTitleText(getText(R.string.settings_device_resting_heartrate_monitor));
        restingHeartCellModel.enabled = true;
        restingHeartCellModel.disableText = getString(R.string.settings_state_disabled);
        sectionModel.addCellModel(restingHeartCellModel);

        rollToLightCellModel = new FuncSwitchCellModel();
        rollToLightCellModel.setCellId(CELL_ID_LIGHT_SCREEN);
        rollToLightCellModel.setTitleText(getText(R.string.settings_device_raise_to_wake));
        rollToLightCellModel.enabled = true;
        rollToLightCellModel.disableText = getString(R.string.settings_state_disabled);
        sectionModel.addCellModel(rollToLightCellModel);

        // Drink row for the first family only when feature 4 is reported. Its starting interval is
        // 60, while the other family starts at 1; both are overwritten from device data.
        if (AppUtils.isFunction(deviceVersionHigh, 4) && S_Tools.is_S_OR_Z) {
            drinkCellModel = new FuncSwitchCellModel();
            drinkCellModel.setCellId(CELL_ID_DRINK);
            drinkCellModel.setTitleText(getText(R.string.settings_drink_warn));
            drinkCellModel.enabled = true;
            drinkCellModel.drinkInterval = 60;
            drinkCellModel.hourUnit = getString(R.string.unit_hours_long);
            drinkCellModel.disableText = getString(R.string.settings_state_disabled);
            sectionModel.addCellModel(drinkCellModel);

        }

        // The other family always gets drink and do-not-disturb rows, and saveWithCellId,
        // onUserInfoUpdate and refreshView use both models on that path without null checks.
        if (!S_Tools.is_S_OR_Z) {
            drinkCellModel = new FuncSwitchCellModel();
            drinkCellModel.setCellId(CELL_ID_DRINK);
            drinkCellModel.setTitleText(getText(R.string.settings_drink_warn));
            drinkCellModel.enabled = true;
            drinkCellModel.drinkInterval = 1;
            drinkCellModel.hourUnit = getString(R.string.unit_hours_long);
            drinkCellModel.disableText = getString(R.string.settings_state_disabled);
            sectionModel.addCellModel(drinkCellModel);

            noDisturbCellModel = new FuncSwitchCellModel();
            noDisturbCellModel.setCellId(CELL_ID_NOT_DISTURB);
            noDisturbCellModel.setTitleText(getText(R.string.settings_do_not_disturb));
            noDisturbCellModel.enabled = true;
            noDisturbCellModel.disableText = getString(R.string.settings_state_disabled);
            sectionModel.addCellModel(noDisturbCellModel);
        }


        // Offered when feature 7 is reported, setDeviceType accepts the name, the name matches
        // exactly, or the other family is in use, and only if a link is up at build time. Because
        // the model is built once, the row does not appear or vanish later as the connection
        // changes.
        if (AppUtils.isFunction(deviceVersionHigh, 7) || deviceFunctionSupport.setDeviceType(deviceName) || deviceName.equals("WELTBILD FIT") || !S_Tools.is_S_OR_Z) {
            if (BHUartBinder.getInstance().isConnected() || S_DataManager.getInstance().connectOk()) {
                UITableViewCellModel cellModel = new UITableViewCellModel();
                cellModel.setCellId(CELL_ID_FIND_DEVICE);
                cellModel.setTitleText(getString(R.string.device_find_your_band));
                sectionModel.addCellModel(cellModel);
            }
        }

    }

    private void showFindDeviceAlert() {
        // A sheet with one OK action and no handler, shown after a successful findDevice call.
        ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.setMessage(R.string.device_find_device_message);
        actionSheet.addAlertAction(new AlertAction(0, getString(R.string.btn_OK), null));
        actionSheet.show(true);
    }

    /**
     * Passes the shared selection model so the editor changes it in place, and registers this
     * fragment as its refresh target. The cell id doubles as the request code.
     */
    private void gotoSelectionEditFragment(SelectionCellModel selectionCellModel) {
        int cellId = selectionCellModel.getCellId();
        SelectionEditorFragment fragment = new SelectionEditorFragment();
        fragment.DeviceRefreshView(this);
        fragment.selectionModel = selectionCellModel;
        fragment.showForResult(cellId, this);
    }

    /**
     * Reminder and function editors are shown with presentFragmentForResult and are also given the
     * request code directly; the selection, sleep and filter editors use showForResult instead.
     */
    private void gotoRemindEditFragment(ReminderCellModel remindCellModel) {
        int cellId = remindCellModel.getCellId();
        RemindEditFragment remindEditFragment = new RemindEditFragment();
        remindEditFragment.requestCode = cellId;
        remindEditFragment.remindCellModel = remindCellModel;
        presentFragmentForResult(cellId, remindEditFragment);
    }

    private void gotoFuncEditFragment(FuncSwitchCellModel functionSwitchCellModel) {
        // Same pattern as the reminder editor: the tapped model is shared, so saved edits are
        // already in the row when onFragmentResult reloads it.
        int cellId = functionSwitchCellModel.getCellId();
        FuncSwitchEditFragment funcSwitchEditFragment = new FuncSwitchEditFragment();
        funcSwitchEditFragment.requestCode = cellId;
        funcSwitchEditFragment.functionSwitchCellModel = functionSwitchCellModel;
        presentFragmentForResult(cellId, funcSwitchEditFragment);
    }

    private void gotoSleepPeriodEditor(SleepPeriodCellModel sleepPeriodCellModel) {
        int cellId = sleepPeriodCellModel.getCellId();
        // The editor gets the tapped model and this fragment as the result target.
        SleepPeriodEditorFragment editor = new SleepPeriodEditorFragment();
        editor.sleepPeriodCellModel = sleepPeriodCellModel;
        editor.showForResult(cellId, this);
    }

    private void gotoNtfCheckerEditor(NtfCheckerCellModel ntfCheckerCellModel) {
        int cellId = ntfCheckerCellModel.getCellId();
        // The filter editor edits ntfCheckerCellModel in place and reports back through
        // onFragmentResult.
        NtfCheckerFragment editor = new NtfCheckerFragment();
        editor.ntfCheckerCellModel = ntfCheckerCellModel;
        editor.showForResult(cellId, this);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Any return from an editor, saved or not, suppresses the next user-info request in
        // onViewAppeared.
        needsResetUserModel = false;
        if (resultCode == Activity.RESULT_OK) {
            // Only the tapped row is redrawn; the other rows keep their current display.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void onUserInfoUpdate(BHUserInfoExtension userInfoExtension, BHDrinkInfoExtension drinkInfoExtension) {
        // All model writes and the reload run on the UI thread, whichever thread delivered the
        // update.
        runOnUiThread(() -> {
            if (S_Tools.is_S_OR_Z) {
                BHUserInfo userInfo = userInfoExtension.getUserInfo();
                BHDrinkInfo drinkInfo = drinkInfoExtension.getDrinkInfo();

                // Stored for refreshView, which flips it when the time format changes.
                isHourSystem = userInfoExtension.is12HourSystem();

                // Imperial maps to index 1, metric to 0.
                unitTypeCellModel.setSelectedValue(userInfoExtension.isImperial() ? 1 : 0);
                // Same feature check as in initTableViewModel, so tempCellModel is non-null here.
                if (AppUtils.isFunction(deviceVersionHigh, 3)) {
                    tempCellModel.setSelectedValue(userInfoExtension.isFahrenheit() ? 1 : 0);
                }

                // The snapshot is taken after the model is set, so checkandSave starts with no
                // difference.
                unitTypeCellModelValue = unitTypeCellModel.getSelectedValue();

                if (tempCellModel != null) {
                    tempCellModelValue = tempCellModel.getSelectedValue();
                }
                if (AppUtils.isFunction(deviceVersionHigh, 2)) {
                    // isDate true selects index 0; otherwise index 1.
                    if (drinkInfoExtension.isDate()) {
                        dateFormatCellModel.setSelectedValue(0);
                    } else {
                        dateFormatCellModel.setSelectedValue(1);
                    }
                }
                if (dateFormatCellModel != null) {
                    dateFormatCellModelValue = dateFormatCellModel.getSelectedValue();
                }

                // Each reminder model gets enabled state, hours, 12-hour flag and ring from the
                // device, and updateValueText refreshes its text before the fields below record
                // the same values for checkandSave.
                callRemindCellModel.enabled = userInfoExtension.isCallRemindEnabled();
                callRemindCellModel.startHour = userInfo.callRemindStartHour;
                callRemindCellModel.endHour = userInfo.callRemindEndHour;
                callRemindCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
                callRemindCellModel.ringSet = userInfo.callRemindRing;
                callRemindCellModel.updateValueText();

                isCallReminder = userInfoExtension.isCallRemindEnabled();
                is12Hours = userInfoExtension.is12HourSystem();
                callStart = userInfo.callRemindStartHour;
                callEnd = userInfo.callRemindEndHour;
                callRing = userInfo.callRemindRing;

                messageRemindCellModel.enabled = userInfoExtension.isMessageRemindEnabled();
                messageRemindCellModel.startHour = userInfo.messageRemindStartHour;
                messageRemindCellModel.endHour = userInfo.messageRemindEndHour;
                messageRemindCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
                messageRemindCellModel.ringSet = userInfo.messageRemindRing;
                messageRemindCellModel.updateValueText();

                isMessageEnabled = userInfoExtension.isMessageRemindEnabled();
                messageStart = userInfo.messageRemindStartHour;
                messageEnd = userInfo.messageRemindEndHour;
                isMessage12hrs = userInfoExtension.is12HourSystem();
                messageRing = userInfo.messageRemindRing;

                // The resting heart row has no ring; only enabled state, hours and clock are
                // loaded and recorded.
                restingHeartCellModel.enabled = userInfoExtension.isRestingHeartMonitorEnabled();
                restingHeartCellModel.startHour = userInfo.restingHeartStartHour;
                restingHeartCellModel.endHour = userInfo.restingHeartEndHour;
                restingHeartCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
                restingHeartCellModel.updateValueText();

                isRestingHeartMonitorEnabled = userInfoExtension.isRestingHeartMonitorEnabled();
                restingHeartStartHour = userInfo.restingHeartStartHour;
                restingHeartEndHour = userInfo.restingHeartEndHour;
                isHeart12HourSystem = userInfoExtension.is12HourSystem();

                rollToLightCellModel.enabled = userInfoExtension.isRollToLightEnabled();
                rollToLightCellModel.startHour = userInfo.rollToLightStartHour;
                rollToLightCellModel.endHour = userInfo.rollToLightEndHour;
                rollToLightCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
                rollToLightCellModel.updateValueText();

                // Copied from the model just set, which holds the same device value.
                isRollToLightEnabled = rollToLightCellModel.enabled;
                rollToLightStartHour = userInfo.rollToLightStartHour;
                rollToLightEndHour = userInfo.rollToLightEndHour;

                // Drink values load only with feature 4, the same condition under which the first
                // family creates drinkCellModel.
                if (AppUtils.isFunction(deviceVersionHigh, 4)) {
                    drinkCellModel.enabled = drinkInfoExtension.isDrinkEnabled();
                    drinkCellModel.startHour = drinkInfo.drinkStart;
                    drinkCellModel.endHour = drinkInfo.drinkEnd;
                    drinkCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
                    drinkCellModel.drinkInterval = drinkInfo.drinkInterval;
                    drinkCellModel.updateValueText();
                }

            } else {
                // This family reads cached settings from S_DataManager instead of the extensions
                // passed in, and takes no snapshot for checkandSave.
                ReceiveSettingData receiveSettingData = S_DataManager.getInstance().getRecSettingData();

                // timeFormat 0 means 12-hour on this path. Example: timeFormat 1 sets isHourSystem
                // false and all four time-window rows to 24-hour.
                if (receiveSettingData.timeFormat == 0) {
                    isHourSystem = true;
                } else {
                    isHourSystem = false;
                }

                // metricSystem 1 selects metric, index 0; any other value selects imperial.
                if (receiveSettingData.metricSystem == 1) {
                    unitTypeCellModel.setSelectedValue(0);
                } else {
                    unitTypeCellModel.setSelectedValue(1);
                }

                // A switch value of 1 means enabled here and for every switch below. The resting
                // heart window is always set to 00:00 through 23:59 on this path.
                restingHeartCellModel.enabled = receiveSettingData.heartDetectionSwitch == 1;
                restingHeartCellModel.startHour = 0;
                restingHeartCellModel.startMinue = 0;
                restingHeartCellModel.endHour = 23;
                restingHeartCellModel.endMinuse = 59;
                if (receiveSettingData.timeFormat == 1) {
                    restingHeartCellModel.setIs12Hours(false);
                    rollToLightCellModel.setIs12Hours(false);
                    noDisturbCellModel.setIs12Hours(false);
                    drinkCellModel.setIs12Hours(false);
                } else {
                    restingHeartCellModel.setIs12Hours(true);
                    rollToLightCellModel.setIs12Hours(true);
                    noDisturbCellModel.setIs12Hours(true);
                    drinkCellModel.setIs12Hours(true);
                }

                // Minute fields are filled on this path, and the S_ variant of updateValueText is
                // used for each time-window row.
                restingHeartCellModel.S_updateValueText();

                rollToLightCellModel.enabled = receiveSettingData.raiseWakeSwitch == 1;
                rollToLightCellModel.startHour = receiveSettingData.raiseWakeStartHour;
                rollToLightCellModel.startMinue = receiveSettingData.raiseWakeStartMinues;
                rollToLightCellModel.endHour = receiveSettingData.raiseWakeEndHour;
                rollToLightCellModel.endMinuse = receiveSettingData.raiseWakeEndMinues;
                rollToLightCellModel.S_updateValueText();

                noDisturbCellModel.enabled = receiveSettingData.notDisturbSwitch == 1;
                noDisturbCellModel.startHour = receiveSettingData.notDisturbStartHour;
                noDisturbCellModel.startMinue = receiveSettingData.notDisturbStartMinues;
                noDisturbCellModel.endHour = receiveSettingData.notDisturbEndHour;
                noDisturbCellModel.endMinuse = receiveSettingData.notDisturbEndMinues;
                noDisturbCellModel.S_updateValueText();

                drinkCellModel.enabled = receiveSettingData.drinkSwitch == 1;
                drinkCellModel.startHour = receiveSettingData.drinkStartHour;
                drinkCellModel.startMinue = receiveSettingData.drinkStartMinues;
                drinkCellModel.endHour = receiveSettingData.drinkEndHour;
                drinkCellModel.endMinuse = receiveSettingData.drinkEndMinues;
                drinkCellModel.drinkInterval = receiveSettingData.drinkInterval;
                drinkCellModel.S_updateValueText();
            }
            // One full reload redraws every row after the models change.
            mTableView.reload(false);
        });
    }

    /* Asks whether to save and then writes the edited settings to the device. */
    private void saveWithCellId() {
        // Built on getActivity, so the fragment must still be attached when onFinish calls this.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alert");
        builder.setMessage("Do you want to save?");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (S_Tools.is_S_OR_Z) {
                    BHUserInfoExtension userInfoExtension;
                    // Edits are applied to clone() results of the data manager's extensions.
                    // Values come from the cell models, not from the snapshot fields.
                    userInfoExtension = getDataManager().userInfoExtension.clone();

                    BHDrinkInfoExtension drinkInfoExtension;
                    drinkInfoExtension = getDataManager().drinkInfoExtension.clone();

                    userInfoExtension.setDisplayLanguage();

                    // Unit, temperature and date selections are written with the same index
                    // mappings used when loading.
                    userInfoExtension.setImperialEnabled(unitTypeCellModel.getSelectedValue() == 1);
                    if (AppUtils.isFunction(deviceVersionHigh, 3)) {
                        userInfoExtension.setFahrenheitEnabled(tempCellModel.getSelectedValue() == 1);
                    }
                    if (AppUtils.isFunction(deviceVersionHigh, 2)) {
                        // Date order is stored in the drink info, which is why drink settings are
                        // also saved when only feature 2 is reported.
                        drinkInfoExtension.getDrinkInfo().monthdayorder = dateFormatCellModel.getSelectedValue() == 0 ? (byte) 0 : (byte) 1;
                    }

                    userInfoExtension.setCallRemindEnabled(callRemindCellModel.enabled);
                    userInfoExtension.getUserInfo().callRemindRing = callRemindCellModel.ringSet;
                    // Hours are narrowed to byte; values 0 to 23 fit unchanged.
                    userInfoExtension.getUserInfo().callRemindStartHour = (byte) callRemindCellModel.startHour;
                    userInfoExtension.getUserInfo().callRemindEndHour = (byte) callRemindCellModel.endHour;

                    userInfoExtension.setMessageRemindEnabled(messageRemindCellModel.enabled);
                    userInfoExtension.getUserInfo().messageRemindRing = messageRemindCellModel.ringSet;
                    userInfoExtension.getUserInfo().messageRemindStartHour = (byte) messageRemindCellModel.startHour;
                    userInfoExtension.getUserInfo().messageRemindEndHour = (byte) messageRemindCellModel.endHour;

                    userInfoExtension.setRestingHeartMonitorEnabled(restingHeartCellModel.enabled);
                    userInfoExtension.getUserInfo().restingHeartStartHour = (byte) restingHeartCellModel.startHour;
                    userInfoExtension.getUserInfo().restingHeartEndHour = (byte) restingHeartCellModel.endHour;

                    userInfoExtension.setRollToLightEnabled(rollToLightCellModel.enabled);
                    userInfoExtension.getUserInfo().rollToLightStartHour = (byte) rollToLightCellModel.startHour;
                    userInfoExtension.getUserInfo().rollToLightEndHour = (byte) rollToLightCellModel.endHour;

                    // User settings are sent before the drink settings.
                    mUserInfoDelegate.trySaveSettings(userInfoExtension);

                    if (AppUtils.isFunction(deviceVersionHigh, 4)) {
                        drinkInfoExtension.setDrinkEnabled(drinkCellModel.enabled);
                        drinkInfoExtension.getDrinkInfo().drinkStart = (byte) drinkCellModel.startHour;
                        drinkInfoExtension.getDrinkInfo().drinkEnd = (byte) drinkCellModel.endHour;
                        drinkInfoExtension.getDrinkInfo().drinkInterval = drinkCellModel.drinkInterval;
                    } else {
                        // Without feature 4 the drink reminder is written as disabled.
                        drinkInfoExtension.setDrinkEnabled(false);
                    }

                    if (AppUtils.isFunction(deviceVersionHigh, 2) || AppUtils.isFunction(deviceVersionHigh, 4)) {
                        mUserInfoDelegate.trySaveDrinkSettings(drinkInfoExtension);
                    }


                } else {
                    // A new ReceiveSettingData is filled from the models rather than updating the
                    // cached one.
                    ReceiveSettingData receiveSettingData = new ReceiveSettingData();

                    // Inverse of the loading mapping: 12-hour is written as 0, 24-hour as 1.
                    if (isHourSystem) {
                        receiveSettingData.timeFormat = 0;
                    } else {
                        receiveSettingData.timeFormat = 1;
                    }

                    // Metric, index 0, becomes 0x01 and imperial becomes 0x02; onUserInfoUpdate
                    // reads 1 back as metric.
                    if (unitTypeCellModel.getSelectedValue() == 0) {
                        receiveSettingData.metricSystem = 0x01;
                    } else {
                        receiveSettingData.metricSystem = 0x02;
                    }

                    // An enabled switch becomes 0x01; a disabled one gets no value and is passed
                    // to setToDefault by its field name.
                    if (restingHeartCellModel.enabled) {
                        receiveSettingData.heartDetectionSwitch = 0x01;
                    } else {
                        receiveSettingData.setToDefault("heartDetectionSwitch");
                    }

                    if (rollToLightCellModel.enabled) {
                        receiveSettingData.raiseWakeSwitch = 0x01;
                    } else {
                        receiveSettingData.setToDefault("raiseWakeSwitch");
                    }

                    // Each hour, minute and interval is assigned, and a zero is also passed to
                    // setToDefault with the name of the field just assigned, which must match
                    // exactly. Example: a raise-to-wake start of 00:30 assigns 0 and names
                    // raiseWakeStartHour, then assigns 30 with no call.
                    receiveSettingData.raiseWakeStartHour = rollToLightCellModel.startHour;
                    if (receiveSettingData.raiseWakeStartHour == 0) {
                        receiveSettingData.setToDefault("raiseWakeStartHour");
                    }

                    receiveSettingData.raiseWakeStartMinues = rollToLightCellModel.startMinue;
                    if (receiveSettingData.raiseWakeStartMinues == 0) {
                        receiveSettingData.setToDefault("raiseWakeStartMinues");
                    }

                    receiveSettingData.raiseWakeEndHour = rollToLightCellModel.endHour;
                    if (receiveSettingData.raiseWakeEndHour == 0) {
                        receiveSettingData.setToDefault("raiseWakeEndHour");
                    }

                    receiveSettingData.raiseWakeEndMinues = rollToLightCellModel.endMinuse;
                    if (receiveSettingData.raiseWakeEndMinues == 0) {
                        receiveSettingData.setToDefault("raiseWakeEndMinues");
                    }

                    if (noDisturbCellModel.enabled) {
                        receiveSettingData.notDisturbSwitch = 0x01;
                    } else {
                        receiveSettingData.setToDefault("notDisturbSwitch");
                    }

                    receiveSettingData.notDisturbStartHour = noDisturbCellModel.startHour;
                    if (receiveSettingData.notDisturbStartHour == 0) {
                        receiveSettingData.setToDefault("notDisturbStartHour");
                    }

                    receiveSettingData.notDisturbStartMinues = noDisturbCellModel.startMinue;
                    if (receiveSettingData.notDisturbStartMinues == 0) {
                        receiveSettingData.setToDefault("notDisturbStartMinues");
                    }

                    receiveSettingData.notDisturbEndHour = noDisturbCellModel.endHour;
                    if (receiveSettingData.notDisturbEndHour == 0) {
                        receiveSettingData.setToDefault("notDisturbEndHour");
                    }

                    receiveSettingData.notDisturbEndMinues = noDisturbCellModel.endMinuse;
                    if (receiveSettingData.notDisturbEndMinues == 0) {
                        receiveSettingData.setToDefault("notDisturbEndMinues");
                    }

                    if (drinkCellModel.enabled) {
                        receiveSettingData.drinkSwitch = 0x01;
                    } else {
                        receiveSettingData.setToDefault("drinkSwitch");
                    }

                    receiveSettingData.drinkStartHour = drinkCellModel.startHour;
                    if (receiveSettingData.drinkStartHour == 0) {
                        receiveSettingData.setToDefault("drinkStartHour");
                    }

                    receiveSettingData.drinkStartMinues = drinkCellModel.startMinue;
                    if (receiveSettingData.drinkStartMinues == 0) {
                        receiveSettingData.setToDefault("drinkStartMinues");
                    }

                    receiveSettingData.drinkEndHour = drinkCellModel.endHour;
                    if (receiveSettingData.drinkEndHour == 0) {
                        receiveSettingData.setToDefault("drinkEndHour");
                    }

                    receiveSettingData.drinkEndMinues = drinkCellModel.endMinuse;
                    if (receiveSettingData.drinkEndMinues == 0) {
                        receiveSettingData.setToDefault("drinkEndMinues");
                    }

                    receiveSettingData.drinkInterval = drinkCellModel.drinkInterval;
                    if (receiveSettingData.drinkInterval == 0) {
                        receiveSettingData.setToDefault("drinkInterval");
                    }

                    // Commands go out only while S_DataManager reports a connection; otherwise a
                    // toast is shown and nothing is sent or stored.
                    if (S_DataManager.getInstance().connectOk()) {

                        // Each command takes its values from receiveSettingData, so zeros and
                        // disabled switches go out as they stand on that object after the steps
                        // above.
                        S_DataManager.getInstance().sycTime(receiveSettingData.timeFormat);

                        S_DataManager.getInstance().unitSetting(receiveSettingData.metricSystem);

                        S_DataManager.getInstance().heartSwitchOffOn(receiveSettingData.heartDetectionSwitch);

                        S_DataManager.getInstance().raiseSetting(receiveSettingData.raiseWakeSwitch, receiveSettingData.raiseWakeStartHour,
                                receiveSettingData.raiseWakeStartMinues, receiveSettingData.raiseWakeEndHour,
                                receiveSettingData.raiseWakeEndMinues);

                        S_DataManager.getInstance().sendNoDisturb(receiveSettingData.notDisturbSwitch, receiveSettingData.notDisturbStartHour, receiveSettingData.notDisturbStartMinues,
                                receiveSettingData.notDisturbEndHour, receiveSettingData.notDisturbEndMinues);

                        S_DataManager.getInstance().drinkWarn(receiveSettingData.drinkSwitch, receiveSettingData.drinkStartHour, receiveSettingData.drinkStartMinues,
                                receiveSettingData.drinkEndHour, receiveSettingData.drinkEndMinues, receiveSettingData.drinkInterval);

                        // Called only on the connected branch, after every command has been
                        // issued.
                        receiveSettingData.updateAll();
                    } else {
                        Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                    }

                }
                // Runs after Save on both paths, including when no command could be sent.
                finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, so the fragment stays open with its edits and
                // leaving again shows the dialog again.
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Built from mTableViewModel at field initialization. It creates SwitchTableViewCell for that
     * view type and the superclass's cells for all others.
     */
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                cell = new SwitchTableViewCell(getContext());
            } else {
                cell = super.createTableViewCell(tableView, viewType);
            }
            // Every cell, of either kind, gets a 60 dp minimum height and a 16 dp indentation
            // width, converted to pixels for the current screen.
            cell.getContentView().setMinimumHeight(Dimens.dp2px(getContext(), 60));
            cell.setIndentationWidth(Dimens.dp2px(getContext(), 16));

            return cell;
        }
    };


    /**
     * Reached through RefreshViewInterface. setIs12Hours(!isHourSystem) uses the value before the
     * flip. Example: with isHourSystem true, the rows become 24-hour and the field then becomes
     * false.
     */
    @Override
    public void refreshView() {

        if (!S_Tools.is_S_OR_Z) {
            restingHeartCellModel.setIs12Hours(!isHourSystem);
            rollToLightCellModel.setIs12Hours(!isHourSystem);
            noDisturbCellModel.setIs12Hours(!isHourSystem);
            drinkCellModel.setIs12Hours(!isHourSystem);

            isHourSystem = !isHourSystem;
            // On this family the rows are unit 0, filter 1, resting heart 2, raise-to-wake 3,
            // drink 4 and do-not-disturb 5, so positions 2 to 5 are exactly the four time-window
            // rows.
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 3));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 4));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 5));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 2));

        } else {

            // The reminder rows also show times on this family. drinkCellModel exists only with
            // feature 4, hence the guard.
            callRemindCellModel.setIs12Hours(!isHourSystem);
            messageRemindCellModel.setIs12Hours(!isHourSystem);
            restingHeartCellModel.setIs12Hours(!isHourSystem);
            rollToLightCellModel.setIs12Hours(!isHourSystem);
            if (AppUtils.isFunction(deviceVersionHigh, 4)) {
                drinkCellModel.setIs12Hours(!isHourSystem);
            }

            isHourSystem = !isHourSystem;
            // With both optional selection rows present, positions 3 to 8 hold the call, message,
            // filter, resting-heart, raise-to-wake and drink rows, and these reloads cover
            // positions 2 through 9.
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 2));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 3));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 4));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 5));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 6));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 7));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 8));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 9));
        }

    }
}
