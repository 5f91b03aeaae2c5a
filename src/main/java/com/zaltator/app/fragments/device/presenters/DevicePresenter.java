package com.zaltator.app.fragments.device.presenters;

import android.os.Handler;
import android.os.Looper;

import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;

/**
 * Reports the band's device info (name, MAC, version, capabilities) to its view, on the main
 * thread: the stored info on readDeviceInfo (which also asks a connected band again), and while
 * started whenever BHDataManager changes "DeviceInfo".
 */
public class DevicePresenter implements DeviceContract.Presenter, JKVObserver {

    private static final String KEY_DEVICE_INFO = "DeviceInfo";

    private final DeviceContract.View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DevicePresenter(DeviceContract.View view) {
        mView = view;
    }

    @Override
    public void onStart() {
        BHDataManager.getInstance().addObserverForKey(this, KEY_DEVICE_INFO);
    }

    @Override
    public void onStop() {
        BHDataManager.getInstance().removeObserver(this, KEY_DEVICE_INFO);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void readDeviceInfo() {
        report(BHDataManager.getInstance().deviceInfoExtension);
        // The band's answer comes back as a "DeviceInfo" change while started.
        if (S_Tools.is_S_OR_Z && BHUartBinder.getInstance().isConnected()) {
            BHDataManager.getInstance().readDeviceInfo();
        }
    }

    @Override
    public void observeValue(Object value, String keyPath, String kind) {
        if ("com.davergame.util.jkvo.kvo.did.change".equals(kind) && KEY_DEVICE_INFO.equals(keyPath)) {
            if (value instanceof BHDeviceInfoExtension) {
                report((BHDeviceInfoExtension) value);
            } else {
                report(BHDataManager.getInstance().deviceInfoExtension);
            }
        }
    }

    @Override
    public void receivedNotification(String name, Object value) {
    }

    private void report(final BHDeviceInfoExtension deviceInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mView.updateDeviceInfo(deviceInfo);
        } else {
            mHandler.post(() -> mView.updateDeviceInfo(deviceInfo));
        }
    }
}
