package com.zaltator.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system screen where the user allows the app to start by itself.
 */
public class Util {

    /** The app's page in the system settings (auto-start, battery and permissions are there). */
    public static void startToAutoStartSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Same screen; the name used by the start-up prompt and the support pages. */
    public static void startToAutoStartSettingNotCompatibility(Context context) {
        startToAutoStartSetting(context);
    }
}
