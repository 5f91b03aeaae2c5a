package com.zaltator.protocol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands the band's GPS requests (start, stop or cancel a run) to a Callback. The data manager sends
 * them as in-process broadcasts with sendGpsRequest; the receiver is registered with
 * LocalBroadcastManager and getIntentFilter (BHDataManager.registerGpsReceiver), so callbacks run
 * on the main thread.
 */
public class BHGpsReceiver extends BroadcastReceiver {

    public static final String ACTION_GPS_REQUEST = "com.zaltator.protocol.receiver.ACTION_GPS_REQUEST";
    /**
     * 1 start, 2 stop, 3 cancel (as BHWaitingAction's ids).
     */
    public static final String EXTRA_ACTION_ID = "com.zaltator.protocol.receiver.EXTRA_ACTION_ID";
    public static final String EXTRA_SPORT_TYPE = "com.zaltator.protocol.receiver.EXTRA_SPORT_TYPE";

    public interface Callback {
        void onOpenGpsRequest(int sportType);

        void onStopGpsRequest();

        void onCancelGpsRequest();
    }

    private final Callback mCallback;

    public BHGpsReceiver(Callback callback) {
        mCallback = callback;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_GPS_REQUEST);
    }

    /**
     * Broadcasts a band request to the registered receivers.
     *
     * @param actionId 1 start, 2 stop, 3 cancel
     */
    public static void sendGpsRequest(Context context, int actionId, int sportType) {
        Intent intent = new Intent(ACTION_GPS_REQUEST);
        intent.putExtra(EXTRA_ACTION_ID, actionId);
        intent.putExtra(EXTRA_SPORT_TYPE, sportType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mCallback == null || !ACTION_GPS_REQUEST.equals(intent.getAction())) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_ACTION_ID, 0)) {
            case 1:
                mCallback.onOpenGpsRequest(intent.getIntExtra(EXTRA_SPORT_TYPE, 0x01));
                break;
            case 2:
                mCallback.onStopGpsRequest();
                break;
            case 3:
                mCallback.onCancelGpsRequest();
                break;
        }
    }
}
