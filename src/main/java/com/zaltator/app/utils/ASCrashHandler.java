/*
 * Records each uncaught exception to a timestamped file in app storage, then passes it to the
 * default handler that was installed before. init installs the single lazily created instance, and
 * only after init is there a context to write with; uncaughtException logs the error, saves it
 * through saveCrashLog, then delegates.
 */
package com.zaltator.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes the stack trace to files/crash/ and hands the exception on
 * to the handler that was installed before.
 */
public class ASCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ASCrashHandler";
    private static ASCrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ASCrashHandler() {
    }

    /**
     * Synchronized so two threads asking at the same moment cannot each create an instance.
     */
    public static synchronized ASCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ASCrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init twice would otherwise store this handler as its own predecessor, and
        // delegating would then call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
        saveCrashLog(throwable);
        // When no handler was installed before, nothing runs after the log is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashLog(Throwable throwable) {
        // Before init there is no context, so no file is written; the exception is still sent to
        // Log.
        if (mContext == null) return;
        File dir = new File(mContext.getFilesDir(), "crash");
        // Returns without a file when the folder is missing and cannot be made.
        if (!dir.exists() && !dir.mkdirs()) return;
        // Names resolve to the second, so two crashes in the same second write the same file and
        // the later one replaces the earlier, since FileWriter here does not append.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "could not write crash log", e);
        }
    }
}
