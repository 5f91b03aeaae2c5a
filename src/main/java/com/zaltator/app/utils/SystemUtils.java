/*
 * Reads the device's OS release, model and brand and the default locale's language code, each
 * returned as the platform gives it.
 */
package com.zaltator.app.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Phone details put into the feedback mail.
 */
public class SystemUtils {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
