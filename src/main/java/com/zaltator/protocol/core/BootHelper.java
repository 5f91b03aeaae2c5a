package com.zaltator.protocol.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the stored band must be found by a scan before it is reconnected (set after a
 * phone restart, when a direct connect to the stored address is unreliable). Kept in
 * SharedPreferences so it survives the process.
 */
public class BootHelper {

    private static final String SHP_NAME = "BootHelper";
    private static final String SHP_KEY_NEEDS_RESCANNING = "NeedsReScanning";

    private BootHelper() {
    }

    public static boolean isNeedsReScanning(Context context) {
        return getShp(context).getBoolean(SHP_KEY_NEEDS_RESCANNING, false);
    }

    public static void setNeedsReScanning(Context context, boolean needsReScanning) {
        getShp(context).edit().putBoolean(SHP_KEY_NEEDS_RESCANNING, needsReScanning).apply();
    }

    private static SharedPreferences getShp(Context context) {
        return context.getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE);
    }
}
