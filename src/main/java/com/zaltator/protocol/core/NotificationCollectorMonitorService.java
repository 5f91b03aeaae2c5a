package com.zaltator.protocol.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

import com.zaltator.protocol.Logger;

import java.util.List;

import app.ralnovan.ancs.AncsService;

/**
 * Started by BHUartService. Makes sure the notification listener AncsService is running: when the
 * system has not bound it (for example after the app was killed), the listener is asked to be
 * rebound, so notifications keep reaching the band.
 */
public class NotificationCollectorMonitorService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ensureCollectorRunning();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureCollectorRunning();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void ensureCollectorRunning() {
        ComponentName collector = new ComponentName(this, AncsService.class);
        if (isServiceRunning(collector)) {
            return;
        }
        Logger.d("The notification listener is not running, rebinding it.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(collector);
        } else {
            // Switching the component off and on makes the system bind the listener again.
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(collector,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(collector,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private boolean isServiceRunning(ComponentName component) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (component.equals(info.service) && info.pid == android.os.Process.myPid()) {
                return true;
            }
        }
        return false;
    }
}
