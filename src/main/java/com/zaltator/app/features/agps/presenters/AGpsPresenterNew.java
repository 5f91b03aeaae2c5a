/*
 * The constructor both starts and binds AGpsService, so the service keeps running after onDestroy
 * unbinds. A start requested before the connection exists is queued and replayed in
 * onServiceConnected. onViewAppeared and onViewDisappeared pair the weather receiver and the
 * screen restore. Service callbacks arrive through setCallback until onDestroy clears it.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import com.zaltator.app.features.agps.contracts.AGpsContract;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.features.agps.models.LocationRecorder;
import com.zaltator.app.features.agps.services.AGpsService;
import com.zaltator.app.features.agps.services.AGpsServiceBinder;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.features.weather.WeatherDefaults;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;

import java.util.ArrayList;

/**
 * Drives the A-GPS screen. It starts and binds AGpsService (which records the run), turns the
 * service's callbacks into view updates, saves a finished run to AGpsSqlHelper and opens its
 * result, and shows the stored weather whenever BHWeatherTask reports a new one.
 */
public class AGpsPresenterNew implements AGpsContract.AGpsPresenter, AGpsService.Callback {

    /**
     * Used for both distance and speed, e.g. 5 km gives 3.10685, shown as "3.11".
     */
    private static final double KM_TO_MILE = 0.62137;

    private final Context mContext;
    private final AGpsContract.AGpsView mView;
    private final boolean mIsImperial;

    /**
     * Null until onServiceConnected and again after a disconnect or onDestroy, so every use checks
     * it.
     */
    private AGpsService mService;
    /**
     * Result of bindService, so onDestroy unbinds only a connection that was registered.
     */
    private boolean mBound;
    /**
     * Lets onServiceConnected restore the run only while the screen is showing.
     */
    private boolean mViewAppeared;
    /**
     * Guards against a second registration and against unregistering a receiver that was never
     * registered, which throws.
     */
    private boolean mWeatherReceiverRegistered;

    /**
     * A start asked for before the service connected: sport type and sync flag, run on connect.
     */
    private int mPendingSportType = -1;
    /**
     * Read only while mPendingSportType is 0 or more.
     */
    private boolean mPendingSync;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is an AGpsServiceBinder that hands back the service object itself, so the
            // calls below go straight to it.
            mService = ((AGpsServiceBinder) binder).getService();
            mService.setCallback(AGpsPresenterNew.this);
            // Pushes the stored voice preference on every connect, because setVoiceEnable before
            // connecting only stored it.
            mService.setVoiceEnable(AGpsUserDefaults.isVoiceEnable(mContext));
            // A queued start wins over restoring. It is cleared before startAGps so a later
            // reconnect does not start the run again.
            if (mPendingSportType >= 0) {
                int sportType = mPendingSportType;
                mPendingSportType = -1;
                mService.startAGps(sportType, mPendingSync);
            } else if (mViewAppeared) {
                restoreTrackingState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The connection stays registered, so onServiceConnected may run again and redo the
            // setup above.
            mService = null;
        }
    };

    private final BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; the stored values are reread.
            showStoredWeather();
        }
    };

    public AGpsPresenterNew(Context context, AGpsContract.AGpsView view, boolean isImperial) {
        // Application context, so the binding and the receiver hold no activity.
        mContext = context.getApplicationContext();
        mView = view;
        mIsImperial = isImperial;

        Intent intent = new Intent(mContext, AGpsService.class);
        // Started as well as bound, so a run being recorded outlives this presenter's unbind.
        mContext.startService(intent);
        // On false no connection callback ever comes, mService stays null and starts stay pending.
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onViewAppeared() {
        mViewAppeared = true;
        if (!mWeatherReceiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Tiramisu and later the receiver is marked not exported, so broadcasts from
                // other apps do not reach it.
                mContext.registerReceiver(mWeatherReceiver, BHWeatherTask.getWeatherChangedFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mWeatherReceiver, BHWeatherTask.getWeatherChangedFilter());
            }
            mWeatherReceiverRegistered = true;
        }
        // Shows what is stored at once, since the broadcast only signals later changes.
        showStoredWeather();
        // Does nothing while the service is unconnected; onServiceConnected covers that case.
        restoreTrackingState();
    }

    @Override
    public void onViewDisappeared() {
        // Only the weather receiver stops; the service callback stays set.
        mViewAppeared = false;
        if (mWeatherReceiverRegistered) {
            mContext.unregisterReceiver(mWeatherReceiver);
            mWeatherReceiverRegistered = false;
        }
    }

    @Override
    public boolean isTracking() {
        // False before connecting, even with a start pending.
        return mService != null && mService.isTracking();
    }

    @Override
    public void setVoiceEnable(boolean isVoiceEnable) {
        // Stored first, so a later connection also picks it up.
        AGpsUserDefaults.setVoiceEnable(isVoiceEnable, mContext);
        if (mService != null) {
            mService.setVoiceEnable(isVoiceEnable);
        }
    }

    @Override
    public void startTracking(int sportType, boolean isSync) {
        if (mService == null) {
            // A second call before connecting overwrites the first.
            mPendingSportType = sportType;
            mPendingSync = isSync;
            return;
        }
        mService.startAGps(sportType, isSync);
    }

    @Override
    public void stopTracking() {
        // Drops a queued start, so a stop before connecting cancels it.
        mPendingSportType = -1;
        if (mService != null) {
            mService.stopAGps();
        }
    }

    /**
     * Saves the finished run and opens its result.
     */
    @Override
    public void saveTrack() {
        if (mService == null || mService.getLocationRecorder() == null) {
            return;
        }
        AgpsTrack track = mService.getLocationRecorder().getCurrentTrack();
        if (track == null) {
            return;
        }
        // Written before the service is cleared; the result view gets the same track object read
        // above.
        new AGpsSqlHelper(mContext).saveTrack(track);
        mService.clear();
        mView.showTrackingResult(new AgpsResultData(track));
    }

    @Override
    public void clear() {
        if (mService != null) {
            mService.clear();
        }
        // An empty list wipes the drawn path even when the service is not connected.
        mView.updateTrackOverlay(new ArrayList<AgpsTrackPoint>());
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver first, then detaches the callback so the still-started service
        // stops calling into this presenter and its view.
        onViewDisappeared();
        if (mService != null) {
            mService.setCallback(null);
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mService = null;
    }

    // region AGpsService.Callback

    @Override
    public void onAGpsStart(LocationRecorder recorder) {
        // Distance and speed are shown as zero at the start; the band's connection state goes to
        // the view.
        mView.setStarted(recorder.getStartTime(), recorder.getCurrentSportType(), BHUartBinder.getInstance().isConnected());
        updateDistance(recorder, 0);
        mView.updateTrackingSpeed(formatSpeed(0), speedUnit());
        mView.updateGpsSignal(0);
    }

    @Override
    public void onAGpsStop(LocationRecorder recorder) {
        mView.setFinish();
        AgpsTrack track = recorder.getCurrentTrack();
        // At least two fixes are needed for a track worth keeping.
        if (track == null || track.trackPoints == null || track.trackPoints.size() < 2) {
            mView.showToast(mContext.getText(R.string.agps_message_track_too_short));
            // clear() also empties the drawn path, so a short run is dropped without asking.
            clear();
            return;
        }
        // Saving happens only if the view later calls saveTrack.
        mView.showAlertToSaveTracking(new AgpsResultData(track).sportName(mContext));
    }

    @Override
    public void onLocationChanged(Location location, LocationRecorder recorder) {
        mView.showUserPosition(location);
        mView.updateGpsSignal(signalForAccuracy(location));
        // getSpeed is in metres per second, and 0 when the fix carries no speed.
        mView.updateTrackingSpeed(formatSpeed(location.getSpeed()), speedUnit());
        AgpsTrack track = recorder.getCurrentTrack();
        int delta = 0;
        if (track != null && track.trackPoints != null && !track.trackPoints.isEmpty()) {
            // The last point's distance, truncated to int, e.g. 12.7 gives 12.
            delta = (int) track.lastPoint().distance;
            // The whole point list is redrawn on each fix.
            mView.updateTrackOverlay(track.trackPoints);
        }
        updateDistance(recorder, delta);
    }

    // endregion

    /**
     * Brings a reopened screen back to a run that is still being recorded.
     */
    private void restoreTrackingState() {
        if (mService == null || !mService.isTracking()) {
            return;
        }
        LocationRecorder recorder = mService.getLocationRecorder();
        // Mirrors onAGpsStart, but redraws the stored points instead of zeroing speed and signal.
        mView.setStarted(recorder.getStartTime(), recorder.getCurrentSportType(), BHUartBinder.getInstance().isConnected());
        updateDistance(recorder, 0);
        AgpsTrack track = recorder.getCurrentTrack();
        if (track != null && track.trackPoints != null) {
            mView.updateTrackOverlay(track.trackPoints);
        }
    }

    private void showStoredWeather() {
        // AGpsFragment.updateWeather takes the condition code first, then the temperature.
        if (WeatherDefaults.getWeatherTime(mContext) > 0) {
            mView.updateWeather(WeatherDefaults.getWeatherId(mContext), WeatherDefaults.getTemperature(mContext));
        }
    }

    private void updateDistance(LocationRecorder recorder, int delta) {
        // Metres to kilometres, e.g. 3200 gives 3.20, or 1.99 in miles (3.2 × 0.62137).
        double km = recorder.getCurrentDistance() / 1000;
        if (mIsImperial) {
            km *= KM_TO_MILE;
        }
        mView.updateTrackingDistance(StringUtils.format("%.2f", km),
                mContext.getText(mIsImperial ? R.string.unit_mile : R.string.unit_km), delta);
    }

    private String formatSpeed(double metresPerSecond) {
        // Multiplying by 3.6 gives km/h, e.g. 2.5 m/s gives 9.0, or 5.6 in mph.
        double speed = metresPerSecond * 3.6;
        if (mIsImperial) {
            speed *= KM_TO_MILE;
        }
        return StringUtils.format("%.1f", speed);
    }

    private CharSequence speedUnit() {
        return mContext.getText(mIsImperial ? R.string.unit_mile_h : R.string.unit_km_h);
    }

    /**
     * 3 strong (accuracy within 10 m), 2 within 30 m, 1 weaker, 0 no accuracy.
     */
    private static int signalForAccuracy(Location location) {
        if (!location.hasAccuracy()) {
            return 0;
        }
        float accuracy = location.getAccuracy();
        // The bounds are inclusive: exactly 10 gives 3, 30 gives 2 and 30.5 gives 1.
        if (accuracy <= 10) {
            return 3;
        } else if (accuracy <= 30) {
            return 2;
        }
        return 1;
    }
}
