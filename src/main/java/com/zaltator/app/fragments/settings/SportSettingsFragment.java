/*
 * Shows and edits sport settings as a single-section table of goal, stride, heart-rate alarm,
 * sedentary and target-warning rows; which rows exist depends on S_Tools.is_S_OR_Z. Each time the
 * view appears, UserInfoDelegate is asked for user info, and onUserInfoUpdate copies the result
 * into the row models; on the is_S_OR_Z branch it also keeps a snapshot of those values in fields.
 * Tapping a row opens an editor fragment that shares that row's model object, using the cell id as
 * the request code, and onFragmentResult reloads the row. On finish, a difference from the
 * snapshot, or any finish on the other branch, opens a save dialog that writes the edited values
 * to the device. Creation also logs a screen view to Mixpanel and Firebase Analytics.
 */
package com.zaltator.app.fragments.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.FuncSwitchCellModel;
import com.zaltator.app.fragments.editor.GoalCellModel;
import com.zaltator.app.fragments.editor.HrAlarmCellModel;
import com.zaltator.app.fragments.editor.ReminderCellModel;
import com.zaltator.app.fragments.editor.StrideCellModel;
import com.zaltator.app.fragments.settings.device.FuncSwitchEditFragment;
import com.zaltator.app.fragments.settings.device.RemindEditFragment;
import com.zaltator.app.fragments.settings.sport.GoalEditFragment;
import com.zaltator.app.fragments.settings.sport.HeartRemindEditFragment;
import com.zaltator.app.fragments.settings.sport.StrideEditFragment;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.ReceiveSettingData;
import com.zaltator.protocol.util.DeviceInfoBean;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row models are created once in initTableViewModel, shared with the editor fragments, and read
 * back when saving. Stride, distance and heart-rate models stay null unless is_S_OR_Z is true, and
 * targetRemindCellModel stays null unless it is false.
 */
public class SportSettingsFragment extends BaseFragment
        implements UserInfoDelegate.OnUserInfoUpdateListener {

  private static final String TAG = "SportSettingFragment";

  /**
   * Cell ids serve three purposes: they are the switch keys in the click delegate, the request
   * codes for the editor fragments, and the values onFragmentResult compares. They must therefore
   * stay distinct.
   */
  public static final int CELL_ID_RUN_STRIDE = 1;
  public static final int CELL_ID_WALK_STRIDE = 2;
  public static final int CELL_ID_STEP_GOAL = 3;
  public static final int CELL_ID_CALORIE_GOAL = 4;
  public static final int CELL_ID_HEART_RATE_REMINDER_HIGHEST = 5;
  public static final int CELL_ID_HEART_RATE_REMINDER_LOWEST = 6;
  public static final int CELL_ID_SEDENTARY = 7;
  public static final int CELL_ID_TARGET_WARN = 8;
  public static final int CELL_ID_DISTANCE_GOAL = 9;

  private GoalCellModel stepGoalCellModel;
  private GoalCellModel calorieGoalCellModel;
  private GoalCellModel distanceGoalCellModel;
  private ReminderCellModel sedentaryRemindCellModel;
  private HrAlarmCellModel highHeartRemindCellModel;
  private HrAlarmCellModel lowHeartRemindCellModel;

  private UITableView mTableView;
  private StrideCellModel runStrideCellModel;
  private StrideCellModel walkStrideCellModel;
  private UserInfoDelegate mUserInfoDelegate;

  private FuncSwitchCellModel targetRemindCellModel;

  /**
   * While true, onViewAppeared requests fresh user info. onFragmentResult clears it so that coming
   * back from an editor keeps the edited, unsaved values. The next appearance sets it back to
   * true.
   */
  private boolean needsResetUserModel = true;
  /**
   * Set on every row click and used by onFragmentResult to reload only that row.
   */
  private NSIndexPath mLastSelectedIndexPath;
  private UITableViewModel mTableViewModel = new UITableViewModel();
  /**
   * Guards initTableViewModel because mTableViewModel is a field that outlives the view. Without
   * this guard, a second onViewCreated would append a second section of rows.
   */
  private boolean mTableViewModelFilled;

  /**
   * Replaced in onCreate when DeviceInfoBean has device info. It is passed to RemindEditFragment
   * and checked with AppUtils.isFunction(..., 4) before drink settings are saved.
   */
  private String deviceVersionHigh = "00000000";

  // Values last read from the device, compared against the cell models on finish
  private int runningStrideValue;
  private int strideLength;
  private int stepsGoal;
  private byte stepGoalRing;
  private int caloryBurnGoal;
  private int distanceGoalValue;
  private int h_heartRateValue;
  private int l_heartRateValue;
  private boolean ish_heartRate;
  private boolean isl_heartRate;
  private byte h_heartRateRing;
  private byte l_heartRateRing;
  private boolean isSedentary;
  private byte sedRing;
  private byte sedStart;
  private byte sedEnd;
  private int sedInterval;

  /**
   * Created in onCreate and used only there to log the screen-view event.
   */
  private FirebaseAnalytics mFirebaseAnalytics;
  /* Mixpanel integration CODE*/
  public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
  /**
   * Obtained in onCreate and flushed in onDestroy so that queued events are sent.
   */
  private MixpanelAPI mMixpanel;
  /**
   * This is the key for a distinct ID persisted in to SharedPreferences of the device
   */
  private static final String MIXPANEL_DISTINCT_ID_NAME = "SportSettingsActivity";

  /**
   * Each new cell gets a minimum content height of 60dp and an indentation width of 16dp. Both are
   * converted to pixels for the current screen density before use.
   */
  private TableViewDataSourceAdapter mDataSourceAdapter =
          new TableViewDataSourceAdapter(mTableViewModel) {
            @Override
            public UITableViewCell createTableViewCell(UITableView tableView, int section) {
              final UITableViewCell cell = super.createTableViewCell(tableView, section);
              cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(SportSettingsFragment.this.getContext(), 60));
              cell.setIndentationWidth(DimensionUtils.dp2px(SportSettingsFragment.this.getContext(), 16));

              return cell;
            }
          };

  /**
   * Stores the index path first so that onFragmentResult can reload the same row. It then casts
   * the row model to the type that initTableViewModel created for that cell id. An id not listed
   * here does nothing.
   */
  private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
    @Override
    public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
      mLastSelectedIndexPath = indexPath;
      UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
      switch (cellModel.getCellId()) {
        case CELL_ID_RUN_STRIDE:
        case CELL_ID_WALK_STRIDE:
          gotoStrideEditFragment((StrideCellModel)cellModel);
          break;
        case CELL_ID_STEP_GOAL:
        case CELL_ID_CALORIE_GOAL:
        case CELL_ID_DISTANCE_GOAL:
          gotoGoalEditFragment((GoalCellModel) cellModel);
          break;
        case CELL_ID_HEART_RATE_REMINDER_HIGHEST:
        case CELL_ID_HEART_RATE_REMINDER_LOWEST:
          gotoHeartRemindEdit((HrAlarmCellModel) cellModel);
          break;
        case CELL_ID_SEDENTARY:
          gotoRemindEditFragment((ReminderCellModel) cellModel);
          break;
        case CELL_ID_TARGET_WARN:
          gotoTargetWarnFragment((FuncSwitchCellModel) cellModel);
          break;
      }
    }
  };

  /**
   * getTrackingDistinctId reads preferences through getActivity(), so this relies on the fragment
   * being attached when it is created.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Initialize the Mixpanel library for tracking.
        /* Mixpanel integration CODE*/
        String savedMixPanelDistinctId = getTrackingDistinctId();
        // Date and time are formatted with the device locale, for example 05-03-2024 and 14:07:09,
        // and sent as properties of the tracked event.
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDate = formattedDate.format(new Date());
        SimpleDateFormat formattedTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String currentTime = formattedTime.format(new Date());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(savedMixPanelDistinctId);
        mMixpanel.getPeople().identify(savedMixPanelDistinctId);
        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", currentDate);
            props.put("time of the day", currentTime);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME, props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        /*Firebase events*/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SportsSettingInformation");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SportSettingsActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    // This fragment is passed as the listener, so results come back through onUserInfoUpdate.
    mUserInfoDelegate = new UserInfoDelegate(getContext(), this);
    mUserInfoDelegate = new UserInfoDelegate(getContext(), this);
    // Without device info the initial deviceVersionHigh string stays in place.
    if (DeviceInfoBean.deviceInfoExtension != null) {
      deviceVersionHigh = DeviceInfoBean.deviceInfoExtension.getDeviceVersionHigh();
    }
  }

  /**
   * No layout resource is named here; the content view is the UITableView built in
   * onCreateViewInProgram.
   */
  @Override protected int getLayoutId() {
    return 0;
  }

  @Override protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
    mTableView = new UITableView(getContext());
    return mTableView;
  }

  @Override protected boolean shouldCreateNavigationBar() {
    return true;
  }

  /**
   * The share button forwards to the host activity. AppUtils.isSwatch selects MainActivity2 or
   * MainActivity, and if the host is not of the expected type the click does nothing.
   */
  @Override protected void onNavigationBarCreated(NavigationBar navigationBar) {
    super.onNavigationBarCreated(navigationBar);
    navigationBar.setTitle(R.string.settings_sports);
    /**
     * 添加右上角的分享按钮
     *
     */
    navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
    navigationBar.setRightButtonOnClickListener(v->{
      FragmentActivity activity = getActivity();
      if (AppUtils.isSwatch)
      {
        if (activity instanceof MainActivity2) {
          ((MainActivity2) activity).onShareAction();
        }
      }else{
        if (activity instanceof MainActivity) {
          ((MainActivity) activity).onShareAction();
        }
      }

    });
    navigationBar.setFillStatusBar(true);
  }



  /**
   * The table model is filled before the data source is attached, so the first layout already sees
   * every row.
   */
  @Override protected void onViewCreated() {
    super.onViewCreated();
    initTableViewModel();

    mTableView.setTableViewDataSource(mDataSourceAdapter);
    mTableView.setTableViewDelegate(mTableViewDelegate);
  }
  /**
   * The id lives in the host activity's private preferences. The first call generates one and
   * saves it with commit(), which writes synchronously, so later calls, even right afterwards,
   * return the same id.
   */
  private String getTrackingDistinctId() {

    SharedPreferences sharedPref = SportSettingsFragment.this.getActivity().getPreferences(Context.MODE_PRIVATE);
    String trackId = sharedPref.getString(MIXPANEL_DISTINCT_ID_NAME, null);

    if (trackId == null) {


      trackId = generateDistinctId();
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString(MIXPANEL_DISTINCT_ID_NAME, trackId);
      editor.commit();
    }
    return trackId;
  }

  /**
   * Thirty-two random bytes Base64-encoded with no padding and no line wrap give a 43-character
   * string: ten full 3-byte groups make 40 characters, and the last 2 bytes make 3 more.
   */
  private String generateDistinctId() {
    Random random = new Random();
    byte randomBytes[] = new byte[32];
    random.nextBytes(randomBytes);
    return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
        /* Mixpanel integration CODE*/
    mMixpanel.flush();
  }
  /**
   * Row order on the is_S_OR_Z branch is run stride, walk stride, steps, calories, distance, high
   * heart rate, low heart rate, sedentary, which is eight rows. On the other branch it is steps,
   * calories, target warning, sedentary, which is four rows. The values set here are only shown
   * until onUserInfoUpdate replaces them.
   */
  private void initTableViewModel() {
    if (mTableViewModelFilled) {
      return;
    }
    mTableViewModelFilled = true;
    final UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

    if (S_Tools.is_S_OR_Z) {

      runStrideCellModel = new StrideCellModel();
      runStrideCellModel.setCellId(CELL_ID_RUN_STRIDE);
      runStrideCellModel.setTitleText(getText(R.string.settings_sports_running_stride));
      runStrideCellModel.strideMetric = 90;
      runStrideCellModel.metricUnit = getString(R.string.unit_cm);
      runStrideCellModel.footUnit = getString(R.string.unit_foot_ft);
      runStrideCellModel.inchUnit = getString(R.string.unit_inch_in);
      sectionModel.addCellModel(runStrideCellModel);

      walkStrideCellModel = new StrideCellModel();
      walkStrideCellModel.setCellId(CELL_ID_WALK_STRIDE);
      walkStrideCellModel.setTitleText(getText(R.string.settings_sports_walking_stride));
      walkStrideCellModel.strideMetric = 55;
      walkStrideCellModel.metricUnit = getString(R.string.unit_cm);
      walkStrideCellModel.footUnit = getString(R.string.unit_foot_ft);
      walkStrideCellModel.inchUnit = getString(R.string.unit_inch_in);
      sectionModel.addCellModel(walkStrideCellModel);
    }

    stepGoalCellModel = new GoalCellModel(0);
    stepGoalCellModel.setCellId(CELL_ID_STEP_GOAL);
    stepGoalCellModel.setTitleText(getText(R.string.settings_sports_steps_goal));
    stepGoalCellModel.goalValue = 8000;
    stepGoalCellModel.goalUnit = getString(R.string.unit_steps);
    stepGoalCellModel.goalRingSet = 33;
    sectionModel.addCellModel(stepGoalCellModel);

    calorieGoalCellModel = new GoalCellModel(1);
    calorieGoalCellModel.setCellId(CELL_ID_CALORIE_GOAL);
    calorieGoalCellModel.setTitleText(getString(R.string.settings_sports_calorie_goal));
    calorieGoalCellModel.goalValue = 2000;
    calorieGoalCellModel.goalUnit = getString(R.string.unit_calorie);
    calorieGoalCellModel.goalRingSet = 33;
    sectionModel.addCellModel(calorieGoalCellModel);

    if (S_Tools.is_S_OR_Z) {
      distanceGoalCellModel = new GoalCellModel(2);
      distanceGoalCellModel.setCellId(CELL_ID_DISTANCE_GOAL);
      distanceGoalCellModel.setTitleText(getString(R.string.settings_sports_distance_goal));
      distanceGoalCellModel.goalValue = 4;
      distanceGoalCellModel.goalUnit = getString(R.string.unit_km);
      distanceGoalCellModel.imperialUnit = getString(R.string.unit_mile);
      distanceGoalCellModel.goalRingSet = 33;
      sectionModel.addCellModel(distanceGoalCellModel);

      // Only the high alarm is marked as having a ring setting. Both alarms still carry ringSet,
      // and onFragmentResult keeps the two equal because saving writes a single heartRemindRing.
      highHeartRemindCellModel = new HrAlarmCellModel();
      highHeartRemindCellModel.setCellId(CELL_ID_HEART_RATE_REMINDER_HIGHEST);
      highHeartRemindCellModel.setTitleText(getText(R.string.settings_sports_heartrate_alarm_high));
      highHeartRemindCellModel.heartRate = 160;
      highHeartRemindCellModel.heartUnit = getString(R.string.unit_bpm);
      highHeartRemindCellModel.disableText = getString(R.string.settings_state_disabled);
      highHeartRemindCellModel.ringSet = 33;
      highHeartRemindCellModel.hasRingSet = true;
      sectionModel.addCellModel(highHeartRemindCellModel);

      lowHeartRemindCellModel = new HrAlarmCellModel();
      lowHeartRemindCellModel.setCellId(CELL_ID_HEART_RATE_REMINDER_LOWEST);
      lowHeartRemindCellModel.setTitleText(getText(R.string.settings_sports_heartrate_alarm_low));
      lowHeartRemindCellModel.heartRate = 95;
      lowHeartRemindCellModel.heartUnit = getString(R.string.unit_bpm);
      lowHeartRemindCellModel.disableText = getString(R.string.settings_state_disabled);
      // isLower is set only on the low alarm model; the high model keeps its default.
      lowHeartRemindCellModel.isLower = true;
      sectionModel.addCellModel(lowHeartRemindCellModel);
    }
    /**For S CELL_ID_TARGET_WARN*/
    if (!S_Tools.is_S_OR_Z) {
      targetRemindCellModel = new FuncSwitchCellModel();
      targetRemindCellModel.setCellId(CELL_ID_TARGET_WARN);
      targetRemindCellModel.setTitleText(getText(R.string.settings_target_warn));
      targetRemindCellModel.enabled = true;
      targetRemindCellModel.disableText = getString(R.string.settings_state_disabled);
      sectionModel.addCellModel(targetRemindCellModel);
    }



    // This row exists on both branches and is always added last.
    sedentaryRemindCellModel = new ReminderCellModel();
    sedentaryRemindCellModel.setCellId(CELL_ID_SEDENTARY);
    sedentaryRemindCellModel.setTitleText(getText(R.string.settings_sports_sedentary_alarm));
    sedentaryRemindCellModel.disableText = getString(R.string.settings_state_disabled);
    sedentaryRemindCellModel.hourUnit = getString(R.string.unit_hours_long);
    sedentaryRemindCellModel.sedentaryInterval = 60;
    sedentaryRemindCellModel.enabled = true;
    sedentaryRemindCellModel.ringSet = 33;

    sectionModel.addCellModel(sedentaryRemindCellModel);


  }

  /**
   * The delegate is started on every appearance and stopped in onViewDisappeared. Info is fetched
   * unless this appearance follows an editor result; in that case the flag is reset so that the
   * next appearance fetches again.
   */
  @Override protected void onViewAppeared() {
    super.onViewAppeared();
    if(getSupportNavigationBar() != null) {
      getSupportNavigationBar().setCenterTitle(getText(R.string.settings_sports));
    }
    mUserInfoDelegate.onStart();
    if (needsResetUserModel) {
      mUserInfoDelegate.requireUserInfo();
    } else {
      needsResetUserModel = true;
    }
  }
  /**
   * Pairs with the onStart call in onViewAppeared.
   */
  @Override protected void onViewDisappeared() {
    super.onViewDisappeared();
    mUserInfoDelegate.onStop();
  }

  /**
   * The branches form one else-if chain, so at most one save dialog opens however many values
   * differ. For example, if the step goal went from 8000 to 10000 and both strides are unchanged,
   * the third comparison opens the dialog. The snapshot fields are written only in
   * onUserInfoUpdate and hold 0 until then.
   */
  @Override protected void onFinish() {
    Log.d(TAG, "oldstepsGoal"+stepsGoal);

    Log.d(TAG, "newstepsGoal"+stepGoalCellModel.goalValue);
    // The watch branch has no stride, distance or heart rows and keeps no snapshot: offer to save.
    if (!S_Tools.is_S_OR_Z) {
      saveWithCellId();
      return;
    }
    // Each comparison pairs a snapshot field with the row model field it was loaded into.
    if (runningStrideValue != runStrideCellModel.getStrideMetric()) {
      saveWithCellId();
    }
    else if (strideLength != walkStrideCellModel.getStrideMetric()){
      saveWithCellId();
    }
      else if (stepsGoal != stepGoalCellModel.goalValue) {
        saveWithCellId();
      }else if (stepGoalRing != stepGoalCellModel.goalRingSet) {
      saveWithCellId();
    }else if (caloryBurnGoal != calorieGoalCellModel.goalValue) {
      saveWithCellId();
    }else if (distanceGoalValue != distanceGoalCellModel.goalValue) {
      saveWithCellId();
    }else if (h_heartRateValue != highHeartRemindCellModel.heartRate) {
      saveWithCellId();
    }else if (l_heartRateValue != lowHeartRemindCellModel.heartRate) {
      saveWithCellId();
    }else if (ish_heartRate != highHeartRemindCellModel.enabled) {
      saveWithCellId();
    }else if (isl_heartRate != lowHeartRemindCellModel.enabled) {
      saveWithCellId();
    }else if (h_heartRateRing != highHeartRemindCellModel.ringSet) {
      saveWithCellId();
    }else if (l_heartRateRing != lowHeartRemindCellModel.ringSet) {
      saveWithCellId();
    }else if (isSedentary != sedentaryRemindCellModel.enabled) {
      saveWithCellId();
    }else if (sedRing != sedentaryRemindCellModel.ringSet) {
      saveWithCellId();
    }else if (sedStart != sedentaryRemindCellModel.startHour) {
      saveWithCellId();
    }else if (sedEnd != sedentaryRemindCellModel.endHour) {
      saveWithCellId();
    }else if (sedInterval != sedentaryRemindCellModel.sedentaryInterval) {
      saveWithCellId();
    }

  }

  /**
   * The editor receives the row's own model object, so its edits show up in the table and in
   * saveWithCellId without any copying back. The cell id becomes the request code returned to
   * onFragmentResult.
   */
  private void gotoStrideEditFragment(StrideCellModel cellModel) {
    final int requestCode = cellModel.getCellId();
    StrideEditFragment fragment = new StrideEditFragment();
    fragment.strideCellModel = cellModel;
    fragment.requestCode = requestCode;
    presentFragmentForResult(requestCode, fragment);
  }

  /**
   * The same GoalEditFragment serves the step, calorie and distance rows; the request code tells
   * them apart.
   */
  private void gotoGoalEditFragment(GoalCellModel cellModel) {
    final int requestCode = cellModel.getCellId();
    GoalEditFragment fragment = new GoalEditFragment();
    fragment.requestCode = requestCode;
    fragment.goalCellModel = cellModel;
    presentFragmentForResult(requestCode, fragment);
  }

  private void gotoHeartRemindEdit(HrAlarmCellModel cellModel) {
    final int requestCode = cellModel.getCellId();
    HeartRemindEditFragment fragment = new HeartRemindEditFragment();
    fragment.requestCode = requestCode;
    fragment.heartRemindCellModel = cellModel;
    presentFragmentForResult(requestCode, fragment);
  }

  /**
   * The sedentary editor is the only one that also receives deviceVersionHigh.
   */
  private void gotoRemindEditFragment(ReminderCellModel cellModel) {
    final int requestCode = cellModel.getCellId();
    RemindEditFragment fragment = new RemindEditFragment();
    fragment.requestCode = requestCode;
    fragment.deviceVersionHigh = deviceVersionHigh;
    fragment.remindCellModel = cellModel;
    presentFragmentForResult(requestCode, fragment);
  }

  private void gotoTargetWarnFragment(FuncSwitchCellModel cellModel) {
    final int requestCode = cellModel.getCellId();
    FuncSwitchEditFragment fragment = new FuncSwitchEditFragment();
    fragment.requestCode = requestCode;
    fragment.functionSwitchCellModel = cellModel;
    presentFragmentForResult(requestCode, fragment);
  }

  /**
   * The flag is cleared whatever the result code is, so even a cancelled edit skips the next
   * refetch. Both heart alarms share one ring value on the device, so after either alarm is edited
   * its ring is copied to the other. Only the last tapped row is reloaded.
   */
  @Override public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    needsResetUserModel = false;
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == CELL_ID_HEART_RATE_REMINDER_LOWEST) {
        highHeartRemindCellModel.ringSet = lowHeartRemindCellModel.ringSet;
      } else if (requestCode == CELL_ID_HEART_RATE_REMINDER_HIGHEST) {
        lowHeartRemindCellModel.ringSet = highHeartRemindCellModel.ringSet;
      }
      mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
    }
  }

  /**
   * The work is posted to the UI thread because it changes row models that the table displays. On
   * the is_S_OR_Z branch every value is written both to a row model and to its snapshot field,
   * which is what onFinish compares later.
   */
  @Override public void onUserInfoUpdate(
          final BHUserInfoExtension userInfoExtension, final BHDrinkInfoExtension drinkInfoExtension) {
    runOnUiThread(() -> {


      if (S_Tools.is_S_OR_Z) {
        // The unit system is applied to both stride rows and the distance row through
        // onImperialChanged.
        final boolean isImperial = userInfoExtension.isImperial();

        walkStrideCellModel.strideMetric = userInfoExtension.getUserInfo().walkStride;
        walkStrideCellModel.isImperial = isImperial;
        walkStrideCellModel.onImperialChanged();
        strideLength = userInfoExtension.getUserInfo().walkStride;
        runStrideCellModel.strideMetric = userInfoExtension.getUserInfo().runStride;
        runStrideCellModel.isImperial = isImperial;
        runStrideCellModel.onImperialChanged();
        runningStrideValue = userInfoExtension.getUserInfo().runStride;
        stepGoalCellModel.goalValue = userInfoExtension.getUserInfo().stepsGoal;
        stepGoalCellModel.goalRingSet = userInfoExtension.getUserInfo().stepsReachRing;
        stepGoalCellModel.updateValueText();
        stepsGoal = userInfoExtension.getUserInfo().stepsGoal;
        stepGoalRing = userInfoExtension.getUserInfo().stepsReachRing;
        calorieGoalCellModel.goalValue = userInfoExtension.getUserInfo().caloriesGoal;
        calorieGoalCellModel.goalRingSet = userInfoExtension.getUserInfo().caloriesReachRing;
        calorieGoalCellModel.updateValueText();
        caloryBurnGoal = userInfoExtension.getUserInfo().caloriesGoal;
        // The device distance is divided by 10 for display. For example, 40 becomes 4, and
        // saveWithCellId multiplies it back to 40.
        distanceGoalCellModel.goalValue = userInfoExtension.getUserInfo().distanceGoal / 10;
        distanceGoalCellModel.goalRingSet = userInfoExtension.getUserInfo().distanceReachRing;
        distanceGoalCellModel.isImperial = isImperial;
        distanceGoalCellModel.onImperialChanged();
        distanceGoalValue = userInfoExtension.getUserInfo().distanceGoal / 10;
        sedentaryRemindCellModel.enabled = userInfoExtension.isSedentaryRemindEnabled();
        sedentaryRemindCellModel.startHour = userInfoExtension.getUserInfo().sedentaryRemindStartHour;
        sedentaryRemindCellModel.endHour = userInfoExtension.getUserInfo().sedentaryRemindEndHour;
        // The sedentary interval comes from the drink info, not from the user info.
        sedentaryRemindCellModel.sedentaryInterval = drinkInfoExtension.getDrinkInfo().sitlongInterval;
        sedentaryRemindCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
        sedentaryRemindCellModel.ringSet = userInfoExtension.getUserInfo().sedentaryRemindRing;
        sedentaryRemindCellModel.updateValueText();
        isSedentary = userInfoExtension.isSedentaryRemindEnabled();
        sedStart = userInfoExtension.getUserInfo().sedentaryRemindStartHour;
        sedEnd = userInfoExtension.getUserInfo().sedentaryRemindEndHour;
        sedRing = userInfoExtension.getUserInfo().sedentaryRemindRing;
        sedInterval = drinkInfoExtension.getDrinkInfo().sitlongInterval;

        highHeartRemindCellModel.enabled = userInfoExtension.isHighHeartRemindEnabled();
        // Both alarm rows and both ring snapshots take the same heartRemindRing value.
        highHeartRemindCellModel.ringSet = userInfoExtension.getUserInfo().heartRemindRing;
        highHeartRemindCellModel.heartRate = userInfoExtension.getUserInfo().highHeartAlarm;
        highHeartRemindCellModel.updateValueText();
        ish_heartRate = userInfoExtension.isHighHeartRemindEnabled();
        h_heartRateRing = userInfoExtension.getUserInfo().heartRemindRing;
        h_heartRateValue = userInfoExtension.getUserInfo().highHeartAlarm;


        lowHeartRemindCellModel.enabled = userInfoExtension.isLowHeartRemindEnabled();
        lowHeartRemindCellModel.heartRate = userInfoExtension.getUserInfo().lowHeartAlarm;
        lowHeartRemindCellModel.ringSet = userInfoExtension.getUserInfo().heartRemindRing;
        lowHeartRemindCellModel.updateValueText();

        isl_heartRate = userInfoExtension.isLowHeartRemindEnabled();
        l_heartRateRing = userInfoExtension.getUserInfo().heartRemindRing;
        l_heartRateValue = userInfoExtension.getUserInfo().lowHeartAlarm;

      } else {
        // This branch reads the ReceiveSettingData held by S_DataManager and fills no snapshot
        // fields.
        ReceiveSettingData recSettingData = S_DataManager.getInstance().getRecSettingData();

        stepGoalCellModel.goalValue = recSettingData.goalSteps;
        stepGoalCellModel.updateValueText();
        calorieGoalCellModel.goalValue = recSettingData.goalCalorie;
        calorieGoalCellModel.updateValueText();

        // Target warning counts as on only when targetWarn is exactly 1.
        targetRemindCellModel.enabled = (recSettingData.targetWarn == 1);

        // The target-warning window is fixed to 00:00 through 23:59.
        targetRemindCellModel.startHour = 0;
        targetRemindCellModel.startMinue = 0;
        targetRemindCellModel.endHour = 23;
        targetRemindCellModel.endMinuse = 59;

        // A timeFormat of 1 selects 24-hour display for both rows; any other value selects 12-hour
        // display.
        if(recSettingData.timeFormat == 1) {
          sedentaryRemindCellModel.setIs12Hours(false);
          targetRemindCellModel.setIs12Hours(false);
        } else {
          sedentaryRemindCellModel.setIs12Hours(true);
          targetRemindCellModel.setIs12Hours(true);
        }
        targetRemindCellModel.S_updateValueText();

        // A sedentarySwitch of 0 turns the reminder off; any other value turns it on.
        if (recSettingData.sedentarySwitch == 0) {
          sedentaryRemindCellModel.enabled = false;
        } else {
          sedentaryRemindCellModel.enabled = true;
        }
        sedentaryRemindCellModel.startHour = recSettingData.sedentaryStartHour;
        sedentaryRemindCellModel.startMinue = recSettingData.sedentaryStartMinues;
        sedentaryRemindCellModel.endHour = recSettingData.sedentaryEndHour;
        sedentaryRemindCellModel.endMinuse = recSettingData.sedentaryEndMinues;

        if (recSettingData.sedentaryAaronLi == 0) {
          sedentaryRemindCellModel.isAaronLi = false;
        } else {
          sedentaryRemindCellModel.isAaronLi = true;
        }
        sedentaryRemindCellModel.S_updateValueText();
      }
    });
  }

  /**
   * Builds and shows a confirmation dialog. All writing happens in the Save handler, which then
   * calls finish(); Cancel writes nothing.
   */
  private void saveWithCellId() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Alert");
    builder.setMessage("Do you want to save?");
    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {


    if (S_Tools.is_S_OR_Z) {
      // The edits go into clone() results of the data manager's extensions, and those are what get
      // handed to the delegate.
      final BHUserInfoExtension userInfoExtensionForSave =  getDataManager().userInfoExtension.clone();
      final BHDrinkInfoExtension drinkInfoExtensionForSave = getDataManager().drinkInfoExtension.clone();

      userInfoExtensionForSave.getUserInfo().runStride =
              runStrideCellModel.getStrideMetric();
      userInfoExtensionForSave.getUserInfo().walkStride =
              walkStrideCellModel.getStrideMetric();
      userInfoExtensionForSave.getUserInfo().stepsGoal = stepGoalCellModel.goalValue;
      userInfoExtensionForSave.getUserInfo().stepsReachRing = stepGoalCellModel.goalRingSet;
      userInfoExtensionForSave.getUserInfo().caloriesGoal = calorieGoalCellModel.goalValue;
      userInfoExtensionForSave.getUserInfo().caloriesReachRing = calorieGoalCellModel.goalRingSet;
      // This reverses the division by 10 in onUserInfoUpdate. For example, 4 is written as 40.
      userInfoExtensionForSave.getUserInfo().distanceGoal = distanceGoalCellModel.goalValue * 10;
      userInfoExtensionForSave.getUserInfo().distanceReachRing = distanceGoalCellModel.goalRingSet;
      // Both alarm flags are set in one call. The shared ring is taken from the high alarm, which
      // onFragmentResult keeps equal to the low alarm's ring.
      userInfoExtensionForSave.setHeartRemindEnabled(highHeartRemindCellModel.enabled, lowHeartRemindCellModel.enabled);
      userInfoExtensionForSave.getUserInfo().highHeartAlarm = highHeartRemindCellModel.heartRate;
      userInfoExtensionForSave.getUserInfo().lowHeartAlarm = lowHeartRemindCellModel.heartRate;
      userInfoExtensionForSave.getUserInfo().heartRemindRing = highHeartRemindCellModel.ringSet;
      userInfoExtensionForSave.setSedentaryRemindEnabled(sedentaryRemindCellModel.enabled);
      userInfoExtensionForSave.getUserInfo().sedentaryRemindRing = sedentaryRemindCellModel.ringSet;
      userInfoExtensionForSave.getUserInfo().sedentaryRemindStartHour = (byte) sedentaryRemindCellModel.startHour;
      userInfoExtensionForSave.getUserInfo().sedentaryRemindEndHour = (byte) sedentaryRemindCellModel.endHour;
      drinkInfoExtensionForSave.getDrinkInfo().sitlongInterval = sedentaryRemindCellModel.sedentaryInterval;

      mUserInfoDelegate.trySaveSettings(userInfoExtensionForSave);
      // The drink info carries the sedentary interval, so it is sent only when AppUtils.isFunction
      // accepts deviceVersionHigh with 4.
      if (AppUtils.isFunction(deviceVersionHigh, 4)) {
        mUserInfoDelegate.trySaveDrinkSettings(drinkInfoExtensionForSave);
      }
      } else {
        // Each flag becomes 1 when it is on; otherwise the field is reset with setToDefault. A
        // start or end hour or minute of 0 is also reset with setToDefault. The strings passed
        // must match ReceiveSettingData field names.
        ReceiveSettingData sendSettingData = new ReceiveSettingData();
        sendSettingData.goalSteps = stepGoalCellModel.goalValue;
        sendSettingData.goalCalorie = calorieGoalCellModel.goalValue;
        if (targetRemindCellModel.enabled) {
          sendSettingData.targetWarn = 1;
        } else {
          sendSettingData.setToDefault("targetWarn");
        }

        if (sedentaryRemindCellModel.enabled) {
          sendSettingData.sedentarySwitch = 1;
        } else {
          sendSettingData.setToDefault("sedentarySwitch");
        }
        sendSettingData.sedentaryStartHour = sedentaryRemindCellModel.startHour;
        if (sendSettingData.sedentaryStartHour == 0) {
          sendSettingData.setToDefault("sedentaryStartHour");
        }

        sendSettingData.sedentaryStartMinues = sedentaryRemindCellModel.startMinue;
        if (sendSettingData.sedentaryStartMinues == 0) {
          sendSettingData.setToDefault("sedentaryStartMinues");
        }

        sendSettingData.sedentaryEndHour = sedentaryRemindCellModel.endHour;
        if (sendSettingData.sedentaryEndHour == 0) {
          sendSettingData.setToDefault("sedentaryEndHour");
        }

        sendSettingData.sedentaryEndMinues = sedentaryRemindCellModel.endMinuse;
        if (sendSettingData.sedentaryEndMinues == 0) {
          sendSettingData.setToDefault("sedentaryEndMinues");
        }

        if (sedentaryRemindCellModel.isAaronLi) {
          sendSettingData.sedentaryAaronLi = 1;
        } else {
          sendSettingData.setToDefault("sedentaryAaronLi");
        }
        // 发送数据到设备
        if (S_DataManager.getInstance().connectOk()) {
          S_DataManager.getInstance().sendGoal(sendSettingData.goalSteps,
                  (sendSettingData.goalCalorie * 1000));
          S_DataManager.getInstance().sedentarySetting(sendSettingData.sedentarySwitch,
                  sendSettingData.sedentaryAaronLi, 127, sendSettingData.sedentaryStartHour,
                  sendSettingData.sedentaryStartMinues, sendSettingData.sedentaryEndHour,
                  sendSettingData.sedentaryEndMinues);
          sendSettingData.updateAll();
        } else {
          Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
        }

      }
    // Reached on every Save path, including the no-connection case after its toast.
    finish();

      }
    });
    // Cancel only closes the dialog; it does not call finish() and sends nothing.
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

      }
    });

    // show() does not block: saveWithCellId, and therefore onFinish, returns before the user
    // chooses.
    builder.show();

  }
  /**
   * Pairs with shouldCreateNavigationBar returning true. The title and share button are configured
   * in onNavigationBarCreated.
   */
  @Override public boolean shouldHideSupportNavigationBar() {
    return true;
  }
}
