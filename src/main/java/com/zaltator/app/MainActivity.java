/*
 * Hosts the app's home screen as a tab activity: onCreateTabs builds four navigation stacks
 * (home/sports, A-GPS, supper center, settings) whose list order matches tab positions, and
 * AGpsFragment.flag == 1 locks the user onto the A-GPS tab. onCreate records analytics, shows the
 * permission and settings prompts, creates the MainPresenter and BluetoothDelegate, and registers
 * a receiver for two share actions; onStart/onStop and onDestroy undo what onStart and onCreate
 * set up. Google sign-in and fitness permission results come back through onActivityResult under
 * GOOGLE_SIGN_IN and set the Google Fit preference. S_DataManager save results come in through
 * onSuccess and onFaile and appear as toasts.
 */
package com.zaltator.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabActivity;
import app.ralnovan.assistant.fragment.TabViewController;
import app.ralnovan.assistant.helper.ActivityHelper;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.zaltator.app.assistant.SoundEffectHelper;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.app.fragments.supper.SupperCenterFragment;
import com.zaltator.app.managers.BluetoothDelegate;
import com.zaltator.app.share.FaceBookActivity;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.NotificationUtils;
import com.zaltator.app.utils.Util;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.s.data.S_DataManager;
import com.boAt.wearables.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Besides the tab host role, it receives runtime permission results through EasyPermissions,
 * Bluetooth state events from BluetoothDelegate, and save results from S_DataManager, which it
 * registers with in onCreate and removes itself from in onDestroy.
 */
public class MainActivity extends TabActivity implements EasyPermissions.PermissionCallbacks,
        BluetoothDelegate.BluetoothStateCallback, S_DataManager.onBack {


    private Button mConnectButton;
    private BluetoothDelegate mBluetoothDelegate;
    private NavigationFragment mAGpsNavFragment;
    private SessionManager _sessionManager;
    private MainPresenter mMainPresenter;
    private MyReceiver myReceiver;
    private ActivityHelper mActivityHelper = new ActivityHelper();
    /**
     * Index i holds the navigation stack of tab position i, because tabs are added and appended in
     * the same order; showAGpsFragment and showAgpsFragment index this list with the tab bar's
     * selected position.
     */
    private ArrayList<NavigationFragment> mNavigationFragments = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    private FitnessOptions fitnessOptions;
    /**
     * One request code serves both the sign-in result and the fitness permission request made in
     * sunbscrerib, so both answers arrive at handleSignInResult through onActivityResult.
     */
    private static int GOOGLE_SIGN_IN = 10;
    /* Mixpanel object */
    private MixpanelAPI mMixpanel;
    /* Our ID for the preference to store the user's distinct ID */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "MainActivity";
    private static final String LOGTAG = "Mixpanel Example Application";

    /**
     * Project token handed to MixpanelAPI.getInstance in onCreate.
     */
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final int PHOTO_WAS_PICKED = 2;
    private static final int REQUEST_CODE_PERMISSION = 0x1001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Day and time are formatted separately with the device locale and sent as two properties
        // of the home screen event.
        final String DATEFORMAT = "dd-MM-yyyy";
        final String DATEFORMATTIME = "HH:mm:ss";

        // Reads the per-install distinct ID, creating and saving it on first launch, so the same
        // ID is passed to both identify calls.
        String MIXPANEL_DISTINCT_ID = getTrackingDistinctId();
        String date_of_day = new SimpleDateFormat(DATEFORMAT, Locale.getDefault()).format(new Date());
        String time_of_day = new SimpleDateFormat(DATEFORMATTIME, Locale.getDefault()).format(new Date());
        mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);

        mMixpanel.identify(MIXPANEL_DISTINCT_ID);
        mMixpanel.getPeople().identify(MIXPANEL_DISTINCT_ID);


        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", date_of_day);
            props.put("time of the day", time_of_day);
            // A JSONException from put is turned into an unchecked exception, so an encoding
            // failure ends onCreate instead of skipping the event.
            mMixpanel.track("HomeScreenActivity", props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Home");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        // A non-null bundle means the activity is being recreated after the system destroyed it;
        // the splash screen is started in a cleared new task, but the rest of onCreate still runs
        // for this instance.
        if (savedInstanceState != null) {
            Intent mStartActivity = new Intent(this, SplashActivity.class);
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
        }
        /**
         * 初始化session
         */
        _sessionManager = SessionManager.getInstance(this, new SessionManager.SessionCompleteCallback() {
            @Override
            public void onSessionComplete(SessionManager.Session s) {

                // Session length is in milliseconds and integer-divided, so 65,400 ms is logged as
                // 65 seconds.
                Log.d("MY APP", "session " + s.getUuid() + " lasted for " + s.getSessionLength() / 1000
                        + " seconds and is now closed");
            }
        });
        /**
         * 开始session
         */
        _sessionManager.startSession();
        StatusBarUtils.setStatusBarTransparent(this, true);

        Logger.d("#### onCreate");
        notificationPopout();
        // The auto-start and battery dialogs appear only while this preference is true, and it is
        // cleared right after, so they show once per time the flag is set; each later dialog opens
        // above the earlier one, including the notification prompt.
        if (UserDefaults.isSettingPower(this)) {
            settingSelf_Starting();
            // The ignore-battery-optimization settings screen exists only from API 23, so below
            // that only the auto-start dialog is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settingPower();
            }
            UserDefaults.setSettingPower(false, this);
        }
        // Registers for save callbacks (onSuccess/onFaile); onDestroy removes this registration.
        S_DataManager.getInstance().setOnBack(this);
        // The presenter is also published through the static AppUtils.mMainPresenter so other code
        // can reach it; its onCreate/onStart/onStop/onDestroy calls follow this activity's
        // lifecycle.
        if (mMainPresenter == null) {
            mMainPresenter = new MainPresenter(this);
        }
        AppUtils.mMainPresenter = mMainPresenter;
        mMainPresenter.onCreate();
        mBluetoothDelegate = new BluetoothDelegate(this, this);
        // Kept for sunbscrerib, which checks and requests exactly these fitness permissions.
        fitnessOptions = GoogleFitSync.getInstance().getFitnessOptions();

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("share_facebook");
        filter.addAction("ENTER_INTO_SHARE");
        // From API 33 a dynamically registered receiver must state whether it is exported; not
        // exported keeps other apps from sending these two actions to it. onDestroy unregisters
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }
    }

    private String getTrackingDistinctId() {

        // Mode 0 is private; getPreferences uses a file tied to this activity class, so the ID
        // lives only there.
        SharedPreferences prefs = getPreferences(0);

        String uuid = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (uuid == null) {
            uuid = generateDistinctId();
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(MIXPANEL_DISTINCT_ID_NAME, uuid);
            // commit writes synchronously, so the ID is on disk before it is used for identify.
            prefsEditor.commit();
        }
        return uuid;
    }

    private String generateDistinctId() {

        Random random = new Random();

        // 256 bits, that is 32 random bytes.
        byte[] randomBytes = new byte[256 / 8];

        random.nextBytes(randomBytes);

        // No padding and no line wrapping give one line: 32 bytes are ten 3-byte groups (40
        // characters) plus 2 bytes (3 characters), 43 characters in all.
        return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    protected void onCreateTabs(final TabViewController tabViewController) {
        // Swiping between pages is turned off, so pages change only through the tab bar listener
        // and the show methods below.
        tabViewController.mViewPagerExt.setPagingEnabled(false);
        tabViewController.getTabBar().setActiveColor(R.color.color_tabbar_selected);
        tabViewController.getTabBar().setInActiveColor(R.color.lightGray);
        // Cleared so that calling onCreateTabs again rebuilds the list instead of appending a
        // second set of stacks, which would break the index-to-position match.
        mNavigationFragments.clear();

        // While the A-GPS lock is on, the tab bar starts on position 1 instead of position 0.
        if (AGpsFragment.flag == 1) {
            tabViewController.getTabBar().setFirstSelectedPosition(1);
        }
        /**
         * 运行
         */
        TabBarItem item = new TabBarItem(R.drawable.selector_tabbar_home, getString(R.string.main_tab_home));
        // Position 0; each root is wrapped in a NavigationFragment so pushed pages stack inside
        // its tab, and the bottom bar is hidden while a pushed page is shown.
        final NavigationFragment sportsNavFragment = NavigationFragment.wrapWithRootFragment(new BHSportsFragment());
        sportsNavFragment.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(item, sportsNavFragment);
        mNavigationFragments.add(sportsNavFragment);
        /**
         * A-GPS
         */
        item = new TabBarItem(R.drawable.selector_tabbar_agps, R.string.agps_title);
        final NavigationFragment agpsNavFragment = NavigationFragment.wrapWithRootFragment(new AGpsFragment());
        agpsNavFragment.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(item, agpsNavFragment);
        mAGpsNavFragment = agpsNavFragment;
        mNavigationFragments.add(agpsNavFragment);
        /**
         * supper center
         */
        item = new TabBarItem(R.drawable.selector_yabbar_help, getString(R.string.supper_center));
        final NavigationFragment supperCenterFragment = NavigationFragment.wrapWithRootFragment(new SupperCenterFragment());
        supperCenterFragment.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(item, supperCenterFragment);
        mNavigationFragments.add(supperCenterFragment);
        /**
         * me
         */
        item = new TabBarItem(R.drawable.selector_tabbar_setting, R.string.settings_title);
        final NavigationFragment settingNavFragment = NavigationFragment.wrapWithRootFragment(new SettingsFragment());
        settingNavFragment.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(item, settingNavFragment);
        mNavigationFragments.add(settingNavFragment);

        tabViewController.getTabBar().setOnTabSelectedListener(new TabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Tab taps do nothing at all while the first-guide preference is true.
                if (!UserDefaults.isGuideFirst(MyApplication.getInstance())) {
                    // While the A-GPS lock is on, any tap shows the end_exercise_back message and
                    // leaves the page unchanged.
                    if (AGpsFragment.flag == 1) {
                        Toast.makeText(getApplication(), R.string.end_exercise_back, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // false switches pages without the scroll animation.
                    tabViewController.mViewPagerExt.setCurrentItem(position, false);
                    /**
                     * 切换到运动或A-GPS页面时刷新数据
                     */
                    if (position == 0) {
                        // The casts hold because positions 0 and 1 were built with
                        // BHSportsFragment and AGpsFragment roots; reordering the tabs requires
                        // changing these checks.
                        BHSportsFragment rootFragment = (BHSportsFragment) sportsNavFragment.getRootFragment();
                        rootFragment.refreshView();
                    } else if (position == 1) {
                        AGpsFragment rootFragment = (AGpsFragment) mAGpsNavFragment.getRootFragment();
                        rootFragment.refreshView();
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {
                // Leaving a tab while the lock is on selects position 1 again, pulling the bar
                // back to A-GPS.
                if (AGpsFragment.flag == 1) {
                    tabViewController.getTabBar().selectTab(1);
                }
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the view is attached so the controller can switch pages; with the lock on the
        // A-GPS page is shown at startup.
        if (AGpsFragment.flag == 1) {
            mTabViewController.onTabSelected(1);
        }
    }

    @Override
    public void onSuccess() {
        // The toast is posted to the UI thread, so it works whichever thread calls onSuccess.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeText(R.string.settings_saving_success);
            }
        });


    }

    private void makeText(int settings_saving_success) {
        Toast.makeText(this, settings_saving_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFaile() {
        // Logs the failure as a screen view named settings_saving_failed before the toast.
        Bundle params1 = new Bundle();
        params1.putString(FirebaseAnalytics.Param.SCREEN_NAME, "settings_saving_failed");
        params1.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params1);

        makeText(R.string.settings_saving_failed);
    }

    /**
     * 通知栏权限
     */
    private void notificationPopout() {
        // The prompt is shown only when NotificationUtils reports the permission missing; both
        // buttons log their choice as a screen view and close the dialog.
        if (!NotificationUtils.checkNotificationAuthority(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.turn_on_message_receiving_permissions);
            builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system notification-listener access screen by its action string.
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Notification Allowed ");
                    params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");

                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Notification Cancelled ");
                    params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");

                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 自启动
     */
    private void settingSelf_Starting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable and with only a positive button, so the dialog closes only when the user
        // goes to the auto-start settings.
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_settingSelf_starting);
        builder.setPositiveButton(R.string.dialog_affirm_skip_settingSelf_starting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the application context, so the launch does not depend on this activity.
                Util.startToAutoStartSettingNotCompatibility(getApplicationContext());
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Autostart Allowed ");
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 省电设置
     */
    private void settingPower() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // As with the auto-start prompt, the only way out of this dialog is the settings screen.
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_setting_power);
        builder.setPositiveButton(R.string.dialog_affirm_skip_power, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转到忽略电池优化界面
                Intent newIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(newIntent);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "BatteryOptimization Allowed ");
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("#### onStart");
        // Bluetooth handling, the presenter and sound effects are started here and stopped in
        // onStop, so they are active only while the activity is visible.
        mBluetoothDelegate.onStart();
        mMainPresenter.onStart();
        SoundEffectHelper.getInstance().load(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("#### onStop");
        mBluetoothDelegate.onStop();
        mMainPresenter.onStop();
        // Sound effects are released on every stop and loaded again by the next onStart.
        SoundEffectHelper.destroy();
    }

    private int hourOfTheDay() {
        Calendar currentTimestamp = Calendar.getInstance();
        // Hour 0 to 23 in the device's default time zone.
        return currentTimestamp.get(Calendar.HOUR_OF_DAY);
    }

    private long hoursSinceEpoch() {
        // Whole hours since the epoch, truncated by each integer division: 5,400,000 ms is 5,400
        // s, 90 min, then 1 hour.
        return ((new Date().getTime() / 1000) / 60) / 60;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A session is started on every resume as well as in onCreate.
        _sessionManager.startSession();
        long hoursSinceEpoch = hoursSinceEpoch();
        int hourOfTheDay = hourOfTheDay();
        try {
            JSONObject props = new JSONObject();
            props.put("first viewed on", hoursSinceEpoch);
            props.put("user domain", "(Enigma User)");
            // registerSuperPropertiesOnce keeps a value already registered, so first viewed on
            // stays at the first resume's hour count while later resumes pass newer ones.
            mMixpanel.registerSuperPropertiesOnce(props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour first viewed as JSON");
        }

        try {
            JSONObject props = new JSONObject();
            props.put("hour of the day", hourOfTheDay);
            // Sends the current hour with every resume; a JSONException again becomes an unchecked
            // exception.
            mMixpanel.track("App Resumed On Home screen Activity", props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        // Shows a pending Mixpanel people notification, if one exists, over this activity.
        mMixpanel.getPeople().showNotificationIfAvailable((MainActivity.this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends queued analytics events before the activity goes away.
        mMixpanel.flush();
        Logger.e("#### onDestroy");
        S_DataManager.getInstance().removeOnBack(this);
        mMainPresenter.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(myReceiver);
        mMainPresenter = new MainPresenter(getApplicationContext());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Tries to store a screenshot of this activity in the media store and share its URI through
     * the system chooser; if insertion fails or throws, bitmapPath stays null and the share sheet
     * is used with a newly taken screenshot.
     */
    public void onShareAction() {

        String bitmapPath = null;
        try {
            bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(),
                    OpenShareHelper.captureScreen(this), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // insertImage returns the content URI as a string, or null when it could not save the
        // image.
        if (bitmapPath != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Camera Open ");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath));
            // The chooser opens in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "分享"));

        } else {
            // Fallback path; the capture is taken again because the first one is not kept.
            WxShareEntry entry = new WxShareEntry(1);

            entry.sharedBitmap = OpenShareHelper.captureScreen(this);
            OpenShareSheet sheet = new OpenShareSheet();

            sheet.show(this, entry);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Bluetooth delegate sees every result first; the null check covers results that
        // arrive before onCreate has created it.
        if (mBluetoothDelegate != null) mBluetoothDelegate.onActivityResult(requestCode, resultCode, data);

        // Covers both the sign-in result and the fitness permission result, which share this
        // request code.
        if (requestCode == GOOGLE_SIGN_IN) {
            handleSignInResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBluetoothStateChanged(boolean isEnabled) {

    }

    @Override
    public void onExitWhenBleDisabled() {
        // When Bluetooth is disabled and the delegate asks to exit, the activity closes.
        finish();
    }

    /**
     * 6、 拒绝权限回调
     *
     * @param requestCode 表示EasyPermission.request传递的请求码
     * @param perms       拒绝的权限列表
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 获取perms中包含不再提示的权限
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 弹出提示框，引导用户到权限设置界面给APP授权

            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * 6、权限申请成功回调
     *
     * @param requestCode 表示EasyPermission.request传递的请求码
     * @param perms       同意的权限列表
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected boolean shouldOnBack() {
        // When the helper returns false, the task goes to the background instead of finishing and
        // the back press is consumed; otherwise TabActivity's default handling runs.
        if (!mActivityHelper.onTwicePressedToFinish()) {
            moveTaskToBack(false);
            return false;
        }
        return super.shouldOnBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private int getCurrentItem() {
        // The tab bar's selected position, which indexes mNavigationFragments.
        return mTabViewController.getTabBar().getCurrentSelectedPosition();
    }

    private void setCurrentPage(int currentItem) {
        this.mTabViewController.mViewPagerExt.setCurrentItem(currentItem);
    }

    /**
     * Pops the current tab's stack to its root before switching to A-GPS, so that tab shows its
     * root when revisited; if A-GPS is already current, only its own stack is popped, and only
     * when a page is pushed above the root.
     */
    public void showAGpsFragment() {
        if (getCurrentItem() != 1) {
            // setCurrentPage scrolls with the default animation, unlike the tab listener's
            // unanimated switch.
            mNavigationFragments.get(getCurrentItem()).popToRoot(true);
            setCurrentPage(1);
        } else {
            if (mAGpsNavFragment.getTopFragment() != mAGpsNavFragment.getRootFragment()) {
                mAGpsNavFragment.popToRoot(true);
            }
        }
    }

    /**
     * Same navigation as showAGpsFragment, then passes action and id to the A-GPS root through
     * setRequestAction with true as the third argument.
     */
    public void showAgpsFragment(int action, int id) {
        if (getCurrentItem() != 1) {
            mNavigationFragments.get(getCurrentItem()).popToRoot(true);
            setCurrentPage(1);
        } else {
            if (mAGpsNavFragment.getTopFragment() != mAGpsNavFragment.getRootFragment()) {
                mAGpsNavFragment.popToRoot(true);
            }
        }
        ((AGpsFragment) mAGpsNavFragment.getRootFragment()).setRequestAction(action, id, true);
    }

    public void handleSignInResult(Intent data) {
        // A null result or a failed one sets the Google Fit preference to false.
        GoogleSignInResult result = zzh.getSignInResultFromIntent(data);
        try {
            if (result != null && result.isSuccess()) {
                Task<GoogleSignInAccount> googleSignInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult rethrows a failed task as ApiException; the catch then only prints it,
                // leaving the Google Fit preference as it was.
                GoogleSignInAccount account = googleSignInAccountTask.getResult(ApiException.class);
                sunbscrerib(account);

                // The preference is set to true once sign-in succeeds, including when sunbscrerib
                // has just opened a permission request whose answer is still pending.
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(), true);
            } else {
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(), false);
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }

    }

    private void sunbscrerib(GoogleSignInAccount account) {
        // Asks only when a fitness permission is missing; the answer comes back under
        // GOOGLE_SIGN_IN and goes through handleSignInResult again.
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(this, GOOGLE_SIGN_IN, account, fitnessOptions);
        }

    }


    /**
     * Inner class, so it can start activities from this MainActivity; it is registered only for
     * the two actions added in onCreate.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // A broadcast without an action is ignored instead of failing in equals.
            if (action == null) {
                return;
            }
            if (action.equals("share_facebook")) {

                // A new intent, so no extras of the broadcast reach FaceBookActivity.
                Intent facebookActivity = new Intent(MainActivity.this, FaceBookActivity.class);
                startActivity(facebookActivity);
            } else if (action.equals("ENTER_INTO_SHARE")) {

                // Only the two static flags change here; code that reads AppUtils.isShare and
                // isFirst acts on them later.
                AppUtils.isShare = true;
                AppUtils.isFirst = false;

            }
        }
    }
}
