package com.zaltator.app.managers;

import android.content.Context;

import com.zaltator.app.fragments.alarms.managers.ErrorUtility;

/**
 * A helper tied to a screen's lifecycle: the screen calls onStart and onStop in pairs.
 */
public abstract class BaseManager {

    public void onStart() {
    }

    public void onStop() {
    }

    /** Tells the user why a band request was not accepted (nothing for 0). */
    protected void alertRequestResult(Context context, int result) {
        ErrorUtility.alertRequestResult(context, result);
    }
}
