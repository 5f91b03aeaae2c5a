package com.zaltator.protocol.core.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Every step of BleManager's link to the band: adapter switched on / off, connecting, connected,
 * services discovered, notifications enabled (the link can carry commands from then on), ready,
 * disconnecting, disconnected, link loss, data received, errors and an unsupported device.
 */
public interface BleManagerCallbacks {

    void onBluetoothEnabled();

    void onBluetoothDisabled(BluetoothDevice device);

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device);

    void onNotificationEnabled(BluetoothDevice device);

    void onDeviceReady(BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onLinklossOccur(BluetoothDevice device);

    void onDataReceived(BluetoothDevice device, BluetoothGattCharacteristic characteristic);

    void onError(BluetoothDevice device, String message, int errorCode);

    void onDeviceNotSupported(BluetoothDevice device);
}
