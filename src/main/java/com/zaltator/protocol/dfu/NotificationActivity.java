package com.zaltator.protocol.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the DFU notification. It starts mainActivityClass only when it is the task root, and
 * when that is null it just closes.
 */
public class NotificationActivity extends Activity {

    private static Class<? extends Activity> mainActivityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            // If this is the root activity of the task, just create main activity intent and start it
            if (mainActivityClass != null) {
                final Intent intent = new Intent(this, mainActivityClass);
                // NEW_TASK is needed because this activity finishes immediately and leaves no task
                // of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        finish();
    }

    public static void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        NotificationActivity.mainActivityClass = mainActivityClass;
    }
}
