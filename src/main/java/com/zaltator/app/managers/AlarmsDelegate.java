/*
 * Bridges a fragment and the band's alarms. Between onStart and onStop it observes the data
 * manager's alarms key and forwards each did-change value to the callback on the UI thread.
 * requestUpdate first shows the stored alarms, then, when connected, asks the band to read them.
 * Both the read and the save pass their result code to alertRequestResult with the fragment's
 * context.
 */
package com.zaltator.app.managers;

import androidx.fragment.app.Fragment;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.jkvo.JKVObserver;

/**
 * Keeps an alarms screen up to date with the band's alarms and saves its edits.
 */
public class AlarmsDelegate extends BaseManager implements JKVObserver {

    private static final String KEY_ALARMS_INFO = "AlarmsInfo";

    private final Fragment mFragment;
    private final AlarmsCallback mCallback;

    public AlarmsDelegate(Fragment fragment, AlarmsCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    @Override
    public void onStart() {
        // Registering here lets changes to the key reach observeValue; onStop removes the same
        // key, so the two calls must stay paired.
        BHDataManager.getInstance().addObserverForKey(this, KEY_ALARMS_INFO);
    }

    @Override
    public void onStop() {
        BHDataManager.getInstance().removeObserver(this, KEY_ALARMS_INFO);
    }

    /** Shows the stored alarms, then reads them again from the band when it is connected. */
    public void requestUpdate() {
        notifyAlarmsUpdated(BHDataManager.getInstance().alarmsInfo);
        if (BHUartBinder.getInstance().isConnected()) {
            int result = BHDataManager.getInstance().readAlarmsData();
            alertRequestResult(mFragment.getContext(), result);
        }
    }

    public void saveAlarmsData(BHAlarmsInfo alarmsInfo) {
        int result = BHDataManager.getInstance().saveAlarmsData(alarmsInfo);
        alertRequestResult(mFragment.getContext(), result);
    }

    @Override
    public void observeValue(Object value, String keyPath, String kind) {
        // Forwards only did-change notifications for the alarms key; every other kind or key is
        // ignored.
        if ("com.davergame.util.jkvo.kvo.did.change".equals(kind) && KEY_ALARMS_INFO.equals(keyPath)) {
            notifyAlarmsUpdated((BHAlarmsInfo) value);
        }
    }

    @Override
    public void receivedNotification(String name, Object value) {
    }

    private void notifyAlarmsUpdated(final BHAlarmsInfo alarmsInfo) {
        // Skips when there is no callback or the fragment has no activity, since the callback must
        // run on that activity's UI thread.
        if (mCallback == null || mFragment.getActivity() == null) return;
        mFragment.getActivity().runOnUiThread(() -> mCallback.onAlarmsUpdated(alarmsInfo));
    }

    public interface AlarmsCallback {
        void onAlarmsUpdated(BHAlarmsInfo alarmsInfo);
    }
}
