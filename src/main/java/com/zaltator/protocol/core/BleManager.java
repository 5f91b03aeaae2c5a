package com.zaltator.protocol.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;
import com.zaltator.protocol.util.StringUtils;

import java.util.List;
import java.util.UUID;

/**
 * GATT client of the band, driven by BleProfileService. The band offers a UART-style service: the
 * phone writes command packets (up to 20 bytes) to the write characteristic and the band answers
 * and pushes through notifications of the notify characteristic.
 * <p>
 * Steps: connect -> onDeviceConnecting; link up -> onDeviceConnected, service discovery ->
 * onServicesDiscovered (or onDeviceNotSupported when the UART service is missing); notifications
 * switched on -> onNotificationEnabled. From then on commands can be written; readiness itself is
 * decided by the service's handshake. Each notification goes to onDataReceived.
 * <p>
 * Connection states are those of BluetoothProfile: 0 disconnected, 1 connecting, 2 connected,
 * 3 disconnecting.
 */
@SuppressLint("MissingPermission")
public class BleManager {

    /**
     * The band's UART service and its two characteristics. The band stand-in offers the same.
     */
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The phone writes command packets here (write with response).
     */
    public static final UUID UART_WRITE_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The band notifies replies and pushes here.
     */
    public static final UUID UART_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Client Characteristic Configuration descriptor of the notify characteristic.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * How long one packet write may take before the command is given up.
     */
    private static final long WRITE_TIMEOUT = 5000;

    private final Context mContext;
    private BleManagerCallbacks mCallbacks;

    private volatile BluetoothGatt mBluetoothGatt;
    private volatile BluetoothDevice mBluetoothDevice;
    private volatile BluetoothGattCharacteristic mWriteCharacteristic;
    private volatile int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    private volatile boolean mAutoConnect = true;
    private volatile boolean mUserDisconnected = false;

    private final Object mWriteLock = new Object();
    private boolean mWritePending = false;
    private boolean mWriteSucceeded = false;

    private boolean mReceiverRegistered = false;

    public BleManager(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(mBluetoothStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(mBluetoothStateReceiver, filter);
        mReceiverRegistered = true;
    }

    public void setCallbacks(BleManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * With auto-connect on, a lost link (not one closed through disconnect) is reported as
     * onLinklossOccur and the link is re-established when the band comes back.
     */
    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    public boolean isConnecting() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTING;
    }

    public boolean isConnected() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTED;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Drops any previous link and connects to device.
     */
    public void connect(@NonNull BluetoothDevice device) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothDevice = device;
        mWriteCharacteristic = null;
        mUserDisconnected = false;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        Logger.d("BleManager connecting to %s", device.getAddress());
        if (mCallbacks != null) mCallbacks.onDeviceConnecting(device);

        BluetoothGatt gatt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            gatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        else
            gatt = device.connectGatt(mContext, false, mGattCallback);
        // The callback may already have run (and stored the gatt) inside connectGatt; a link that
        // was closed meanwhile is not brought back.
        if (mConnectionState != BluetoothProfile.STATE_DISCONNECTED)
            mBluetoothGatt = gatt;
    }

    /**
     * A connected link goes through disconnecting and reports onDeviceDisconnected when the band is
     * gone. A link still connecting is closed at once.
     */
    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothDevice device = mBluetoothDevice;
        mUserDisconnected = true;
        if (gatt == null) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
            return;
        }
        if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
            if (mCallbacks != null) mCallbacks.onDeviceDisconnecting(device);
            gatt.disconnect();
        } else if (mConnectionState == BluetoothProfile.STATE_CONNECTING) {
            // Closing the client cancels the pending connection; no callback follows.
            close();
            if (mCallbacks != null) mCallbacks.onDeviceDisconnected(device);
        }
    }

    /**
     * Releases the GATT client without reporting anything.
     */
    public void close() {
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        mWriteCharacteristic = null;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        if (gatt != null) {
            gatt.close();
        }
        releasePendingWrite(false);
    }

    public void onDestroy() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mBluetoothStateReceiver);
            mReceiverRegistered = false;
        }
        close();
        mCallbacks = null;
    }

    /**
     * Writes every packet of the command, one after the other, each waiting for the write to be
     * confirmed. Runs on the command queue's thread; it must not be called on the thread that
     * delivers the GATT callbacks. A failed write stops the rest of the packets; the command then
     * ends through its reply timeout.
     */
    public void onSendCommandHolder(BHCommandHolder holder) {
        if (holder == null || holder.packets == null) {
            return;
        }
        for (byte[] packet : holder.packets) {
            if (!writePacket(packet)) {
                Logger.e("BleManager: writing %s failed", StringUtils.bytesToHexString(packet));
                return;
            }
        }
    }

    private boolean writePacket(byte[] packet) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = mWriteCharacteristic;
        if (gatt == null || characteristic == null || !isConnected()) {
            return false;
        }
        synchronized (mWriteLock) {
            mWritePending = true;
            mWriteSucceeded = false;
            boolean started;
            int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = gatt.writeCharacteristic(characteristic, packet, writeType) == BluetoothStatusCodes.SUCCESS;
            } else {
                characteristic.setWriteType(writeType);
                characteristic.setValue(packet);
                started = gatt.writeCharacteristic(characteristic);
            }
            if (!started) {
                mWritePending = false;
                return false;
            }
            // The confirmation may already have arrived inside writeCharacteristic.
            long deadline = System.currentTimeMillis() + WRITE_TIMEOUT;
            while (mWritePending) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    mWritePending = false;
                    return false;
                }
                try {
                    mWriteLock.wait(left);
                } catch (InterruptedException e) {
                    mWritePending = false;
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return mWriteSucceeded;
        }
    }

    private void releasePendingWrite(boolean succeeded) {
        synchronized (mWriteLock) {
            if (mWritePending) {
                mWritePending = false;
                mWriteSucceeded = succeeded;
                mWriteLock.notifyAll();
            }
        }
    }

    /**
     * Switches on notifications of the notify characteristic: locally, then through its CCCD when
     * the band has one.
     */
    private void enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic notifyCharacteristic) {
        BluetoothDevice device = gatt.getDevice();
        if (!gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
            if (mCallbacks != null) mCallbacks.onError(device, "Enabling notifications failed", BluetoothGatt.GATT_FAILURE);
            return;
        }
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
        if (descriptor == null) {
            if (mCallbacks != null) mCallbacks.onNotificationEnabled(device);
            return;
        }
        boolean started;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS;
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            started = gatt.writeDescriptor(descriptor);
        }
        if (!started && mCallbacks != null) {
            mCallbacks.onError(device, "Writing the notification descriptor failed", BluetoothGatt.GATT_FAILURE);
        }
    }

    private void onLinkDown(BluetoothGatt gatt, int status) {
        BluetoothDevice device = gatt.getDevice();
        boolean wasConnected = mConnectionState == BluetoothProfile.STATE_CONNECTED;
        mWriteCharacteristic = null;
        releasePendingWrite(false);

        if (!mUserDisconnected && wasConnected && mAutoConnect) {
            // Link loss: keep the GATT client and let it reconnect when the band is back.
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
            if (mCallbacks != null) mCallbacks.onLinklossOccur(device);
            gatt.connect();
            return;
        }

        if (!mUserDisconnected && status != BluetoothGatt.GATT_SUCCESS && mCallbacks != null) {
            mCallbacks.onError(device, "Connection error", status);
        }
        if (mBluetoothGatt == null || mBluetoothGatt == gatt) {
            close();
        } else {
            gatt.close();
        }
        if (mCallbacks != null) mCallbacks.onDeviceDisconnected(device);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (mBluetoothGatt == null && mConnectionState == BluetoothProfile.STATE_CONNECTING) {
                // Called from inside connectGatt, before connect stored the client.
                mBluetoothGatt = gatt;
            } else if (mBluetoothGatt != gatt) {
                // A client left over from an earlier connect.
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            Logger.d("BleManager onConnectionStateChange status=%d newState=%d", status, newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                if (mCallbacks != null) mCallbacks.onDeviceConnected(device);
                if (!gatt.discoverServices() && mCallbacks != null) {
                    mCallbacks.onError(device, "Service discovery failed", BluetoothGatt.GATT_FAILURE);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                    || status != BluetoothGatt.GATT_SUCCESS) {
                onLinkDown(gatt, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (mCallbacks != null) mCallbacks.onError(device, "Service discovery failed", status);
                return;
            }
            BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
            BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(UART_WRITE_CHARACTERISTIC_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UART_NOTIFY_CHARACTERISTIC_UUID);
            if (write == null || notify == null) {
                Logger.e("BleManager: the device has no UART service");
                if (mCallbacks != null) mCallbacks.onDeviceNotSupported(device);
                return;
            }
            mWriteCharacteristic = write;
            if (mCallbacks != null) mCallbacks.onServicesDiscovered(device);
            enableNotifications(gatt, notify);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid())) {
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mCallbacks != null) mCallbacks.onNotificationEnabled(device);
            } else if (mCallbacks != null) {
                mCallbacks.onError(device, "Writing the notification descriptor failed", status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            releasePendingWrite(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mCallbacks != null) mCallbacks.onDataReceived(gatt.getDevice(), characteristic);
        }

        @Override
        public void onCharacteristicChanged(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value) {
            // From API 33 the value comes as an argument; the service reads it from the
            // characteristic.
            characteristic.setValue(value);
            if (mCallbacks != null) mCallbacks.onDataReceived(gatt.getDevice(), characteristic);
        }
    };

    /**
     * Follows the adapter: switched on -> onBluetoothEnabled (on the main thread); switching off ->
     * the link is closed and onBluetoothDisabled reports the band as gone.
     */
    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    if (mCallbacks != null) mCallbacks.onBluetoothEnabled();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    if (mConnectionState != BluetoothProfile.STATE_DISCONNECTED || mBluetoothGatt != null) {
                        BluetoothDevice device = mBluetoothDevice;
                        close();
                        if (mCallbacks != null) mCallbacks.onBluetoothDisabled(device);
                    }
                    break;
            }
        }
    };
}
