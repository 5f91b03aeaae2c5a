/*
 * Runs the Nordic DFU upload as a service whose notification opens NotificationActivity. On
 * Android 8 and later it creates a notification channel with the id "dfu" before the base class
 * updates its foreground notification.
 */
package com.zaltator.protocol.dfu;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import no.nordicsemi.android.dfu.DfuBaseService;

public class MDfuBaseService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    protected void updateForegroundNotification(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // The channel is created with no importance, so notifications posted to it are not
                // shown.
                nm.createNotificationChannel(new NotificationChannel("dfu", "updataDfu", NotificationManager.IMPORTANCE_NONE));
            }
        }
        super.updateForegroundNotification(builder);
    }
}
