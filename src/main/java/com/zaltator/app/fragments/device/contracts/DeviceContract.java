package com.zaltator.app.fragments.device.contracts;

import com.zaltator.protocol.extension.BHDeviceInfoExtension;

/**
 * View and presenter of the screens that show the connected band's details.
 */
public class DeviceContract {

    public interface View {
        void updateDeviceInfo(BHDeviceInfoExtension deviceInfo);
    }

    public interface Presenter {
        void onStart();

        void onStop();

        void readDeviceInfo();
    }
}
