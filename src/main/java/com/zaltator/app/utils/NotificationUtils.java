package com.zaltator.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.ralnovan.ancs.AncsService;

/**
 * Notification-listener access of the app's AncsService, which forwards notifications to the
 * band.
 */
public class NotificationUtils {

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /** Whether AncsService is among the enabled notification listeners. */
    public static boolean checkNotificationAuthority(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        ComponentName ancs = new ComponentName(context.getPackageName(), AncsService.class.getName());
        for (String name : flat.split(":")) {
            ComponentName component = ComponentName.unflattenFromString(name);
            if (ancs.equals(component)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the system's listener-access screen; the result comes back to fragment with requestCode. */
    public static void requestAuthorityForMonitoringNotifications(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), requestCode);
    }
}
