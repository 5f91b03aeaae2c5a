/*
 * Delivers GPS fixes on a background thread that runs its own Looper, so listener callbacks run
 * off the caller's thread. startUpdatingLocation starts that thread. stopUpdatingLocation
 * unregisters the listener, interrupts the thread and quits its Looper.
 */
package com.zaltator.app.features.agps.models;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationManager {

	private final LocationManager mLocationManager;
	private final Context mContext;
	
	private Thread mLocationThread;
	private Looper mLocationLooper;

	public MyLocationManager(Context context) {
		mContext = context;
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastKnownLocation() {
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void startUpdatingLocation(final LocationListener locationListener) {
		mLocationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The lock shared with stopUpdatingLocation and the interrupt check mean that a
				// stop issued before registration makes the thread return without requesting
				// updates.
				synchronized (MyLocationManager.this) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					mLocationLooper = Looper.myLooper();
					// GPS updates at most once per 1000 ms, and only after a move of at least 1
					// metre.
					mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 
						1000, 
						1, 
						locationListener,
						Looper.myLooper()
					);
				}
				Looper.loop();
			}
		});
		mLocationThread.start();
	}
	
	public void stopUpdatingLocation(LocationListener listener) {
		synchronized (this) {
			mLocationManager.removeUpdates(listener);
			
			Thread tmpThread = mLocationThread;
			mLocationThread = null;
			if (tmpThread != null) {
				tmpThread.interrupt();
			}
			if (mLocationLooper != null) {
				mLocationLooper.quit();
				mLocationLooper = null;
			}
		}
	}

}
