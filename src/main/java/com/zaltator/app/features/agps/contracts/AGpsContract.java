/*
 * Declares the two sides of a GPS tracking screen. The presenter receives view visibility changes,
 * voice settings and start, stop, save and clear requests. The view receives start and finish
 * state, weather, formatted speed and distance, track points, signal strength, the user's
 * position, messages, a save prompt and the final result. No call order is fixed here.
 */
package com.zaltator.app.features.agps.contracts;

import android.location.Location;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;

import java.util.List;

public class AGpsContract {
    public interface AGpsView {
        void setStarted(long time, int sportType, boolean isVoiceEnable);

        void setFinish();

        void updateWeather(int temperature, int weatherCode);

        void updateTrackingSpeed(String speed, CharSequence speedUnit);

        /**
         * Distance and its unit arrive as ready text, and the calorie count travels with each
         * distance update.
         */
        void updateTrackingDistance(String distance, CharSequence distanceUnit, int calorie);

        void updateTrackOverlay(List<AgpsTrackPoint> trackPoints);

        void updateGpsSignal(int signalStrength);

        void showUserPosition(Location location);

        void showToast(CharSequence message);

        void showBottomMessage(CharSequence message);

        void showAlertToSaveTracking(CharSequence sportName);

        void showTrackingResult(AgpsResultData resultData);
    }

    public interface AGpsPresenter {
        void onViewAppeared();

        void onViewDisappeared();

        boolean isTracking();

        void setVoiceEnable(boolean isVoiceEnable);

        void startTracking(int sportType, boolean isSync);

        void stopTracking();

        void saveTrack();

        void clear();

        void onDestroy();
    }
}
