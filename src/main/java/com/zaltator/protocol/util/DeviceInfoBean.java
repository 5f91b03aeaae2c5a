package com.zaltator.protocol.util;

import com.zaltator.protocol.extension.BHDeviceInfoExtension;

/**
 * The device info the Home screens last received, shared with the screens that read the
 * capability string and name from it (null until a Home screen sets it).
 */
public class DeviceInfoBean {

    public static BHDeviceInfoExtension deviceInfoExtension;

    private DeviceInfoBean() {
    }
}
