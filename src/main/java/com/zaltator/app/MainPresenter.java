/*
 * Connects the main screen's lifecycle to the protocol layer and turns GPS requests and sync
 * events into UI. An activity calls onCreate, onStart, onStop and onDestroy in that order. Each of
 * these forwards to BHDataManager and BHUartBinder, and onStart and onStop add and remove the
 * observer whose events become toasts posted through mHandler. Each GPS callback from
 * BHGpsReceiver either opens the AGPS fragment on MainActivity or MainActivity2, chosen by
 * isSwatch, or posts a local notification. The Context constructor runs the protocol's created,
 * start and stop hooks in one go and sets no activity.
 */
package com.zaltator.app;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.service.DownloadService;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.AppUpdateDialog;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHGpsTypeData;
import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.manager.VersionCheckHelper;
import com.zaltator.protocol.receiver.BHGpsReceiver;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainPresenter implements BHGpsReceiver.Callback {

    /**
     * The hosting screen, and the source of the application context, notification manager and
     * launch intent for the later calls.
     */
    private Activity mActivity;
    private Handler mHandler;

    /**
     * Registered in onCreate and unregistered in onDestroy; it calls back into the three GPS
     * request methods below.
     */
    private final BHGpsReceiver mGpsReceiver = new BHGpsReceiver(this);

    /**
     * The same string serves as channel ID and visible channel name; postLocalNotification must
     * use the ID that initNotificationChannel created.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "boAt Enigma: GPS Request";
    private static final String NOTIFICATION_CHANNEL_NAME = "boAt Enigma: GPS Request";

    /**
     * True only between onStart and onStop; it decides whether a GPS request opens the fragment or
     * becomes a notification.
     */
    private boolean mActivityStarted = false;
    /**
     * Copied from AppUtils.isSwatch in each onStart and false before the first one; true picks
     * mainActivity2 and false picks mainActivity, so it must match the constructor that set that
     * field.
     */
    private boolean isSwatch;
    private MainActivity mainActivity;
    private MainActivity2 mainActivity2;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    /**
     * Only mainActivity2 is set here, so the GPS UI through this instance relies on isSwatch being
     * true. The no-argument Handler binds to the looper of the constructing thread.
     */
    public MainPresenter(MainActivity2 activity) {
        mActivity = activity;
        mainActivity2 = activity;
        mHandler = new Handler();
        initNotificationChannel();
    }

    /**
     * Only mainActivity is set here, so the GPS UI through this instance relies on isSwatch being
     * false.
     */
    public MainPresenter(MainActivity activity) {
        mActivity = activity;
        mainActivity = activity;
        mHandler = new Handler();
        initNotificationChannel();
    }

    /**
     * Used by MyApplication's delayed fallback. It logs a screen view to Firebase Analytics, then
     * runs the created, start and stop hooks back to back, leaving both singletons in their
     * stopped state. mActivity and mHandler stay unset, and no receiver or channel is set up.
     */
    public MainPresenter(Context context) {
        mContext = context;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle1 = new Bundle();
        bundle1.putString(FirebaseAnalytics.Param.SCREEN_NAME, "MainPresenter");
        bundle1.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainPresenter");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle1);

        BHDataManager.getInstance().onMainActivityCreated();
        BHUartBinder.getInstance().onMainActivityCreated(context);
        BHDataManager.getInstance().onMainActivityStart();
        BHUartBinder.getInstance().onMainActivityStart(context);
        BHDataManager.getInstance().onMainActivityStop();
        BHUartBinder.getInstance().onMainActivityStop(context);
    }

    public void onCreate() {
        // Setting endTime here makes MyApplication's delayed check (startTime > endTime) false, so
        // the Context constructor is skipped once a screen exists. For example, startTime 1000 and
        // endTime 2500 give false.
        AppUtils.endTime = System.currentTimeMillis();
        BHDataManager.getInstance().onMainActivityCreated();
        BHUartBinder.getInstance().onMainActivityCreated(getContext());
        // Registered with the application context; onDestroy unregisters this same receiver
        // instance with the same context.
        BHDataManager.registerGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);
        checkAppUpdate();
    }

    /**
     * Asks ProductConfig.HTTP_URL_APP_UPDATE for the newest app; when it is newer than this one,
     * AppUpdateDialog offers it and its button hands the download to DownloadService.
     */
    private void checkAppUpdate() {
        VersionCheckHelper.getInstance().checkAppUpdate(ProductConfig.HTTP_URL_APP_UPDATE, ProductConfig.getAppTarget(),
                new VersionCheckHelper.IVersionCheckDelegate() {
                    @Override
                    public void onChecking() {
                    }

                    @Override
                    public void onResult(int requestCode, Object result) {
                        // The cast assumes the helper returns a BHUpgradeItem as the result on
                        // success.
                        final BHUpgrateInfo.BHUpgradeItem item = (BHUpgrateInfo.BHUpgradeItem) result;
                        // The dialog only appears when the server build is strictly newer:
                        // versionCode 42 against an installed 42 returns here, while 43 goes on. A
                        // finishing activity is also skipped, so no dialog is attached to a
                        // closing window.
                        if (item.versionCode <= ProtocolUtils.getAppVersionCode(mActivity) || mActivity.isFinishing()) {
                            return;
                        }
                        final AppUpdateDialog dialog = new AppUpdateDialog(mActivity, 0);
                        dialog.setUpdateContent(item.content);
                        dialog.setUpdateBtnClickListener(v -> {
                            DownloadService.startDownload(mActivity, item.url, item.fileName);
                            dialog.dismiss();
                        });
                        dialog.show();
                    }

                    @Override
                    public void onResultNotFound() {
                    }

                    @Override
                    public void onFailed(int errorCode) {
                    }
                });
    }

    /**
     * Marks the screen as started. After 1000 ms it lets GpsWaitingRunnable replay a GPS request
     * that is still pending or that came in through the launch intent.
     */
    public void onStart() {
        mActivityStarted = true;
        isSwatch = AppUtils.isSwatch;
        // Clears the notifications this app posted, including GPS notices from
        // postLocalNotification, because from here on the screen handles requests directly.
        requireNotificationManager().cancelAll();
        BHDataManager.getInstance().onMainActivityStart();
        BHUartBinder.getInstance().onMainActivityStart(getContext());
        // 监听“闹钟”、“用户信息”和“饮水信息”的同步状态
        BHDataManager.getInstance().registerNotificationForSavingAlarms(mObserver);
        BHDataManager.getInstance().registerNotificationForSavingUserInfo(mObserver);
        BHDataManager.getInstance().registerNotificationForSavingDrinkInfo(mObserver);
        // 检查是否有未处理的 GPS 请求
        mHandler.postDelayed(new GpsWaitingRunnable(), 1000);
    }

    /**
     * Mirrors onStart. Clearing mActivityStarted makes later GPS requests post notifications
     * instead of opening the fragment.
     */
    public void onStop() {
        mActivityStarted = false;
        BHDataManager.getInstance().onMainActivityStop();
        BHUartBinder.getInstance().onMainActivityStop(getContext());
        // 在Activity暂时不可见的时候，取消对同步状态的监听
        BHDataManager.getInstance().unregisterNotificationForSavingAlarms(mObserver);
        BHDataManager.getInstance().unregisterNotificationForSavingUserInfo(mObserver);
        BHDataManager.getInstance().unregisterNotificationForSavingDrinkInfo(mObserver);
    }

    public void onDestroy() {
        BHDataManager.unregisterGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);
        try {
            // Passing null removes every pending GpsWaitingRunnable and
            // HandleNotificationRunnable. Any exception from the teardown is only printed.
            mHandler.removeCallbacksAndMessages(null);
            BHDataManager.getInstance().onMainActivityDestroy();
            BHUartBinder.getInstance().onMainActivityDestroy(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenGpsRequest(int sportType) {
        if (mActivityStarted) {
            if (isSwatch)
                mainActivity2.showAgpsFragment(1, sportType);
            else
                mainActivity.showAgpsFragment(1, sportType);
        } else {
            final String ticker = mActivity.getString(R.string.agps_notification_open_gps);
            postLocalNotification(ticker);
        }
    }

    @Override
    public void onStopGpsRequest() {
        // There are three cases. If the app is in front and this screen is started, the fragment
        // opens with action 2. If the app is in front but this screen is stopped, a notification
        // is posted. If the whole app is in the background, the fragment opens with action 2
        // directly. The sport type comes from BHGpsTypeData.mSportType.
        if (MyApplication.isForeground) {
            if (mActivityStarted) {
                if (isSwatch)
                    mainActivity2.showAgpsFragment(2, BHGpsTypeData.mSportType);
                else
                    mainActivity.showAgpsFragment(2, BHGpsTypeData.mSportType);
            } else {
                final String ticker = mActivity.getString(R.string.agps_notification_stop_gps);
                postLocalNotification(ticker);
            }
        } else {
            if (isSwatch)
                mainActivity2.showAgpsFragment(2, BHGpsTypeData.mSportType);
            else
                mainActivity.showAgpsFragment(2, BHGpsTypeData.mSportType);
        }
    }

    @Override
    public void onCancelGpsRequest() {
        // Action 3 with sport type 0 is sent in every state, with no notification fallback.
        if (isSwatch)
            mainActivity2.showAgpsFragment(3, 0);
        else
            mainActivity.showAgpsFragment(3, 0);
    }

    private void postLocalNotification(CharSequence ticker) {
        // Targets whichever main activity isSwatch selects. SINGLE_TOP reuses that activity when
        // it is already on top instead of stacking a new one.
        Intent intent = new Intent();
        if (isSwatch)
            intent.setClass(getContext(), MainActivity2.class);
        else
            intent.setClass(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Flags 0 with request code 0x1001, so a later call with an equal intent gets back the
        // existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0x1001, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mActivity.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.agps_ic_sport_running)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentText(ticker)
                .setTicker(ticker);
        // Before Android O there are no channels, so the title, icon and accent colour are set on
        // the notification itself. From O onward, the channel from initNotificationChannel applies
        // and only the icon changes. Both branches replace the small icon set above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setContentTitle(AppUtils.getAppName(mActivity));
            builder.setSmallIcon(R.drawable.notification_icon_agps);
            builder.setColor(getContext().getResources().getColor(R.color.color_agps_result_header_bg));
        } else {
            builder.setSmallIcon(R.mipmap.appicon_new);
        }

        NotificationManager notificationManager = requireNotificationManager();
        if (notificationManager != null) {
            // The fixed ID 0x1001 makes a newer GPS notice replace the previous one instead of
            // adding another.
            notificationManager.notify(0x1001, builder.build());
        }
    }

    private Context getContext() {
        return mActivity.getApplicationContext();
    }

    private NotificationManager requireNotificationManager() {
        // May return null; postLocalNotification and initNotificationChannel check the result
        // before use.
        return (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initNotificationChannel() {
        NotificationManager notificationManager = requireNotificationManager();
        // Channels exist only from Android O. IMPORTANCE_HIGH lets GPS notices make sound and
        // appear as heads-up notifications.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * A deferred check, run 1000 ms after onStart, for a GPS request the screen has not shown yet.
     */
    private class GpsWaitingRunnable implements Runnable {

        @Override
        public void run() {
            BHWaitingAction waitingAction = BHDataManager.getInstance().mWaitingAction;
            // A pending BHWaitingAction that is valid and not yet handled takes priority, and its
            // action ID is passed through with sport type 0. Otherwise the AGPS view opens only
            // when the screen was launched with the open-AGPS-view intent action.
            if (waitingAction != null && waitingAction.isValid()
                    && !waitingAction.isHandled()) {
                if (isSwatch)
                    mainActivity2.showAgpsFragment(waitingAction.getActionId(), 0);
                else
                    mainActivity.showAgpsFragment(waitingAction.getActionId(), 0);
            } else {
                Intent intent = mActivity.getIntent();
                if (intent != null && "app.ralnovan.agps.INTENT_ACTION_OPEN_AGPS_VIEW".equals(intent.getAction())) {
                    if (isSwatch)
                        mainActivity2.showAGpsFragment();
                    else
                        mainActivity.showAGpsFragment();
                }
            }
        }
    }

    /**
     * Forwards each sync event to mHandler, so the toast runs on the Handler's thread whichever
     * thread delivers the event; the value argument is ignored.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {

        @Override
        public void receivedNotification(String name, Object value) {
            mHandler.post(new HandleNotificationRunnable(name));
        }
    };

    private class HandleNotificationRunnable implements Runnable {

        private final String notificationName;

        public HandleNotificationRunnable(String notificationName) {
            super();
            this.notificationName = notificationName;
        }

        @Override
        public void run() {
            // Maps each event name to a toast, and names not listed are ignored. The user-info and
            // drink-info events share the same three messages.
            switch (notificationName) {
                case "SAVING_ALARMS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_saving);
                    break;
                case "SAVING_ALARMS_SUCCESS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_saving_success);
                    break;
                case "SAVING_ALARMS_FAILED":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_saving_failed);
                    break;
                case "READING_ALARMS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_syncing);
                    break;
                case "READING_ALARMS_SUCCESS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_syncing_success);
                    break;
                case "READING_ALARMS_FAILED":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_syncing_failed);
                    break;
                case "SAVING_USERINFO":
                    ToastUtils.toast(mActivity, R.string.settings_saving);
                    break;
                case "SAVING_USERINFO_SUCCESS":
                    ToastUtils.toast(mActivity, R.string.settings_saving_success);
                    break;
                case "SAVING_USERINFO_FAILED":
                    ToastUtils.toast(mActivity, R.string.settings_saving_failed);
                    break;
                case "SAVING_DRINKINFO":
                    ToastUtils.toast(mActivity, R.string.settings_saving);
                    break;
                case "SAVING_DRINKINFO_SUCCESS":
                    ToastUtils.toast(mActivity, R.string.settings_saving_success);
                    break;
                case "SAVING_DRINKINFO_FAILED":
                    ToastUtils.toast(mActivity, R.string.settings_saving_failed);
                    break;
            }
        }
    }
}
