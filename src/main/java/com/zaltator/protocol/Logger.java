package com.zaltator.protocol;

import android.util.Log;

import java.util.Locale;

/**
 * Log output of the protocol layer under one tag. Messages with arguments are formatted with
 * String.format; a message without arguments is logged as it is, so a '%' in it is harmless.
 */
public class Logger {

    private static final String TAG = "BHProtocol";

    private Logger() {
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    /**
     * Logs a title followed by the object's string form, e.g. a packet as hex.
     */
    public static void logObject(String title, Object object) {
        Log.d(TAG, title + object);
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        return String.format(Locale.ENGLISH, msg, args);
    }
}
