/*
 * Runs GPS workout tracking as a bound Android service that can move itself to the foreground.
 * onCreate builds the recorder, the GPS wrapper, the listener, the notification channel and a
 * partial wake lock. startAGps then moves mStatus from 0 to 1, posts the foreground notification
 * and starts updates; stopAGps reverses these steps. Each fix goes from AGpsLocationListener into
 * LocationRecorder, then into a refreshed notification, then to the optional Callback. When a
 * client unbinds, the service stops itself only if it is not tracking.
 */
package com.zaltator.app.features.agps.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.features.agps.models.LocationRecorder;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.Logger;
import com.boAt.wearables.R;

public class AGpsService extends Service {

    /****************************************************************************************
     *                                                                                      *
     *                                      Constants                                       *
     *                                                                                      *
     ****************************************************************************************/

    public static final String INTENT_ACTION_OPEN_AGPS_VIEW = "app.ralnovan.agps.INTENT_ACTION_OPEN_AGPS_VIEW";

    private static final String AGPS_NOTIFICATION_CHANNEL_NAME = "AGPS";
    /**
     * Channel used by createAGpsNotificationChannel and newAGpsNotificationBuilder;
     * postGpsBackgroundNotificationBuilder also uses this string as the display name of its own
     * channel.
     */
    private static final String AGPS_NOTIFICATION_CHANNEL_ID = "app.ralnovan.agps.notification";

    /**
     * The start, ongoing and stop notifications and startForeground all share this one ID, so each
     * post replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x85;
    /**
     * Both notification tap intents use this code with FLAG_UPDATE_CURRENT, so they resolve to one
     * PendingIntent that is updated in place.
     */
    private static final int PENDING_REQUEST_CODE = 0x9001;

    /****************************************************************************************
     *                                                                                      *
     *                                    Class Methods                                     *
     *                                                                                      *
     ****************************************************************************************/

    public static String getServiceName() {
        // Returns the fully qualified class name, for comparing against the names of running
        // services.
        return AGpsService.class.getName();
    }

    /****************************************************************************************
     *                                                                                      *
     *                                       Fields                                         *
     *                                                                                      *
     ****************************************************************************************/

    private LocationRecorder mLocationRecorder;

    private AGpsLocationManager mLocationManager;
    /**
     * Created once in onCreate. The same instance goes to both startUpdatingLocation and
     * stopUpdatingLocation, so removal finds the registration.
     */
    private AGpsLocationListener mLocationListener;

    /**
     * This class assigns only 0 and 1, in startAGps and stopAGps. Their guards make repeated start
     * or stop calls no-ops.
     */
    private int mStatus = 0;  // 0:OFF 1:RUNNING 2:PAUSE

    /**
     * Holds at most one client; setCallback replaces it. Null is allowed, and every use checks for
     * it.
     */
    private Callback mCallback;

    /****************************************************************************************
     *                                                                                      *
     *                                       Listeners                                      *
     *                                                                                      *
     ****************************************************************************************/

    private PowerManager.WakeLock wakeLock;
    /**
     * Used only in onCreate to create the partial wake lock, which keeps the CPU running while the
     * screen is off.
     */
    private PowerManager pm;

    /**
     * Non-static inner class, so it reaches the enclosing service's recorder, callback and
     * notification method.
     */
    private class AGpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(@NonNull Location location) {
            if (location == null) {
                return;
            }

            Logger.d("location changed: (%f, %f)", location.getLatitude(), location.getLongitude());
            // The fix is recorded before the notification and callback run, so both already see it
            // in the recorder.
            mLocationRecorder.addLocation(location);
            // Rebuilds the ongoing notification from the recorder's text on every fix.
            AGpsService.this.updateTrackingNotification(mLocationRecorder.prepareNotification());

            if (mCallback != null) {
                mCallback.onLocationChanged(location, mLocationRecorder);
            }
        }

        /**
         * Provider changes are ignored, so mStatus stays 1 when GPS is switched off.
         */
        @Override public void onProviderDisabled(String provider) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}

    }
    /**
     * Copied from AppUtils once in onCreate; it picks MainActivity2 instead of MainActivity as the
     * notification tap target. Later changes to AppUtils.isSwatch are not seen by this instance.
     */
    private  boolean isSwatch;

    /****************************************************************************************
     *                                                                                      *
     *                                    Life Cycle                                        *
     *                                                                                      *
     ****************************************************************************************/

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();

        mLocationRecorder = new LocationRecorder(this);
        mLocationManager = new AGpsLocationManager(this);
        mLocationListener = new AGpsLocationListener();
        // The channel is created here, before any notification can be posted.
        createAGpsNotificationChannel(this);
        isSwatch = AppUtils.isSwatch;
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here but not acquired; startAGps takes it, and stopAGps or onDestroy releases
        // it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myAGPS:MyWakeLock");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service instance.
        return new AGpsServiceBinder(this);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops only when idle, so an active session keeps running after its UI unbinds.
        if (!isTracking()) {
            this.stopSelf();
        }
        // Returning true makes the system call onRebind for later binds.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY: if the process is killed, the system recreates the service and calls this
        // again with a null intent. onCreate then runs afresh with mStatus 0, so the previous
        // session is not resumed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only while a session is active, matching the guard in stopAGps.
        if (mStatus != 0) {
            mLocationManager.stopUpdatingLocation(mLocationListener);
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // After these fields are nulled, any later call such as setVoiceEnable, clear or
        // getLocationRecorder users would hit null, so nothing may call into this instance after
        // destroy.
        mLocationManager = null;

        mLocationRecorder.closeSpeech();
        mLocationRecorder = null;
    }

    /****************************************************************************************
     *                                                                                      *
     *                                       运功控制                                         *
     *                                                                                      *
     ****************************************************************************************/

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setVoiceEnable(boolean enable) {
        mLocationRecorder.setVoiceEnable(enable);
    }

    @SuppressLint({"Wakelock"})
    public void startAGps(int sportType, boolean isMetricUnit) {

        // A second call while running does nothing, so the sportType and units from the first call
        // stay in effect.
        if (mStatus == 0) {
            mStatus = 1;
            // Sets the foreground notification before location updates are requested.
            this.postStartNotification(mLocationRecorder.prepareStartNotification());
            // If permission is missing, this returns silently while mStatus is already 1 and the
            // recorder still starts, so the session runs without fixes.
            mLocationManager.startUpdatingLocation(mLocationListener);
            mLocationRecorder.startTracking(sportType, isMetricUnit);
            if (mCallback != null) {
                mCallback.onAGpsStart(mLocationRecorder);
                // stopAGps releases the lock whenever it is held.
                wakeLock.acquire();
            }
        }

    }

    @SuppressLint("Wakelock")
    public void stopAGps() {

        if (mStatus != 0) {
            mStatus = 0;
            // Updates are removed before finishTracking, so no fix reaches the recorder after the
            // session is finished.
            mLocationManager.stopUpdatingLocation(mLocationListener);
            mLocationRecorder.finishTracking();
            // The stop text is taken after finishTracking, so it reflects the recorder's state at
            // that point.
            this.postStopNotification(mLocationRecorder.prepareNotification());

            if (mCallback != null) {
                mCallback.onAGpsStop(mLocationRecorder);
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

    }


    /****************************************************************************************
     *                                                                                      *
     *                                       Getters                                        *
     *                                                                                      *
     ****************************************************************************************/

    public boolean isTracking() {
        return mStatus == 1;
    }
    public boolean isTrackPaused() {
        return mStatus == 2;
    }

    public LocationRecorder getLocationRecorder() {
        // Returns the live recorder, which is null after onDestroy.
        return mLocationRecorder;
    }

    /****************************************************************************************
     *                                                                                      *
     *                                    Other Methods                                     *
     *                                                                                      *
     ****************************************************************************************/

    public void clear() {
        mLocationRecorder.clear();
    }


    private static void createAGpsNotificationChannel(Context context) {
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // Creating a channel whose ID already exists does not change its importance, so a
                // later edit to IMPORTANCE_HIGH does not reach existing installs unless the
                // channel is deleted.
                NotificationChannel channel = new NotificationChannel(AGPS_NOTIFICATION_CHANNEL_ID, AGPS_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void postStartNotification(String notificationText) {

        Intent intent = new Intent();
        if (isSwatch){
            intent.setClass(this, MainActivity2.class);
        }else {
            intent.setClass(this, MainActivity.class);
        }
        intent.setAction(INTENT_ACTION_OPEN_AGPS_VIEW);
        // SINGLE_TOP: if the target activity is already on top, it receives this intent through
        // onNewIntent instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = this.newAGpsNotificationBuilder();

        notificationBuilder.setContentTitle(getString(R.string.agps_notification_sport_started));
        notificationBuilder.setOngoing(true).setOnlyAlertOnce(true).
                setContentText(notificationText).setTicker(notificationText).setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        this.postAGpsNotification(notification);

        // Reusing NOTIFICATION_ID ties the notification just posted to the foreground state.
        startForeground(NOTIFICATION_ID, notification);
    }
    /**
     * Per-instance flag, so the package-named channel is created only on the first tracking update
     * after onCreate.
     */
    private boolean isCreateChannel  = false;
    /**
     * Called on every fix. setOnlyAlertOnce keeps repeated updates silent after the notification's
     * first alert.
     */
    private void updateTrackingNotification(String notificationText) {

        Intent intent = new Intent();
        if (isSwatch){
            intent.setClass(this, MainActivity2.class);
        }else {
        intent.setClass(this, MainActivity.class);
        }
        intent.setAction(INTENT_ACTION_OPEN_AGPS_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = this.newAGpsNotificationBuilder();
        notificationBuilder.setContentTitle(getString(R.string.agps_notification_sport_ongoing));
        notificationBuilder.setOngoing(true).setOnlyAlertOnce(true).
        setContentText(notificationText).setTicker(notificationText).setContentIntent(pendingIntent);
        // Posts through notify and then reasserts the foreground state with the same ID, so one
        // notification is refreshed on each fix.
        this.postGpsBackgroundNotificationBuilder(notificationBuilder.build());
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }



    /**
     * On API 26 and above, the first call creates a channel whose ID is the package name, with
     * default importance, blue lights and a badge. Every call then posts the notification under
     * NOTIFICATION_ID.
     */
    private void  postGpsBackgroundNotificationBuilder(Notification notification){
        NotificationManager manager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        if (manager != null) {
            NotificationChannel channel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8
                String channelId = getPackageName();
                if (!isCreateChannel){
                    channel = new NotificationChannel(
                            channelId, AGPS_NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.setLightColor(Color.BLUE);
                    channel.setShowBadge(true);
                    manager.createNotificationChannel(channel);
                    isCreateChannel = true;

                }
            }
            manager.notify(NOTIFICATION_ID, notification);
        }

    }

    @SuppressWarnings("WeakerAccess")
    private NotificationCompat.Builder newAGpsNotificationBuilder() {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, AGPS_NOTIFICATION_CHANNEL_ID);
        // Every bit is set, so all default sound, vibration and light flags apply, the same as
        // DEFAULT_ALL.
        notificationBuilder.setDefaults(0xffffffff);
        // Chooses the small icon by API level: the AGPS drawable below API 26, the app icon mipmap
        // from API 26 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon_agps);

        } else {
            notificationBuilder.setSmallIcon(R.mipmap.appicon_new);
        }

        return notificationBuilder;

    }

    private void postStopNotification(String notificationText) {

        NotificationCompat.Builder notificationBuilder = this.newAGpsNotificationBuilder();

        notificationBuilder.setContentTitle(getString(R.string.agps_notification_sport_finish));

        // The finish notice is not ongoing and cancels itself when tapped. It has no content
        // intent, unlike the start and ongoing notices.
        notificationBuilder.setOngoing(false).setOnlyAlertOnce(true).setAutoCancel(true).
                setContentText(notificationText).setTicker(notificationText);
        this.postAGpsNotification(notificationBuilder.build());

        // Passing false leaves the foreground state but keeps the notification shown, so the
        // finish message stays after tracking ends.
        stopForeground(false);
    }

    private void postAGpsNotification(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Uses the shared ID, so this replaces whichever AGPS notification is currently shown.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

    }

    /****************************************************************************************
     *                                                                                      *
     *                                        Callback                                      *
     *                                                                                      *
     ****************************************************************************************/

    public interface Callback {

        /**
         * Called after updates are requested and the recorder has started.
         */
        void onAGpsStart(LocationRecorder recorder);
        /**
         * Called after finishTracking and after the stop notification is posted.
         */
        void onAGpsStop(LocationRecorder recorder);

        /**
         * Called on the Looper thread that started updates, after the recorder and notification
         * already include this fix.
         */
        void onLocationChanged(Location location, LocationRecorder recorder);

    }

}
