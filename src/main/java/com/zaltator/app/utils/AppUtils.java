package com.zaltator.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zaltator.app.MainPresenter;

import java.lang.ref.WeakReference;

/**
 * App-wide flags and small helpers.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /** Home page switch: true runs the circle-menu MainActivity2, false the tabbed MainActivity. */
    public static boolean isSwatch = false;
    /** Raised on a state save unless a share is in progress. */
    public static boolean isFirst = false;
    /** Set while a share started from the app is in progress. */
    public static boolean isShare = false;
    /** Set once the user has picked a band on the search screen. */
    public static boolean isSearch = false;
    /** Process start, and the last time a host activity's presenter was created. */
    public static long startTime = 0;
    public static long endTime = 0;
    /** The presenter of the running host activity. */
    public static MainPresenter mMainPresenter;

    /**
     * Whether the band reports capability index in its 8-character capability string
     * (dev_version_high): the character at index is '1'. A null or short string supports nothing.
     */
    public static boolean isFunction(String capabilities, int index) {
        if (capabilities == null || index < 0 || index >= capabilities.length()) {
            return false;
        }
        return capabilities.charAt(index) == '1';
    }

    public static boolean isWeakPreferenceValid(WeakReference<?> reference) {
        return reference != null && reference.get() != null;
    }

    public static void printHexString(byte b) {
        Log.d(TAG, String.format("0x%02X", b & 0xFF));
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(info.loadLabel(pm));
    }
}
