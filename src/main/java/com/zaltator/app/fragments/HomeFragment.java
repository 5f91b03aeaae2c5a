/*
 * Drives the home dashboard. It shows today's steps, distance, heart rate and calories from the
 * watch, a circular menu that opens the other feature screens, and a title-bar icon that follows
 * the watch link state. Live totals arrive through onSportInstantsUpdate from an InstantsDelegate
 * that runs between onViewAppeared and onViewDisappeared, and their type depends on the
 * S_Tools.is_S_OR_Z flag. For that flag, a self-reposting two-second runnable asks BHDataManager
 * for fresh totals: it is posted on connect, or when the view appears while connected, and removed
 * on disconnect, disappearance or stop. Screen views and the latest figures also go to Firebase
 * Analytics and Mixpanel under a random id kept in preferences.
 */
package com.zaltator.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.utils.ToastUtils;

import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;

import com.zaltator.app.MainActivity2;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.fragments.device.DeviceFragment;
import com.zaltator.app.fragments.device.SearchFragment;
import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.app.fragments.device.presenters.DevicePresenter;
import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.app.fragments.sleep.SleepFragment;
import com.zaltator.app.fragments.sport.SportFragment;
import com.zaltator.app.fragments.supper.SupperCenterFragment;
import com.zaltator.app.managers.ConnectionDelegate;
import com.zaltator.app.managers.InstantsDelegate;
import com.zaltator.app.views.SportInfoItem;
import com.zaltator.app.widgets.CircleMenu;
import com.zaltator.app.widgets.StepProgressView;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.util.DeviceInfoBean;
import com.zaltator.protocol.util.ImperialUtils;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements InstantsDelegate.OnInstantsUpdateListener, View.OnClickListener
        , ConnectionDelegate.OnConnectionChangedListener, DeviceContract.View {

    private static String TAG = "HomeFragment";
    /**
     * Last totals from the is_S_OR_Z branch of onSportInstantsUpdate, kept for the analytics
     * events; only that branch writes them, so the other branch reports whatever was stored
     * before, which starts at zero.
     */
    private int caloriesValue;
    private int lastHeartRate;
    private int walksteps;
    private float destence;
    /**
     * Both delegates take this fragment as their listener, and their onStart/onStop calls come
     * from this fragment's onStart/onStop.
     */
    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);
    private final DevicePresenter mDevicePresenter = new DevicePresenter(this);
    private StepProgressView mStepProgressView;
    private SportInfoItem mDistanceItem;
    private SportInfoItem mStepsItem;
    private SportInfoItem mHeartRateItem;
    private SportInfoItem mCaloriesItem;
    private CircleMenu mCircleMenu;
    private InstantsDelegate mInstantsDelegate;
    /**
     * Started in onConnecting and stopped in onConnected or onDisconnected before the title icon
     * is replaced.
     */
    private AnimationDrawable mConnectingDrawable;
    private TextView mTvLoad;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and myTimerRun runs on that thread.
     */
    private Handler TimerHandler = new Handler();
    /**
     * True while the first-use guide overlay applies; it blocks the sport-item clicks and the
     * share action, and is cleared for good on the first right-title click.
     */
    private boolean isGuide;
    private RelativeLayout relativeLayout;
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private FirebaseAnalytics mFirebaseAnalytics;
    private MixpanelAPI mMixpanel;
    /**
     * Key in the activity's private preferences under which the generated Mixpanel distinct id is
     * stored.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "HomeActivity";

    /**
     * Each run requests fresh totals and then re-posts itself two seconds later, so the chain
     * keeps going until removeCallbacks removes it.
     */
    private Runnable myTimerRun =new Runnable() {
        @Override
        public void run() {
            BHDataManager.getInstance().SportTotalInfo();
            Logger.d("HomeFragment_start  %s", System.currentTimeMillis());
            TimerHandler.postDelayed(this,1000*2);
        }
    };

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because it needs a context; its updates start and stop with the view's
        // visibility, not with this lifecycle.
        mInstantsDelegate = new InstantsDelegate(getContext(), this);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Reads the stored id, or creates one on first use, before the Mixpanel instance and the
        // people profile are identified with it.
        String mixpanelToken = getTrackingDistinctId();
        // Date and time of this view, formatted in the default locale and sent as the HomeFragment
        // event properties.
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String timeStamp2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(mixpanelToken);

        MixpanelAPI.People people = mMixpanel.getPeople();
        people.identify(mixpanelToken);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day",timeStamp);
            props.put("time of the day",timeStamp2);
            mMixpanel.track("HomeFragment", props);
        } catch (JSONException e) {
            // A JSONException is rethrown as an unchecked exception, so it propagates out of
            // onViewCreated.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }


        Bundle params = new Bundle();                                                               //Sending analytical data
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "HomeInformation");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HomeActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // The cast needs animation_connecting to be an animation-list drawable.
        mConnectingDrawable = (AnimationDrawable) getDrawable(R.drawable.animation_connecting);

        isGuide = UserDefaults.isGuideFirst(getContext());
        mTvLoad = findViewById(R.id.text_upload);
        relativeLayout = findViewById(R.id.guide_relative_layout);
        // The guide overlay is shown only while UserDefaults still marks the guide as first-time.
        if (isGuide) {
            relativeLayout.setVisibility(View.VISIBLE);
        }

        // Tags 0 to 3 identify the four sport items in onClick: tag 2 opens the heart-rate screen
        // and every other tag opens the sport screen.
        mDistanceItem = findViewById(R.id.homeFragment_distanceItem);
        mDistanceItem.setSportValue(0);
        mDistanceItem.setTag(0);
        mDistanceItem.setOnClickListener(this);

        mStepsItem = findViewById(R.id.homeFragment_stepsItem);
        mStepsItem.setSportValue(0);
        mStepsItem.setTag(1);
        mStepsItem.setOnClickListener(this);

        mHeartRateItem = findViewById(R.id.homeFragment_heartrateItem);
        mHeartRateItem.setSportValue(0);
        mHeartRateItem.setTag(2);
        mHeartRateItem.setOnClickListener(this);

        mCaloriesItem = findViewById(R.id.homeFragment_calorieItem);
        mCaloriesItem.setSportValue(0);
        mCaloriesItem.setTag(3);
        mCaloriesItem.setOnClickListener(this);

        mCircleMenu = findViewById(R.id.homeFragment_circleMenuView);
        // Icons are added in order, and that order fixes the indices dealSelectedIndex receives: 0
        // home, 1 location, 2 sleep, 3 heart rate, 4 settings, 5 exercise, 6 camera.
        mCircleMenu.addMenuWithIcon(R.drawable.new_home);
        mCircleMenu.addMenuWithIcon(R.drawable.new_cir_loc);
        mCircleMenu.addMenuWithIcon(R.drawable.new_cir_sleep);
        mCircleMenu.addMenuWithIcon(R.drawable.new_cir_hr);
        mCircleMenu.addMenuWithIcon(R.drawable.new_cir_stng);
        mCircleMenu.addMenuWithIcon(R.drawable.new_cir_exercise);
        mCircleMenu.addMenuWithIcon(R.drawable.new_cir_camera);
        mCircleMenu.addGuide (isGuide);
        mCircleMenu.setOnMenuSelectionChangeListener(new CircleMenu.OnMenuSelectionChangeListener() {
            @Override
            public void onMenuItemSelected(int current, int last, int reason) {
                // A selection reported with any reason other than 0 does not navigate, while
                // reselecting an item always does.
                if (reason == 0) {
                    dealSelectedIndex(current);
                }
            }

            @Override
            public void onMenuItemReselected(int selectedIndex) {
                HomeFragment.this.dealSelectedIndex(selectedIndex);
            }
        });

        mStepProgressView = findViewById(R.id.homeFragment_stepProgressView);
        // The ring starts at zero until the first totals arrive.
        mStepProgressView.setValue(Integer.toString(0));
        mStepProgressView.setProgress(0.0f);
    }

    /**
     * Returns the stored id, or generates one and saves it with commit, which writes
     * synchronously, so later calls see the same value.
     */
    private String getTrackingDistinctId() {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        String distinctId = preferences.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (distinctId == null) {
            distinctId = generateDistinctId();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            editor.commit();
        }
        return distinctId;
    }

    /**
     * Thirty-two random bytes become 43 Base64 characters, because with NO_PADDING the trailing
     * '=' of the 44-character form is dropped and NO_WRAP adds no line break.
     */
    private String generateDistinctId() {
        Random random = new Random();

        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);

        return Base64.encodeToString(randomBytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMixpanel != null) {
            // Sends any queued Mixpanel events before the fragment is destroyed.
            mMixpanel.flush();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        mConnectionDelegate.onStart();
        mDevicePresenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values are taken once per resume: the hour count for the one-time super property
        // and the hour of day for the resume event.
        long hoursSinceEpoch = hoursSinceEpoch();
        int hourOfTheDay = hourOfTheDay();
        try {
            JSONObject props = new JSONObject();
            props.put("first viewed on", hoursSinceEpoch);
            props.put("user domain", "(Enigma User)");
            // registerSuperPropertiesOnce keeps an existing value, so "first viewed on" holds the
            // hour count from the first resume that set it.
            mMixpanel.registerSuperPropertiesOnce(props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour first viewed as JSON");
        }
        try {
            JSONObject props = new JSONObject();
            props.put("hour of the day", hourOfTheDay);
            mMixpanel.track("App Resumed On HomeFragment", props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mMixpanel.getPeople().showNotificationIfAvailable(getActivity());

        // Units are re-applied on every resume, so a metric or imperial change made on another
        // screen shows when the user returns.
        if (getDataManager().userInfoExtension.isImperial()) {
            mDistanceItem.setSportUnit(R.string.unit_mile);
        } else {
            mDistanceItem.setSportUnit(R.string.unit_km);
        }
        mStepsItem.setSportUnit(R.string.unit_steps);
        mHeartRateItem.setSportUnit(R.string.unit_bpm);
        mCaloriesItem.setSportUnit(R.string.unit_calorie);

        mTvLoad.setText(R.string.home_loading);
        SFirmwareUpgrade();
    }

    private int hourOfTheDay() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    private long hoursSinceEpoch() {
        // Integer division drops partial hours: for example 7,199,999 ms gives 1, and 7,200,000 ms
        // gives 2.
        return new Date().getTime() / 1000 / 60 / 60;
    }

    // Listens for the device info of S/Z devices and saves their firmware version code
    private void SFirmwareUpgrade() {
        if (!S_Tools.is_S_OR_Z) {
            // The listener stores the device's code id, then queries the firmware-upgrade check
            // one second later on a Timer thread.
            S_DataManager.getInstance().getAnalysiDevRcvDataManager().addBleDataResultListner("RCVD_devInfo_k6", (K6_DevInfoStruct obj) -> {

                BHDeviceInfoExtension.newInstance(mActivity.getApplicationContext()).saveS_version(mActivity.getApplicationContext(), obj.getCode_id());
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            BGFileUtils.queryServiceFirmwareNeedUpgrade(mActivity, obj, BGFileUtils.SlBreathConectStatus);
                        } finally {
                            // The timer is cancelled in finally, so its thread ends after one run
                            // even if the upgrade query throws.
                            timer.cancel();
                        }
                    }
                };
                // One-shot delay of 1000 ms; the task is not repeated.
                timer.schedule(task, 1000);

                Logger.d("Home获取软件版本号：%s  版本号：%d", obj.getSoftwareVer(), obj.getCode_id());
                return false;
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mConnectionDelegate.onStop();
        // Polling and the presenter are stopped here only while the binder still reports a
        // connection.
        if (BHUartBinder.getInstance().isConnected()) {

            if (S_Tools.is_S_OR_Z)
                TimerHandler.removeCallbacks(myTimerRun);
            mDevicePresenter.onStop();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onRightTitleClicked() {
        // The device screen opens when either connection source reports a link; otherwise the
        // search flow runs.
        if (mConnectionDelegate.isConnected() || S_DataManager.getInstance().connectOk()) {
            requireNavigationFragment().pushFragment(new DeviceFragment(), true);
        } else {
            gotoSearch();
        }
        // The first right-title click turns the guide off permanently and hides its overlay.
        if (isGuide) {
            UserDefaults.setGuideFirst(false, getContext());
            relativeLayout.setVisibility(View.GONE);
        }
    }
    private void gotoSearch() {
        // With location services off, only a non-cancelable dialog appears, whose button opens the
        // system location settings, and the search screen is not opened.
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
            builder.setCancelable(false);
            builder.setMessage(R.string.agps_message_location_off);
            builder.setPositiveButton(R.string.btn_sure, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which){
                                Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                           }
                      });
                  builder.create().show();
             return;
        }
         // The search screen is pushed only when requestAGpsPermission returns true.
         if (AGpsPermissionHelper.requestAGpsPermission(mActivity)) {
                  requireNavigationFragment().pushFragment(new SearchFragment(), true);
          }
    }
    @Override
    protected void onLeftTitleClicked() {
        // Sharing is ignored while the guide is active, and only a MainActivity2 host handles it.
        if (!isGuide){
            FragmentActivity activity = getActivity();

            if (activity instanceof MainActivity2) {
                ((MainActivity2) activity).onShareAction();
            }
        }

    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Each time the view appears, the menu is reset to the home item.
        mCircleMenu.setSelectedItem(0);

        mInstantsDelegate.onStart();
        mInstantsDelegate.requireUpdate();
        // The flag is read again because onRightTitleClicked may have cleared it, and
        // addGuide(false) is called only once the guide is off.
        isGuide = UserDefaults.isGuideFirst(getContext());
        if (!isGuide){
            mCircleMenu.addGuide (isGuide);
        }
        // For the non-flagged device the upload text is hidden here, and dealSelectedIndex shows
        // it again when the user leaves for sleep, heart rate or activity.
        if (!S_Tools.is_S_OR_Z) mTvLoad.setVisibility(View.GONE);

        if (BHUartBinder.getInstance().isConnected()) {
            if (S_Tools.is_S_OR_Z) {
                // Restarts the two-second polling chain that onViewDisappeared removed.
                TimerHandler.postDelayed(myTimerRun, 1000 * 2);
            }
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        mInstantsDelegate.onStop();
        // Polling is removed here only while the binder reports a connection.
        if (BHUartBinder.getInstance().isConnected()) {
            if (S_Tools.is_S_OR_Z)
                TimerHandler.removeCallbacks(myTimerRun);
        }
    }

    @Override
    public void onClick(View v) {
        // While the guide is active, the sport items do nothing.
        if (isGuide) return;
        // The tag is the Integer set in onViewCreated, so this unboxing needs one of those four
        // items.
        int tag = (int) v.getTag();
        if (tag == 2) {
            requireNavigationFragment().pushFragment(new HeartRateFragment(), true);

        } else {
            requireNavigationFragment().pushFragment(new SportFragment(), true);
        }
    }

    private void dealSelectedIndex(int selectedIndex) {
        if (selectedIndex == 1) {//app loc
            // gotoAGps returns false only when location services are off, and then the menu snaps
            // back to the home item.
            if (!gotoAGps()) {
                mCircleMenu.setSelectedItem(0);
            }
        }else if (selectedIndex == 2) {//sleep
            requireNavigationFragment().pushFragment(new SleepFragment(), true);
            if (!S_Tools.is_S_OR_Z) {
                mTvLoad.setVisibility(View.VISIBLE);
            }
        } else if (selectedIndex == 3) {//hr
            requireNavigationFragment().pushFragment(new HeartRateFragment(), true);
            if (!S_Tools.is_S_OR_Z) {
                mTvLoad.setVisibility(View.VISIBLE);
            }
        } else if (selectedIndex == 4) {//settings
            gotoSettings();
        } else if (selectedIndex == 5) {//activity
            requireNavigationFragment().pushFragment(new SportFragment(), true);
            if (!S_Tools.is_S_OR_Z) {
                mTvLoad.setVisibility(View.VISIBLE);
            }
        }
        else if(selectedIndex == 6) {//camera
            // The camera screen opens only when the permission helper reports that it is already
            // granted.
            if (AGpsPermissionHelper.requestCamaresPermission(mActivity)) {
                requireNavigationFragment().pushFragment(new CameraFragment(), true);
            }
        }
        else if(selectedIndex == 7) {
            requireNavigationFragment().pushFragment(new SupperCenterFragment(), true);
        }
    }
    /**
     * Returns false only when location services are off; when the permission is not granted it
     * still returns true, without navigating.
     */
    private boolean gotoAGps() {
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            ToastUtils.toast(getContext(), R.string.agps_message_location_off);
            return false;
        }
        if (AGpsPermissionHelper.requestAGpsPermission(mActivity)) {
            Log.d(TAG,"moving to agps");
            requireNavigationFragment().pushFragment(new AGpsFragment (), true);
            try {
                // Construction sits inside try, so an exception here is only printed and does not
                // undo the navigation.
                BHWeatherTask weatherTask = new BHWeatherTask(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void gotoSettings() {
        SettingsFragment fragment = new SettingsFragment();
        requireNavigationFragment().pushFragment(fragment, true);
    }

    @Override
    public void onSportInstantsUpdate(Object obj, float progress) {
        // View updates are posted to the UI thread, while the analytics code after this block runs
        // on the calling thread.
        runOnUiThread(() -> {
            if (S_Tools.is_S_OR_Z) {
                // The is_S_OR_Z branch receives BHTotalSportInfo, whose distance is already in
                // kilometres and whose latest heart rate comes with the totals.
                BHTotalSportInfo totalSportInfo = (BHTotalSportInfo) obj;
                mStepProgressView.setSteps(totalSportInfo.todaySteps);
                mStepProgressView.setProgress(progress);
                destence = totalSportInfo.getDistanceInKm();
                if (getDataManager().userInfoExtension.isImperial()) {
                    mDistanceItem.setSportUnit(R.string.unit_mile);
                    // Conversion happens after the kilometre value is set, so destence ends in the
                    // unit shown beside it.
                    destence = (float) ImperialUtils.kilometer_to_mile(destence);
                } else {
                    mDistanceItem.setSportUnit(R.string.unit_km);
                }
                // Two decimals in the default locale, for example 1.236 km shown as "1.24".
                mDistanceItem.setSportValue(String.format("%.2f", destence));
                mStepsItem.setSportValue(Integer.toString(totalSportInfo.todaySteps));
                mHeartRateItem.setSportValue(Integer.toString(totalSportInfo.latesHeart));
                mCaloriesItem.setSportValue(Integer.toString(totalSportInfo.todayCalories));
                walksteps = totalSportInfo.todaySteps;
                lastHeartRate = totalSportInfo.latesHeart;
                caloriesValue = totalSportInfo.todayCalories;

            } else {
                // The other branch receives SportTotal: distance is divided by 1000 to get
                // kilometres, for example 2500 becomes 2.5, and heart rate comes from
                // S_DataManager.
                SportTotal totalSportInfo = (SportTotal) obj;
                mStepProgressView.setSteps(totalSportInfo.getWalkSteps());
                mStepProgressView.setProgress(progress);
                destence = totalSportInfo.getDistance() / 1000f;
                if (getDataManager().userInfoExtension.isImperial()) {
                    mDistanceItem.setSportUnit(R.string.unit_mile);
                    destence = (float) ImperialUtils.kilometer_to_mile(destence);
                } else {
                    mDistanceItem.setSportUnit(R.string.unit_km);
                }

                mDistanceItem.setSportValue(String.format("%.2f", destence));
                mStepsItem.setSportValue(Integer.toString(totalSportInfo.getWalkSteps()));
                mHeartRateItem.setSportValue(Integer.toString(S_DataManager.getInstance().lastHeart()));
                // Integer division by 1000, so 152,700 becomes 152 calories.
                mCaloriesItem.setSportValue(Integer.toString(totalSportInfo.getCalories() / 1000));

            }

        });
        // The analytics instances are fetched again on each update before the ExerciseData events
        // are logged.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());                           //Start of Mixpanel For Exercise
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ExerciseData");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HomeActivity");
        params.putInt(FirebaseAnalytics.Param.ITEM_NAME, walksteps);
        params.putInt(FirebaseAnalytics.Param.ITEM_NAME, lastHeartRate);
        params.putInt(FirebaseAnalytics.Param.ITEM_NAME, caloriesValue);
        params.putFloat(FirebaseAnalytics.Param.ITEM_NAME, destence);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        try {
            JSONObject props = new JSONObject();
            // The Mixpanel event reports the cached totals and the current distance.
            props.put("Today's Steps", walksteps);
            props.put("HeartRate", lastHeartRate);
            props.put("Calories", caloriesValue);
            props.put("Distance", destence);
            mMixpanel.track("ExerciseData", props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

    }

    @Override
    public void updateDeviceInfo(BHDeviceInfoExtension deviceInfo) {
        if (deviceInfo != null) {
            // Stored in a static field that other screens can read; a null argument keeps the
            // previous value.
            DeviceInfoBean.deviceInfoExtension = deviceInfo;
        }
    }

    @Override
    public void onConnected() {
        runOnUiThread(() -> {
            // The connecting animation is stopped before its drawable is replaced by the watch
            // icon.
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.ic_watch_white_24dp));

            // Shares the info already cached in BHDataManager first, then asks the presenter to
            // read fresh info from the device.
            updateDeviceInfo(BHDataManager.getInstance().deviceInfoExtension);

            mDevicePresenter.readDeviceInfo();

            // Starts the polling chain two seconds after connecting.
            if (S_Tools.is_S_OR_Z)
                TimerHandler.postDelayed(myTimerRun, 1000 * 2);

        });
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(() -> {
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            ColorFilter mColorFilter = new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF);
            // The pair icon stays on the title bar while no watch is connected.
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.new_pair));

            // Stops polling so that no totals are requested without a link.
            if (S_Tools.is_S_OR_Z)
                TimerHandler.removeCallbacks(myTimerRun);
        });
    }

    @Override
    public void onConnecting() {
        runOnUiThread(() -> {
            // The animation is set as the title icon before it is started, so its frames show
            // there.
            titleBar.setRightTitleDrawable(mConnectingDrawable);
            mConnectingDrawable.start();
        });
    }
}
