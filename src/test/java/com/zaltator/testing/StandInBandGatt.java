/*
 * Stand-in for the Bluetooth LE link to the fitness band, under Robolectric: it hooks a
 * com.zaltator.stubs.band.StandInBand onto Robolectric's Bluetooth shadows (ShadowBluetoothAdapter,
 * ShadowBluetoothDevice, ShadowBluetoothGatt, ShadowBluetoothLeScanner). The band's device has the
 * band's name and address; when the app connects it, the GATT client sees the UART service of
 * BleManager, the app's writes reach the band and the band's frames arrive as notifications
 * through the app's own BluetoothGattCallback. Test / start-command code only.
 */
package com.zaltator.testing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BleManager;
import com.zaltator.stubs.band.StandInBand;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class StandInBandGatt implements StandInBand.Link {

    /** Delay of the band's "connected" callback after the app's connectGatt. */
    private static final long CONNECT_DELAY_MS = 50;

    private final StandInBand band;
    private final BluetoothDevice device;

    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile BluetoothGattCharacteristic txCharacteristic;
    private volatile boolean linkUp;
    private volatile int connectCount;

    private StandInBandGatt(StandInBand band) {
        this.band = band;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(band.getAddress());
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(band.getName());
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /**
     * Switches Bluetooth on and puts the band within reach: the app's connectGatt to the band's
     * address reaches it. Call inside a Robolectric test, before the app connects.
     */
    public static StandInBandGatt attach(StandInBand band) {
        StandInBandGatt link = new StandInBandGatt(band);
        band.setLink(link);
        return link;
    }

    public StandInBand getBand() {
        return band;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** True from the band's "connected" callback until the link goes down. */
    public boolean isLinkUp() {
        return linkUp;
    }

    /** How many times the app opened a GATT connection to the band. */
    public int getConnectCount() {
        return connectCount;
    }

    /**
     * Stores the band as the paired one (what SearchFragment's connect leaves behind), so the app's
     * start reconnects to it (BHUartBinder.checkUartConnection). Call after the application is
     * created and before MainActivity starts.
     */
    public void rememberAsPaired(Context context) {
        BHDataManager.getInstance().deviceInfoExtension.onDeviceConnected(context,
                band.getName(), band.getAddress());
    }

    /**
     * Makes the band show up in the app's BLE scans (SearchFragment, BluetoothScanner): an
     * advertisement with its name, delivered at once to running scans (and, by Robolectric, to
     * scans started later without filters). Call it after the scan has started.
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()),
                -55, SystemClock.elapsedRealtimeNanos());
        // Kept for scans started later; running scans get it now.
        shadowScanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(shadowScanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private byte[] advertisement() {
        byte[] name = band.getName().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);    // flags
        out.write(0x06);
        out.write(name.length + 1);
        out.write(0x09);    // complete local name
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /**
     * The band goes out of reach: the app sees the link drop (status 8, connection timeout).
     */
    public void dropLink() {
        final BluetoothGatt current = gatt;
        final BluetoothGattCallback callback = appCallback;
        linkUp = false;
        if (current == null || callback == null) return;
        band.runLater(0, () -> callback.onConnectionStateChange(current, 8, BluetoothProfile.STATE_DISCONNECTED));
    }

    // ********************************* GATT side ***********************************************

    private void onNewGattConnection(BluetoothGatt newGatt) {
        connectCount++;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);

        BluetoothGattService service = new BluetoothGattService(BleManager.UART_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(
                BleManager.UART_WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(
                BleManager.UART_NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CHARACTERISTIC_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(tx);

        final BluetoothGattCallback callback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Forwarder(callback));

        gatt = newGatt;
        appCallback = callback;
        txCharacteristic = tx;
        linkUp = false;

        // A real stack reports the connection later, on another thread.
        band.runLater(CONNECT_DELAY_MS, () -> {
            if (gatt != newGatt) return;
            linkUp = true;
            // Through the shadow, so that it knows the link is up and reports the app's own
            // gatt.disconnect() (unpair, user disconnect) back through the callback.
            shadowGatt.notifyConnection(band.getAddress());
        });
    }

    /**
     * Called on the band's thread for each frame the band sends.
     */
    @Override
    public void sendFrame(byte[] frame) {
        BluetoothGatt current = gatt;
        BluetoothGattCallback callback = appCallback;
        BluetoothGattCharacteristic tx = txCharacteristic;
        if (!linkUp || current == null || callback == null || tx == null) return;
        synchronized (this) {
            tx.setValue(frame);
            callback.onCharacteristicChanged(current, tx, frame.clone());
        }
    }

    /**
     * Sits between the shadow GATT client and the app's callback: every callback goes on to the
     * app; a confirmed characteristic write first hands the written frame to the band.
     */
    private class Forwarder extends BluetoothGattCallback {
        private final BluetoothGattCallback target;

        Forwarder(BluetoothGattCallback target) {
            this.target = target;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) linkUp = false;
            else if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) linkUp = true;
            target.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            target.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            target.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            target.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS
                    && BleManager.UART_WRITE_CHARACTERISTIC_UUID.equals(c.getUuid())) {
                band.onFrameWritten(c.getValue());
            }
            target.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            target.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            target.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            target.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            target.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            target.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            target.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            target.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            target.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            target.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            target.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            target.onServiceChanged(g);
        }
    }
}
