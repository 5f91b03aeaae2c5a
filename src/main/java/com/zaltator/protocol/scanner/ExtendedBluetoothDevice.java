package com.zaltator.protocol.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A device in the scan list: the device, its name (advertised name first) and its last signal
 * strength.
 */
@SuppressLint("MissingPermission")
public class ExtendedBluetoothDevice {

    /**
     * RSSI of a device that was not seen by a scan (a bonded one).
     */
    public static final int NO_RSSI = -1000;

    public final BluetoothDevice device;
    public String name;
    public int rssi;

    public ExtendedBluetoothDevice(BluetoothDevice device) {
        this.device = device;
        this.name = device.getName();
        this.rssi = NO_RSSI;
    }

    public ExtendedBluetoothDevice(ScanResult result) {
        this.device = result.getDevice();
        this.name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (this.name == null) {
            this.name = device.getName();
        }
        this.rssi = result.getRssi();
    }

    /**
     * Whether the result comes from this device (same address).
     */
    public boolean matches(ScanResult result) {
        return device.getAddress().equals(result.getDevice().getAddress());
    }
}
