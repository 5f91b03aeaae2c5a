/*
 * Shows one day's activity summary (steps, calories, distance, goal progress, latest heart rate,
 * exercise minutes and sleep) as four rows of a table, and sends taps on rows and title buttons to
 * detail, device or search screens. Data comes in three ways: a key-value observer on the data
 * manager for today's totals, the S_DataManager change callback, and date-bar changes, which use
 * today's in-memory totals, read a stored record on a worker thread, or ask S_DataManager for
 * stored totals. Every one of these ends in setSportData, which writes into the cell models the
 * table binds from and then reloads the table. The S_Tools.is_S_OR_Z flag decides which data type
 * that Object argument holds. Observers and the date-change receiver are added in onResume and
 * removed in onPause, connection events swap the right title icon, and analytics events go out on
 * view creation and resume.
 */
package com.zaltator.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.cells.BHTotalSportCell;
import com.zaltator.app.cells.DefaultSportCell;
import com.zaltator.app.cells.DefaultSportCellModel;
import com.zaltator.app.cells.SleepSportCell;
import com.zaltator.app.cells.SleepSportCellModel;
import com.zaltator.app.cells.TotalSportCellModel;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.fragments.device.DeviceFragment;
import com.zaltator.app.fragments.device.SearchFragment;
import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.app.fragments.device.presenters.DevicePresenter;
import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.sleep.SleepFragment;
import com.zaltator.app.fragments.sport.SportFragment;
import com.zaltator.app.managers.ConnectionDelegate;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.util.DeviceInfoBean;
import com.zaltator.protocol.util.ImperialUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BHSportsFragment extends BaseFragment implements JKVObserver, DateBar.OnDateSelectionChangedListener, ConnectionDelegate.OnConnectionChangedListener, DeviceContract.View, S_DataManager.onDataChangeInterface {

    /**
     * Bundle key that carries the selected date's millisecond timestamp to each detail fragment
     * opened by a row tap.
     */
    public static final String EXTRA_TIME_MILLIES = "EXTRA_TIME_MILLIES";

    // mixpanel API KEY
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Preference key under which getTrackingDistinctId stores the generated tracking id in the
     * activity's private preferences.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "BHSportsFragment";
    private MixpanelAPI mMixpanel;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * True while the first-use guide overlay is shown. It blocks row taps and the left title
     * action, and the first right-title tap clears it.
     */
    private boolean isGuide;
    private RelativeLayout relativeLayout;
    private DateBar dateSelectionBar;
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;
    private TotalSportCellModel mTotalSportCellModel;
    private DefaultSportCellModel mHeartRateCellModel;
    private DefaultSportCellModel mExerciseCellModel;
    private SleepSportCellModel mSleepSportCellModel;
    /**
     * Incremented on every date change. A background query captures the value and applies its
     * result only if it still matches. Example: select yesterday (id 1), then two days ago (id 2);
     * when yesterday's read finishes, 1 != 2, so it is dropped and cannot overwrite the newer
     * choice.
     */
    private int mDateQueryId;

    /**
     * Both take this fragment as their listener or view, and both are started and stopped from
     * onStart and onStop.
     */
    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);
    private final DevicePresenter mDevicePresenter = new DevicePresenter(this);
    private AnimationDrawable mConnectingDrawable;

    /**
     * Registered in onResume and unregistered in onPause, so it only fires while the fragment is
     * resumed. On the date-change action it resets the bar and reloads the rows through the normal
     * date path.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Check action
            if (null != action && action.equals("com.zaltator.ACTION_NOTIFY_DATE_CHANGED")) {
                // Refresh
                dateSelectionBar.reset();
                onDateSelectionChanged(dateSelectionBar);
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////
    // Protected Method
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // keeping track of user
        String distinctID = getTrackingDistinctId();
        // Date and time are formatted separately with the device locale and sent as two properties
        // of the home screen event.
        String DD_MM_YYYY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String HH_MM_SS = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(distinctID);
        mMixpanel.getPeople().identify(distinctID);
        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", DD_MM_YYYY);
            props.put("time of the day", HH_MM_SS);
            mMixpanel.track("HomeScreenActivity", props);
        } catch (JSONException e) {
            // A JSON encoding failure is rethrown unchecked, which stops view creation at this
            // point instead of sending a partial event.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Sports");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "BHSports");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // Initialize Chart
        Utils.init(getContext());

        //设置刷新UI监听
        S_DataManager.getInstance().setOnDataChanageInterface(this);

        // Read before the overlay visibility is decided; onViewAppeared reads it again each time
        // the view appears.
        isGuide = UserDefaults.isGuideFirst(getContext());
        mConnectingDrawable = (AnimationDrawable) getDrawable(R.drawable.animation_connecting);

        dateSelectionBar = findViewById(R.id.sports_selectdatebar);
        dateSelectionBar.setOnDateSelectionChangedListener(this);
        relativeLayout = findViewById(R.id.guide_relative_layout);
        // The overlay is only made visible here; onRightTitleClicked is what hides it.
        if (isGuide) {
            relativeLayout.setVisibility(View.VISIBLE);
        }

        mTableView = findViewById(R.id.sports_tableView);
        mTableView.setBackgroundColor(Color.WHITE);
        mTableView.setContentTopOffset(0);
        mTableView.setContentBottomOffset(0);
        mTableView.setSectionFooterSeparatorEnable(false);
        mTableView.setSectionHeaderSeparatorEnable(false);
        // Must run before the data source is set, because MyDataSource reads mTableViewModel and
        // setSportData writes to the cell model fields created here.
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    /**
     * Returns the stored id, or generates and stores one on the first call. Because it uses
     * getActivity().getPreferences, the id belongs to the host activity's preference file, and the
     * fragment must be attached. commit writes synchronously, so the id is saved before it is
     * returned.
     */
    private String getTrackingDistinctId() {
        String checkForDistinctId = null;
        Activity activity = getActivity();
        SharedPreferences sharedPref = activity.getPreferences(Activity.MODE_PRIVATE);

        checkForDistinctId = sharedPref.getString(MIXPANEL_DISTINCT_ID_NAME, null);

        // if we don't have a distinctId, create it and store it
        if (checkForDistinctId == null) {
            checkForDistinctId = generateDistinctId();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, checkForDistinctId);
            editor.commit();
        }

        return checkForDistinctId;
    }

    /**
     * 32 bytes are ten full 3-byte groups (40 characters) plus 2 leftover bytes (3 characters once
     * padding is dropped), giving a 43-character id. NO_WRAP keeps it on a single line.
     */
    private String generateDistinctId() {
        // 32 random bytes, Base64 encoded without padding or line breaks
        Random rnd = new Random();
        byte[] byteDistinctId = new byte[32];
        rnd.nextBytes(byteDistinctId);
        String base64DistinctId = Base64.encodeToString(byteDistinctId, Base64.NO_WRAP | Base64.NO_PADDING);
        return base64DistinctId;
    }

    /**
     * Builds one section of four cells in a fixed order: totals, heart rate, exercise, sleep.
     * MyDelegate maps rows 0 to 3 by this order. The fields keep references so setSportData can
     * change values in place without rebuilding the model.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        final UITableViewSectionModel section = mTableViewModel.appendNewSectionModel();

        // Every value starts at zero, so the rows show empty figures until the first data arrives.
        final TotalSportCellModel totalCalModel = new TotalSportCellModel();
        totalCalModel.stepsNum = 0;
        totalCalModel.calorieNum = 0;
        totalCalModel.distanceNum = 0;
        totalCalModel.progress = 0;
        mTotalSportCellModel = totalCalModel;
        section.addCellModel(totalCalModel);

        final DefaultSportCellModel heartRateCellModel = new DefaultSportCellModel();
        heartRateCellModel.sportIcon = getDrawable(R.drawable.ic_activity_heartrate);
        heartRateCellModel.number = 0;
        heartRateCellModel.unitText = getString(R.string.unit_bpm);
        mHeartRateCellModel = heartRateCellModel;
        section.addCellModel(heartRateCellModel);

        final DefaultSportCellModel exerciseCellModel = new DefaultSportCellModel();
        exerciseCellModel.sportIcon = getDrawable(R.drawable.ic_activity_exercise);
        exerciseCellModel.number = 0;
        exerciseCellModel.unitText = getString(R.string.unit_minutes_long);
        mExerciseCellModel = exerciseCellModel;
        section.addCellModel(exerciseCellModel);

        final SleepSportCellModel sleepCellModel = new SleepSportCellModel();
        sleepCellModel.sleepHour = 0;
        sleepCellModel.sleepHourUnitText = getString(R.string.unit_hours_long);
        sleepCellModel.sleepMinute = 0;
        sleepCellModel.sleepMinuteUnitText = getString(R.string.unit_minutes_long);
        mSleepSportCellModel = sleepCellModel;
        section.addCellModel(sleepCellModel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Once the activity exists, resets the bar and loads data for its date.
        super.onActivityCreated(savedInstanceState);
        // 刷新
        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        mConnectionDelegate.onStart();
        mDevicePresenter.onStart();
    }

    @Override
    protected void onViewAppeared() {
        // Each time the view appears, reads the guide flag again and reloads the bar's reset date.
        super.onViewAppeared();
        isGuide = UserDefaults.isGuideFirst(getContext());
        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);
    }

    @Override
    public void onResume() {
        // registerSuperPropertiesOnce keeps a property that is already registered, so "first
        // viewed on" holds the hour count from the first resume. The hour-of-day event is tracked
        // on every resume.
        super.onResume();

        long timeSinceEpoch = hoursSinceEpoch();
        int hourOfTheDay = hourOfTheDay();
        try {
            JSONObject props = new JSONObject();
            props.put("first viewed on", timeSinceEpoch);
            props.put("user domain", "(Enigma User)");
            mMixpanel.registerSuperPropertiesOnce(props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour first viewed as JSON");
        }

        try {
            JSONObject props = new JSONObject();
            props.put("hour of the day", hourOfTheDay);
            mMixpanel.track("App Resumed On SportsFragment", props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mMixpanel.getPeople().showNotificationIfAvailable(getActivity());

        // Runs before the observers are added. It converts the stored kilometre distance to the
        // current unit setting, so a unit change made while paused shows up at once.
        refreshView();
        // Each registration here has a matching removal in onPause, keeping them paired across
        // every resume and pause.
        BHUartBinder.getInstance().observeConnectionState(this);
        getDataManager().addObserverForKey(this, "BHDataManager:todayTotalInfo");
        getDataManager().addObserverForKey(this, "SleepAction");

        // Listen for date changes
        requireContext().registerReceiver(dateChangedReceiver, BHAlarmTaskManager.getDateChangeIntentFilter());
    }

    /**
     * Uses the default time zone's 24-hour field, so the range is 0 to 23.
     */
    private int hourOfTheDay() {
        // returns the hour of the day based on 24 hour clock.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Integer division truncates partial hours, e.g. 5,400,000 ms (1.5 h) gives 1.
     */
    private long hoursSinceEpoch() {
        // returns the amount of hours that have passed since the epoch of the given date,
        return new Date().getTime() / (1000L * 60L * 60L);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is only stopped when the binder reports a live connection; the connection
        // delegate is always stopped.
        mConnectionDelegate.onStop();
        if (BHUartBinder.getInstance().isConnected()) {
            mDevicePresenter.onStop();
        }
    }

    @Override
    protected void onRightTitleClicked() {

        // Opens the device screen if either connection source reports connected; otherwise it goes
        // through the location and permission checks in gotoSearch.
        if (mConnectionDelegate.isConnected() || S_DataManager.getInstance().connectOk()) {
            requireNavigationFragment().pushFragment(new DeviceFragment(), true);
        } else {
            gotoSearch();
        }
        // Whichever screen opens, the first tap while the guide is shown clears the stored guide
        // flag and hides the overlay.
        if (isGuide) {
            UserDefaults.setGuideFirst(false, getContext());
            relativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMixpanel != null) {
            // Sends any queued analytics events before the fragment is destroyed.
            mMixpanel.flush();
        }
    }

    /**
     * When location services are off, shows a non-cancelable dialog whose only button opens the
     * location settings; the user must then come back and tap again. Otherwise the search screen
     * is pushed only when requestAGpsPermission returns true.
     */
    private void gotoSearch() {
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(R.string.agps_message_location_off);
            alertDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            alertDialog.create().show();
        } else {
            // 检查G-Psp
            if (AGpsPermissionHelper.requestAGpsPermission(mActivity)) {
                requireNavigationFragment().pushFragment(new SearchFragment(), true);
            }
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // The share action runs only outside the guide, and only when the host is MainActivity.
        if (!isGuide) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onShareAction();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses each registration made in onResume.
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        getDataManager().removeObserver(this, "BHDataManager:todayTotalInfo");
        getDataManager().removeObserver(this, "SleepAction");
        requireContext().unregisterReceiver(dateChangedReceiver);
    }

    @Override
    public void observeValue(Object newValue, String keyPath, String kind) {
        // Acts only on change notifications for the today-totals key; the SleepAction key
        // registered in onResume does nothing here. It also applies only while today is selected,
        // so live updates never replace a past day being viewed.
        if (kind.equals("com.davergame.util.jkvo.kvo.did.change") && keyPath.equals("BHDataManager:todayTotalInfo")) {
            if (dateSelectionBar.isTodaySelected()) {
                setSportData(newValue, null);
            }
        }
    }

    /**
     * The type of info depends on is_S_OR_Z: BHTotalSportInfo or SportTotal. A null info leaves
     * every shown value at zero, while the model's kilometre distance field is left as it was.
     * dateStr is used only on the SportTotal path, for per-date lookups.
     */
    public void setSportData(Object info, String dateStr) {

        int stepsNum = 0, calNum = 0, exerciseTime = 0, sleepTime = 0, latestHeart = 0;
        float distanceNum = 0, progress = 0;

        if (S_Tools.is_S_OR_Z) {
            BHTotalSportInfo sportInfo = (BHTotalSportInfo) info;
            if (sportInfo != null) {
                stepsNum = sportInfo.todaySteps;
                calNum = sportInfo.todayCalories;

                // The goal for progress comes from the user info's stepsGoal; the other values are
                // copied directly from the totals record.
                distanceNum = sportInfo.getDistanceInKm();
                // distance always holds kilometres, and it is the source refreshView converts
                // from. distanceNum and distanceUnit follow the user's unit setting below.
                mTotalSportCellModel.distance = distanceNum;

                progress = sportInfo.getStepsArchivedPercent(getDataManager().userInfoExtension.getUserInfo().stepsGoal);
                latestHeart = sportInfo.latesHeart;
                exerciseTime = sportInfo.todayExerciseMinutes;
                sleepTime = sportInfo.todaySleepMinutes;
            }
        } else {
            SportTotal sportInfo = (SportTotal) info;
            if (sportInfo != null) {
                stepsNum = sportInfo.getWalkSteps();
                // Integer division truncates calories, e.g. 45999 gives 45. The float division
                // keeps a fraction in distance, e.g. 2500 gives 2.5.
                calNum = sportInfo.getCalories() / 1000;
                distanceNum = sportInfo.getDistance() / 1000f;
                mTotalSportCellModel.distance = distanceNum;

                // Progress here is computed from the step count alone by BHCalculator, not from
                // the record itself.
                progress = BHCalculator.S_calcStepCompletionRate(stepsNum);
                latestHeart = S_DataManager.getInstance().lastOldHeart(dateStr);
                // Seconds-style truncation by 60, e.g. a total of 150 gives 2.
                exerciseTime = S_DataManager.getInstance().getExerciseTotalTime(dateStr) / 60;
                sleepTime = S_DataManager.getInstance().getSleepMinutes(dateStr);
            }
        }

        mTotalSportCellModel.stepsNum = stepsNum;
        mTotalSportCellModel.calorieNum = calNum;
        mTotalSportCellModel.progress = progress;
        // Shows miles when the imperial setting is on and kilometres otherwise; the distance field
        // keeps kilometres for refreshView.
        mTotalSportCellModel.distanceNum = getDataManager().userInfoExtension.isImperial() ? (float) ImperialUtils.kilometer_to_mile(distanceNum) : distanceNum;
        mTotalSportCellModel.distanceUnit = getString(getDataManager().userInfoExtension.isImperial() ? R.string.unit_mile : R.string.unit_km);

        mHeartRateCellModel.number = latestHeart;
        mExerciseCellModel.number = exerciseTime;
        // Splits total sleep minutes into hours and minutes, e.g. 135 gives 2 h 15 min.
        mSleepSportCellModel.sleepHour = sleepTime / 60;
        mSleepSportCellModel.sleepMinute = sleepTime % 60;
        // This method may be called off the UI thread, so the table reload is posted to the UI
        // thread.
        runOnUiThread(() -> mTableView.reload(false, true));
    }

    /**
     * Only the displayed distance and its unit are recomputed from the stored kilometres; all
     * other cell values stay as they are.
     */
    public void refreshView() {
        // 公英制单位
        if (getDataManager().userInfoExtension.isImperial()) {
            mTotalSportCellModel.distanceNum = (float) ImperialUtils.kilometer_to_mile(mTotalSportCellModel.distance);
            mTotalSportCellModel.distanceUnit = getString(R.string.unit_mile);
        } else {
            mTotalSportCellModel.distanceNum = mTotalSportCellModel.distance;
            mTotalSportCellModel.distanceUnit = getString(R.string.unit_km);
        }
        runOnUiThread(() -> mTableView.reload(false, true));
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        // Incremented for every branch, including today, so a past-date query still running is
        // dropped once the selection changes.
        ++mDateQueryId;

        if (S_Tools.is_S_OR_Z) {
            if (dateBar.isTodaySelected()) {
                // Today's totals are applied at once from the data manager's in-memory record.
                setSportData(getDataManager().todayTotalInfo, null);
            } else {

                final int queryId = mDateQueryId;
                // A past date is read from the database on a worker thread, its raw bytes are
                // parsed into a totals record, and the result is applied on the UI thread only if
                // the query id still matches. A missing record shows zeros.
                new Thread(() -> {
                    String dateStr = BHSQLiteOpenHelper.formatDateStr(dateBar.getNowDate().getTime());
                    // 查询数据库数据
                    byte[] rawData = BHSQLiteOpenHelper.getInstance(getContext()).readSportInfo(dateStr, "SportTotal");
                    if (rawData == null) {
                        runOnUiThread(() -> {
                            if (queryId == mDateQueryId) {
                                setSportData(null, null);
                            }
                        });
                        return;
                    }
                    BHTotalSportInfo model = new BHTotalSportInfo();
                    model.parseWithBytes(rawData);
                    runOnUiThread(() -> {
                        if (queryId == mDateQueryId) {
                            setSportData(model, null);
                        }
                    });
                }).start();
            }
        } else {
            // On this path the stored totals are read on the calling thread, and the same date
            // string is passed along so the per-date lookups in setSportData refer to the same
            // day.
            String dateStr = BHSQLiteOpenHelper.formatDateStr(dateBar.getNowDate().getTime());
            setSportData(S_DataManager.getInstance().getOldSportTotal(dateStr), dateStr);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Connection Interface Method
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onConnected() {
        // Stops the connecting animation, shows the watch icon, stores the device info and asks
        // the presenter to read fresh device info.
        runOnUiThread(() -> {
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.ic_watch_white_24dp));
            updateDeviceInfo(BHDataManager.getInstance().deviceInfoExtension);
            mDevicePresenter.readDeviceInfo();
        });
    }

    @Override
    public void onDisconnected() {
        // Stops the animation before putting back the pairing icon.
        runOnUiThread(() -> {
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.new_pair));
        });

    }

    @Override
    public void onConnecting() {
        // Shows the animated drawable and starts it; onConnected and onDisconnected stop it before
        // replacing it.
        this.runOnUiThread(() -> {
            titleBar.setRightTitleDrawable(mConnectingDrawable);
            mConnectingDrawable.start();
        });
    }

    @Override
    public void updateDeviceInfo(BHDeviceInfoExtension deviceInfo) {
        // A null argument is ignored, so the last non-null device info stays in the static field.
        if (deviceInfo != null) {
            DeviceInfoBean.deviceInfoExtension = deviceInfo;
        }
    }

    @Override
    public void receivedNotification(String s, Object o) {

    }

    @Override
    public void onDataChanage(Object newValue) {
        // Callback set in onViewCreated. Like observeValue it applies only when today is selected,
        // but it passes the selected date string so the per-date lookups on the SportTotal path
        // run.
        if (dateSelectionBar.isTodaySelected()) {
            setSportData(newValue, BHSQLiteOpenHelper.formatDateStr(dateSelectionBar.getNowDate().getTime()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_sports;
    }

    /**
     * Taps are ignored while the guide is shown. Rows 0 and 2 both open SportFragment, and every
     * detail screen receives the selected date in its arguments.
     */
    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(@NonNull UITableView tableView, UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            if (isGuide) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong(EXTRA_TIME_MILLIES, dateSelectionBar.getNowDate().getTime());

            // total
            if (indexPath.row == 0) {
                SportFragment fragment = new SportFragment();
                fragment.setArguments(bundle);
                requireNavigationFragment().pushFragment(fragment, true);
            }
            // heart rate
            else if (indexPath.row == 1) {
                HeartRateFragment fragment = new HeartRateFragment();
                fragment.setArguments(bundle);
                requireNavigationFragment().pushFragment(fragment, true);
            }
            // sport
            else if (indexPath.row == 2) {
                SportFragment fragment = new SportFragment();
                fragment.setArguments(bundle);
                requireNavigationFragment().pushFragment(fragment, true);
            }
            // sleep
            else if (indexPath.row == 3) {
                SleepFragment fragment = new SleepFragment();
                fragment.setArguments(bundle);
                requireNavigationFragment().pushFragment(fragment, true);
            }
        }
    }

    /**
     * View types are the layout ids reported by the cell models, and createTableViewCell maps each
     * id to its cell class. An unmatched type returns null.
     */
    class MyDataSource extends UITableViewDataSource {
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
            UITableViewCell tableViewCell = null;
            if (viewType == R.layout.tableviewcell_sport_total) {
                tableViewCell = BHTotalSportCell.newInstance(getContext());
            } else if (viewType == R.layout.tableviewcell_sport_default) {
                tableViewCell = DefaultSportCell.newInstance(getContext());
            } else if (viewType == R.layout.tableviewcell_sport_sleep) {
                tableViewCell = SleepSportCell.newInstance(getContext());
            }
            return tableViewCell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Binding gives the cell the model object itself, so reloading after setSportData
            // changes its fields is enough to refresh the shown values.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForFooterInSection(UITableView tableView, int section) {
            return -7;
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }
    }
}
