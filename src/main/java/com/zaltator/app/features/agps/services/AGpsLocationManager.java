/*
 * Wraps the system LocationManager for GPS-only use: one method reads the cached last GPS fix, and
 * a start/stop pair registers and removes a listener supplied by the caller. Starting checks
 * location permission first and quietly does nothing without it. Stopping must be given the same
 * listener instance that start registered.
 */
package com.zaltator.app.features.agps.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

public class AGpsLocationManager {

    /**
     * Kept only for the permission check in startUpdatingLocation.
     */
    private Context mContext;
    private final LocationManager mLocationManager;

    /****************************************************************************************
     *                                                                                      *
     *                                    Life Cycle                                        *
     *                                                                                      *
     ****************************************************************************************/

    @SuppressLint("MissingPermission")
    public AGpsLocationManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /****************************************************************************************
     *                                                                                      *
     *                                      Functions                                       *
     *                                                                                      *
     ****************************************************************************************/

    public Location getLastKnownLocation() {
        // Reads only the GPS provider's cache, without asking for a new fix, and returns null when
        // that provider has no cached fix.
        return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public void startUpdatingLocation(LocationListener locationListener) {
        // Either fine or coarse permission is enough to continue. With neither granted, the method
        // returns without registering, so the listener gets no calls and the caller gets no
        // signal.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // Delivers a fix at most once per 1000 ms and only after a move of at least 1 m. Callbacks
        // arrive on the Looper of the thread that calls this method.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener, Looper.myLooper());
    }

    public void stopUpdatingLocation(LocationListener locationListener) {
        // Removal matches by listener instance, so pass the same object given to
        // startUpdatingLocation.
        mLocationManager.removeUpdates(locationListener);
    }

}
