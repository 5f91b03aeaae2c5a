package com.zaltator.protocol.extension;

import android.os.SystemClock;

/**
 * A band request (start, stop or cancel a GPS run) that waits for the user's answer. It stays valid
 * until it is handled or VALID_DURATION has passed since the band asked.
 */
public class BHWaitingAction {

    public static final int ACTION_START_GPS = 1;
    public static final int ACTION_STOP_GPS = 2;
    public static final int ACTION_CANCEL_GPS = 3;

    /**
     * How long the band waits for the answer, in milliseconds.
     */
    public static final long VALID_DURATION = 60 * 1000;

    private final int mActionId;
    private final long mCreatedTime;
    private boolean mHandled = false;

    /**
     * @param actionId ACTION_START_GPS, ACTION_STOP_GPS or ACTION_CANCEL_GPS
     */
    public BHWaitingAction(int actionId) {
        mActionId = actionId;
        mCreatedTime = SystemClock.elapsedRealtime();
    }

    public int getActionId() {
        return mActionId;
    }

    public boolean isHandled() {
        return mHandled;
    }

    public void setHandled(boolean handled) {
        mHandled = handled;
    }

    /**
     * Not yet handled and asked less than VALID_DURATION ago.
     */
    public boolean isValid() {
        return !mHandled && SystemClock.elapsedRealtime() - mCreatedTime < VALID_DURATION;
    }
}
