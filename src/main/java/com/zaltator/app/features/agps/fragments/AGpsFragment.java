/*
 * Runs a GPS workout screen with a map, elapsed-time counter, distance, speed, weather and a
 * record button, and passes user actions to AGpsPresenterNew, which calls back through the
 * AGpsView contract methods to update those views, draw the track and show results. A request
 * action id comes from create arguments or setRequestAction and is handled by handleGpsRequest,
 * either at once or one second after the view appears, to confirm a start, stop, or close the
 * start prompt. The static flag marks an exercise in progress and blocks back navigation until it
 * is cleared. The MapViewCompat wrapper gets each fragment lifecycle call forwarded in order, and
 * it is torn down and rebuilt when the map source changes.
 */
package com.zaltator.app.features.agps.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.annotations.SportTypeExtension;
import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.contracts.AGpsContract;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.presenters.AGpsPresenterNew;
import com.zaltator.app.features.agps.views.AGpsCountdownView;
import com.zaltator.app.features.agps.views.AGpsMapView;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.DeviceFunctionSupport;
import com.zaltator.protocol.util.DeviceInfoBean;
import com.boAt.wearables.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class AGpsFragment extends BaseFragment implements AGpsContract.AGpsView, View.OnClickListener{
    private static final String ARGUMENT_ACTION_ID = "ARGUMENT_ACTION_ID";
    private static final String ARGUMENT_SPORT_TYPE = "ARGUMENT_SPORT_TYPE";

    /**
     * Values stored as the record button's tag: START means a tap opens the sport choice, STOP
     * means tracking is on, so a tap only shows a hint and a long press runs the stop countdown.
     */
    private static final int RECORDING_FLAG_START = 1;
    private static final int RECORDING_FLAG_STOP = 2;


    /**
     * Sport codes used when S_Tools.is_S_OR_Z is true; RadioOnClick matches them to the dialog
     * labels by comparing names, not by position.
     */
    private static final int[] sSportTypes = new int[] {
            7, 119, 136, 9
    };
    /**
     * Sport codes used when S_Tools.is_S_OR_Z is false, matched to labels through
     * S_getAgpsSportName.
     */
    private static final int[] S_sSportTypes = new int[] {
            5, 7, 2, 15
    };

    /**
     * Only an initial value; onCreate, setRequestAction, setStarted and the sport dialog overwrite
     * it.
     */
    private int mSportType = sSportTypes[0];  // 运动类型
    /**
     * Request kinds read by handleGpsRequest: 0 none, 1 start, 2 stop, 3 close the start prompt;
     * it is reset to 0 once handled.
     */
    private int mRequestActionId = 0;

    private AGpsPresenterNew mAGpsPresenterNew;
    private TextView mSportTypeTv;
    private TextView mUnitHourTv;//小时
    private TextView mDistanceUnitTv;
    private TextView mDistanceValueTv;
    private TextView mSpeedTv;
    private Chronometer mChronometer;
    private View mBottomView;

    private ImageButton mRecordingButton;
    private AGpsCountdownView mCountdownView;

    private ImageButton mImgBack;
    private TextView mMessageTv;
    private ImageView mWeatherIconIv;
    private TextView mWeatherTempTv;
    private ImageButton settingImgBt;

    private AGpsMapView mGpsMapView;
    private MapViewCompat mMapViewCompat;
    private DeviceFunctionSupport deviceFunctionSupport;
    private ListView area_radio;
    /**
     * Dialog labels in the order running, walking, biking, climbing, filled in onCreate once a
     * context exists.
     */
    private String[] area;
    /**
     * Static, so one value is shared by every instance; set to 1 when an exercise starts from the
     * prompt or the sport dialog, back to 0 in stopAGps, and checked by both back paths.
     */
    public static int flag =0;//开启关闭运动

    /**
     * The sport type is stored only for action 1, and onCreate reads it only then; create(2, 9)
     * stores just the action, so the default sport type stays.
     */
    public static AGpsFragment create(int action, int sportType) {
        AGpsFragment fragment = new AGpsFragment();
        fragment.Arguments().putInt(ARGUMENT_ACTION_ID, action);

        if (action == 1) {
            fragment.Arguments().putInt(ARGUMENT_SPORT_TYPE, sportType);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestActionId = Arguments().getInt(ARGUMENT_ACTION_ID);
        // Picks the first entry of the code table that matches the is_S_OR_Z mode as the default
        // sport.
        if(S_Tools.is_S_OR_Z){
            mSportType = sSportTypes[0];
        }else{
            mSportType = S_sSportTypes[0];
        }
        // A start request carries its own sport type, which replaces the default.
        if (mRequestActionId == 1) {
            mSportType = Arguments().getInt(ARGUMENT_SPORT_TYPE);
        }
        area = new String[]{
                String.valueOf(getContext().getText(R.string.exercise_running)) ,
                String.valueOf(getContext().getText(R.string.exercise_walking)) ,
                String.valueOf(getContext().getText(R.string.exercise_biking)) ,
                String.valueOf(getContext().getText(R.string.exercise_climbing))};
        deviceFunctionSupport = new DeviceFunctionSupport(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBottomView = findViewById(R.id.agps_relayout_recording);

        ((TextView)findViewById(R.id.agps_tv_time_unit)).setText(Units.Time.h_m_s(getContext()));
        mChronometer = findViewById(R.id.agps_tv_time_value);
        mChronometer.setOnChronometerTickListener(new MyChronometerTickListener());   // 定时器
        mDistanceValueTv = findViewById(R.id.agps_tv_distance_value);  // 距离
        mDistanceUnitTv = findViewById(R.id.agps_tv_distance_unit);//距离单位
        mSpeedTv = findViewById(R.id.agps_tv_speed_value);  // 速度
        mUnitHourTv = findViewById(R.id.agps_tv_speed_unit);//速度单位h
        mSportTypeTv = findViewById(R.id.sport_type);//运动类型名称

        TextView view_history = findViewById(R.id.agps_btn_history);
        view_history.setOnClickListener(this);
        view_history.setVisibility(View.VISIBLE);
        settingImgBt = findViewById(R.id.agps_btn_settings);
        settingImgBt.setOnClickListener(this);
        mRecordingButton = findViewById(R.id.agps_btn_recording);// 打开或者关闭运动
        mRecordingButton.setOnClickListener(this);
        // The view gets both a click listener and this touch listener; the touch listener returns
        // false for down and up, so taps still reach onClick while long presses drive the
        // countdown.
        mRecordingButton.setOnTouchListener(new RecordingTouchListener(getContext()));
        // The tag is read by onClick and switched to STOP by setStarted and back to START by
        // setFinish.
        mRecordingButton.setTag(RECORDING_FLAG_START);//初始状态为打开运动
        ImageButton voiceImgBt = findViewById(R.id.agps_btn_voice);//语音
        voiceImgBt.setOnClickListener(this);
        voiceImgBt.setSelected(true);
        mImgBack = findViewById(R.id.agps_btn_back);
        mImgBack.setOnClickListener(this);
        // Outside the isSwatch mode the back button and its parent row are removed from layout.
        if (!AppUtils.isSwatch) {
            mImgBack.setVisibility(View.GONE);
            ((View) mImgBack.getParent()).setVisibility(View.GONE); // and its word beside it
        }

        mMessageTv = findViewById(R.id.agps_tv_message);
        mWeatherIconIv = findViewById(R.id.agps_iv_weatherIcon);
        mWeatherTempTv = findViewById(R.id.agps_tv_weatherTemp);

        mGpsMapView = findViewById(R.id.agps_mapView);
        // The map's scale button is routed to onClick to toggle the bottom panel.
        mGpsMapView.getScaleButton().setOnClickListener(this);
        mMapViewCompat = mGpsMapView.getMapViewCompat();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the static imperial flag from the user settings first, so the presenter is built
        // with the same unit choice.
        Units.Distance.isImperial = getDataManager().userInfoExtension.isImperial();
        // The null check keeps one presenter per fragment instance even when the view is
        // recreated.
        if (mAGpsPresenterNew == null)
            mAGpsPresenterNew = new AGpsPresenterNew(requireContext(), this, Units.Distance.isImperial); //presenter

        // The wrapper receives the saved state here; the later lifecycle methods forward the
        // remaining calls to it.
        if (mMapViewCompat != null)
            mMapViewCompat.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapViewCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapViewCompat.onResume();
    }

    /**
     * Posts to the UI thread and sets the distance and speed unit labels from the current user
     * setting; later presenter updates through updateTrackingSpeed and updateTrackingDistance
     * overwrite these labels.
     */
    public void refreshView() {  // 距离的显示为km还是mile
        runOnUiThread(()->{
            if (getDataManager().userInfoExtension.isImperial()) {
                mDistanceUnitTv.setText(R.string.unit_mile);
                mUnitHourTv.setText(R.string.unit_mile_h);
            } else {
                mDistanceUnitTv.setText(R.string.unit_km);
                mUnitHourTv.setText(R.string.unit_km_h);
            }
        });
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        refreshView();
        // When updateMapSource reports a change, the old wrapper is paused, stopped and destroyed,
        // and the new one goes through create, start and resume so it matches the fragment's
        // resumed state.
        if (mGpsMapView.updateMapSource()) {
            if (mMapViewCompat != null) {
                mMapViewCompat.onPause();
                mMapViewCompat.onStop();
                mMapViewCompat.onDestroy();
                mMapViewCompat = null;
            }

            mMapViewCompat = mGpsMapView.getMapViewCompat();
            mMapViewCompat.onCreate(null);
            mMapViewCompat.onStart();
            mMapViewCompat.onResume();
        }
        // The runnable is kept so onViewDisappeared can cancel it; after 1000 ms it initializes
        // the map, tells the presenter the view appeared, and only then handles any pending
        // request.
        getView().postDelayed(mAppearedRunnable = new Runnable() {
            @Override
            public void run() {
                mMapViewCompat.initialize();
                mAGpsPresenterNew.onViewAppeared();

                handleGpsRequest();
            }
        }, 1000);
        // The device version feeds the weather check in updateWeather; without device info the
        // field keeps its default.
        if(DeviceInfoBean.deviceInfoExtension!=null){
            deviceVersionHigh = DeviceInfoBean.deviceInfoExtension.getDeviceVersionHigh();
            deviceName = DeviceInfoBean.deviceInfoExtension.getDeviceName();
        }
    }
    private String deviceVersionHigh = "00000000";
    private String deviceName;
    private Runnable mAppearedRunnable;

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        View view = getView();
        // Cancels the delayed start-up so a pending request is not handled after the screen has
        // gone.
        if (view != null && mAppearedRunnable != null)
            view.removeCallbacks(mAppearedRunnable);
        mAppearedRunnable = null;
        if (mAGpsPresenterNew != null)
            mAGpsPresenterNew.onViewDisappeared();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so an exercise in progress must be ended before
        // leaving.
        if(flag==1){
            Toast.makeText(getContext(),R.string.end_exercise_back,Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapViewCompat.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAGpsPresenterNew != null) {
            mAGpsPresenterNew.onDestroy();
        }
        mMapViewCompat.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewCompat.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapViewCompat.onSaveInstanceState(outState);
    }

    /**
     * Lets a host hand a request to an existing fragment; with now true it is handled immediately,
     * otherwise it waits for the delayed runnable of the next appearance. The sport type is taken
     * only for a start request.
     */
    public void setRequestAction(int requestActionId, int sportType, boolean now) {
        mRequestActionId = requestActionId;
        if (mRequestActionId == 1) {
            mSportType = sportType;
        }

        if (now) {
            handleGpsRequest();
        }
    }

    // ====================================================================================================

    //region Action Event OnClick

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agps_btn_back:
                // Same guard as onBackPressed, so the on-screen back button cannot leave during an
                // exercise.
                if(flag==1){
                    Toast.makeText(getContext(),R.string.end_exercise_back,Toast.LENGTH_SHORT).show();
                    return;
                }
                fragmentManager.popBackStack();
                break;
            case R.id.agps_btn_scale:
                if (mBottomView.getVisibility() == View.VISIBLE)
                    hideBottomView();
                else
                    showBottomView();
                break;
            case R.id.agps_btn_history:
                onHistoryAction();
                break;
            case R.id.agps_btn_recording:
                // The tag is always an Integer set by this class, so the cast picks start or stop
                // handling.
                onRecordingAction((int) v.getTag());
                break;
            case R.id.agps_btn_settings:
                requireNavigationFragment().pushFragment(new AGpsSettingsFragment(), true);
                break;
            case R.id.agps_btn_voice:
                // Flips the selection and passes the new state to the presenter.
                v.setSelected(!v.isSelected());
                mAGpsPresenterNew.setVoiceEnable(v.isSelected());
                break;
            default:
                break;
        }
    }

    private void onHistoryAction() {

        requireNavigationFragment().pushFragment(new AGpsRecordsFragment(), true);
    }

    /**
     * Stopping needs a long press handled by RecordingTouchListener, so a plain tap in the stop
     * state only shows a hint.
     */
    private void onRecordingAction(int action) {
        if (action == RECORDING_FLAG_START) {  // 打开运动
            startAGps(false);
        } else if (action == RECORDING_FLAG_STOP) {  // 关闭运动
            ToastUtils.toast(getContext(), R.string.agps_message_long_click_to_stop);
        }
    }

    /**
     * From a tap, shows a single-choice sport dialog whose RadioOnClick starts tracking,
     * preselecting the previous choice; from a watch request, uses the mSportType already set,
     * shows its name and starts tracking with true.
     */
    private void startAGps(boolean fromWatch) {
        if (!fromWatch) {
            AlertDialog radio = new AlertDialog.Builder(getActivity())
                    .setTitle(getContext().getText(R.string.motion_type))
                    .setSingleChoiceItems(area, radioOnClick.getIndex(), radioOnClick)
                    .create();
            area_radio = radio.getListView();
            radio.show();
        }else {
            mSportTypeTv.setText(SportTypeExtension.getAgpsSportName(mSportType, getContext()));
            // 开启运动
            mAGpsPresenterNew.startTracking(mSportType, true);
        }
    }


    /**
     * Clears the in-progress flag, restores the settings button, empties the sport label and asks
     * the presenter to stop; used by the countdown finish and by stop requests.
     */
    private void stopAGps() {
        flag =0;
        settingImgBt.setVisibility(View.VISIBLE);
        mSportTypeTv.setText("");
        mAGpsPresenterNew.stopTracking();
    }

    /**
     * A 3-step countdown; only when it completes does the exercise stop locally and a close
     * command go to the device, and releasing the button first cancels it through
     * dismissCountDownView.
     */
    private void popupCountDownView() {
        mCountdownView = new AGpsCountdownView(getContext());
        mCountdownView.startCountdown(3, new AGpsCountdownView.OnCountingListener() {
            @Override
            public void onCountingFinish() {
                AGpsFragment.this.stopAGps();
                BHDataManager.getInstance().writeAgpsClose();
            }
        }, getView());
    }

    /**
     * Cancels only a countdown that is still showing, but always drops the reference so a new long
     * press builds a fresh one.
     */
    private void dismissCountDownView() {
        if (mCountdownView != null && mCountdownView.isShowing()) {
            mCountdownView.cancel();
        }
        mCountdownView = null;
    }

    /**
     * Visibility changes at once and the attached animation slides the panel down over 300 ms.
     */
    private void hideBottomView() {
        mBottomView.setVisibility(View.GONE);
        mBottomView.setAnimation(moveToViewBottom());
    }

    private void showBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
        mBottomView.setAnimation(moveToViewTop());
    }

    /**
     * Moves from 0 to 1.0 of the view's own height on Y, so the view slides down out of its place.
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * Moves from 1.0 of its own height back to 0, so the view slides up into place.
     */
    public static TranslateAnimation moveToViewTop() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    //endregion

    // ====================================================================================================

    // region Contract

    @Override
    public void updateWeather(int code, int temp) {
        // Gives deviceName a placeholder when no device info was read.
        if(deviceName == null){
            deviceName = "deviceName";
        }
        Log.d("temprature",String.valueOf(temp));
        Log.d("temprature_weather",String.valueOf(code));
        // Weather is shown only when AppUtils.isFunction accepts the device version with 6 and the
        // UART link is connected; otherwise the weather views keep their previous state.
        if( AppUtils.isFunction(deviceVersionHigh, 6) && BHUartBinder.getInstance().isConnected() ){

            getWeatherImage(code);
            // The icon is already set before this range check; a temperature of -60 hides only the
            // text, while 25 shows it.
            if(Math.abs(temp) > 50){
                mWeatherTempTv.setVisibility(View.GONE);
                return;
            }else {
                mWeatherTempTv.setVisibility(View.VISIBLE);
            }
            // In Fahrenheit mode the value is converted by Units.tempturnFahren; otherwise the raw
            // value is shown with the Units.temperature suffix.
            if (getDataManager().userInfoExtension.isFahrenheit()) {
                mWeatherTempTv.setText(TextUtils.concat(
                        Units.tempturnFahren(temp), Units.fahrenheit()
                ));
            } else {
                mWeatherTempTv.setText(TextUtils.concat(
                        Integer.toString(temp), Units.temperature()
                ));
            }
        }
    }

    /**
     * Checks the code against fixed values and ranges in order, and the first match picks the
     * drawable; for example 310 falls in 300 to 321 and gets light rain, 230 gets thunderstorm,
     * and 900 matches nothing and gets unknown.
     */
    private void getWeatherImage(int weatherId){

        if(weatherId == 800){
            mWeatherIconIv.setImageResource(R.drawable.weather_fine_day);
        }else if(weatherId == 801 || weatherId == 802){
            mWeatherIconIv.setImageResource(R.drawable.weather_cloudy_fine);
        }else if(weatherId == 804 || weatherId == 803){
            mWeatherIconIv.setImageResource(R.drawable.weather_over_cast);
        }else if(weatherId == 500 || weatherId == 520 || (weatherId >=300 && weatherId<=321)){
            mWeatherIconIv.setImageResource(R.drawable.weather_light_rain);
        }else if(weatherId == 501){
            mWeatherIconIv.setImageResource(R.drawable.weather_moderate_rain);
        }else if(weatherId == 502 || weatherId == 503 || weatherId == 504 || weatherId == 511){
            mWeatherIconIv.setImageResource(R.drawable.weather_heavy_rain);
        }else if(weatherId == 521 || weatherId == 531 || weatherId == 522){
            mWeatherIconIv.setImageResource(R.drawable.weather_shower);
        }else if(weatherId >= 600 && weatherId <=623){
            mWeatherIconIv.setImageResource(R.drawable.weather_snow);
        }else if(weatherId == 700 || weatherId == 701 || weatherId == 711 || weatherId == 721 || weatherId == 741 || weatherId == 762){
            mWeatherIconIv.setImageResource(R.drawable.weather_haze);
        }else if(weatherId == 731 || weatherId == 751 || weatherId == 761 || weatherId == 771 || weatherId == 781){
            mWeatherIconIv.setImageResource(R.drawable.weather_sand_storm);
        }else if(weatherId >= 200 && weatherId <=233){
            mWeatherIconIv.setImageResource(R.drawable.weather_thunder_storm);
        }else {
            mWeatherIconIv.setImageResource(R.drawable.weather_unknown);
        }
    }

    /**
     * Starting moves the base back by theTime ms so the display begins at that elapsed time, for
     * example 90000 shows 01:30 before formatting; stopping resets the base to now so the display
     * reads zero.
     */
    public void setChronometerState(boolean start, long theTime) {  // 开启或停止运动时进行状态转换
        if (start) {
            mChronometer.setBase(SystemClock.elapsedRealtime() - theTime);
            mChronometer.start();
        } else {
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.stop();
        }
    }

    /**
     * Switches the button to stop state and clears or sets the connection message; startTime is
     * wall-clock ms, so a start 5 minutes ago gives 300000 and the counter resumes at 05:00.
     */
    @Override
    public void setStarted(long startTime, int sportType, boolean hasConnected) {  // 设置运动类型等属性
        mSportType = sportType;
        mRecordingButton.setSelected(true);
        mRecordingButton.setTag(RECORDING_FLAG_STOP);
        mRecordingButton.setVisibility(View.VISIBLE);
        if (hasConnected)
            showBottomMessage(null);
        else
            showBottomMessage(getText(R.string.agps_message_no_connection));
        setChronometerState(true, System.currentTimeMillis() - startTime);
    }

    /**
     * Resets the counter and returns the button to its start state.
     */
    @Override
    public void setFinish() {
        setChronometerState(false, 0L);
        mRecordingButton.setSelected(false);
        mRecordingButton.setTag(RECORDING_FLAG_START);
    }

    @Override
    public void showUserPosition(Location location) {
        mMapViewCompat.setCenter(location.getLatitude(), location.getLongitude());  // 地图居中显示用户的位置
    }

    @Override
    public void updateGpsSignal(int signal) {
        mGpsMapView.setGpsSignalDrawable(signal);
    }

    @Override
    public void updateTrackingSpeed(String speedString, CharSequence speedUnit) {
        mSpeedTv.setText(speedString);
        mUnitHourTv.setText(speedUnit);
    }

    @Override
    public void updateTrackingDistance(String distanceString, CharSequence distanceUnit, int delta) {
        mDistanceValueTv.setText(distanceString);
        mDistanceUnitTv.setText(distanceUnit);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> points) {
        mMapViewCompat.updateTrackOverlay(points, false);
    }

    @Override
    public void showTrackingResult(AgpsResultData result) {
        // The result screen is pushed with the bottom bar hidden.
        AGpsResultFragment fragment = AGpsResultFragment.create(result);
        fragment.setHidesBottomBarWhenPushed(true);
        requireNavigationFragment().pushFragment(fragment, true);
    }

    @Override
    public void showBottomMessage(CharSequence message) {
        mMessageTv.setText(message);
    }

    @Override
    public void showToast(CharSequence message) {
        ToastUtils.toast(getContext(), message);
    }

    /**
     * Cancel has the presenter clear the recorded data, and save has it store the track.
     */
    @Override
    public void showAlertToSaveTracking(CharSequence message) {
        ActionSheet sheet = new ActionSheet(requireContext());
        sheet.setMessage(message);
        sheet.addAlertAction(new AlertAction(2, R.string.btn_cancel,  new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet actionSheet, AlertAction action) {
                mAGpsPresenterNew.clear();
            }
        }));
        sheet.addAlertAction(new AlertAction(0, R.string.btn_save,  new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet actionSheet, AlertAction action) {
                mAGpsPresenterNew.saveTrack();
            }
        }));
        sheet.show(true);
    }
    // endregion

    // ====================================================================================================
    // region Request handler

    // 请求类型 0: 无, 1: 开始运动, 2: 结束运动, 3: 关闭开始提示框
    public void handleGpsRequest() {
        // A start request shows the confirm prompt, a stop request replies to the device and stops
        // locally, and a close request cancels any open prompt; any value, including unknown ones,
        // is then reset so a later appearance does not repeat it.
        if (mRequestActionId == 0) return;

        if (mRequestActionId == 1) {
            alertToStartGpx();
        } else if (mRequestActionId == 2) {
            BHDataManager.getInstance().replyToStopGps();
            stopAGps();
        } else if (mRequestActionId == 3) {
            if (actionSheet != null) actionSheet.cancel();
        }

        mRequestActionId = 0;
    }

    private ActionSheet actionSheet;
    /**
     * Confirming marks the exercise in progress, hides settings, replies to the device and starts
     * tracking with the sport type from the request; the cancel action has no handler here, so
     * this fragment sends nothing then.
     */
    private void alertToStartGpx() {
        actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(R.string.agps_message_confirm_to_start_gps);
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.addAlertAction(new AlertAction(0, R.string.btn_sure, new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet actionSheet, AlertAction action) {
                flag =1;
                settingImgBt.setVisibility(View.GONE);
                BHDataManager.getInstance().replyToOpenGps();
                startAGps(true);
            }
        }));

        actionSheet.show(true);
    }

    //endregion

    // ====================================================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return false;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    // ====================================================================================================

    private class MyTabSelectListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // The position wraps with modulo, so tab 5 gives 5 % 4 = 1 and sport code 119.
            mSportType = sSportTypes[position % (sSportTypes.length)];
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    private class RecordingTouchListener implements View.OnTouchListener {
        private GestureDetector mGestureDetector;

        RecordingTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    if (mAGpsPresenterNew.isTracking()) {
                        AGpsFragment.this.popupCountDownView();
                    }
                }
            });
            mGestureDetector.setIsLongpressEnabled(true);
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Releasing or cancelling the touch dismisses the countdown first, so letting go early
            // keeps the exercise running; the detector still sees the event to reset its
            // long-press state, and false lets the click go through.
            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                AGpsFragment.this.dismissCountDownView();
                mGestureDetector.onTouchEvent(event);
                return false;
            }

            boolean b = mGestureDetector.onTouchEvent(event);
            // Returning false on down leaves the button's own handling active so pressed state and
            // clicks still work.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                return false;
            else return b;
        }
    }


    /**
     * Chronometer text is MM:SS under an hour and H:MM:SS above; these formats pad it to a fixed
     * width, so 5 minutes shows 00:05:00, 2 hours shows 02:00:00, and 10 hours or more needs no
     * padding.
     */
    private class MyChronometerTickListener implements Chronometer.OnChronometerTickListener {

        private final String FORMAT_1 = "00:%s";
        private final String FORMAT_2 = "0:%s";
        private final String FORMAT_DEFAULT = "%s";

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            long elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();

            if (elapsedTime < 3600000) {
                // Comparing first avoids setting the same format on every tick.
                if (!FORMAT_1.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_1);
                }
            } else if (elapsedTime <  36000000) {
                if (!FORMAT_2.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_2);
                }
            } else {
                if (!FORMAT_DEFAULT.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_DEFAULT);
                }
            }
        }
    }
    /**
     * One instance lives as long as the fragment, so the index of the last choice is kept and
     * preselected the next time the dialog opens.
     */
    private RadioOnClick radioOnClick = new  RadioOnClick(0);
    class RadioOnClick implements DialogInterface.OnClickListener {
        private int index;
        public RadioOnClick(int index) {
            this.index = index;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {//which是你选择的是第几个项
            setIndex(whichButton);
            if(S_Tools.is_S_OR_Z){
                for (int i =0;i<sSportTypes.length;i++){
                    if(String.valueOf(SportTypeExtension.getAgpsSportName(sSportTypes[i], getContext())).equals(area[index])){
                        flag =1;
                        settingImgBt.setVisibility(View.GONE);
                        mSportType = sSportTypes[i];
                        mAGpsPresenterNew.startTracking(mSportType,false);
                        // The cast keeps only the low 8 bits of the code, so 136 is sent as byte
                        // value 0x88.
                        BHDataManager.getInstance().writeAgpsOpen((byte)mSportType);
                        mSportTypeTv.setText(area[index]);
                    }
                }
            }else{
                for (int i =0;i<S_sSportTypes.length;i++){
                    if(String.valueOf(SportTypeExtension.S_getAgpsSportName(S_sSportTypes[i], getContext())).equals(area[index])){
                        flag =1;
                        settingImgBt.setVisibility(View.GONE);
                        mSportType = S_sSportTypes[i];
                        mAGpsPresenterNew.startTracking(mSportType,false);
                        mSportTypeTv.setText(area[index]);
                    }
                }
            }
            // Dismissing here makes one tap both pick the sport and close the dialog.
            dialog.dismiss();
        }
    }
}
