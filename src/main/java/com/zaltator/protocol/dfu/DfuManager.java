/*
 * Drives a firmware update over Bluetooth in two phases: asking the connected device to reset into
 * DFU mode, then finding it again by scanning and handing a firmware zip to the Nordic DFU
 * service. attemptOpenDfuMode sends openDFU through BHUartBinder, and commandCallback reports the
 * reset result. On success the manager observes the connection state until the link drops. A
 * disconnect starts searchDfuTarget, whose scanner delegate picks the first advertised name that
 * matches and stores that device in selectedDevice. onUpload then needs that device and a file
 * path, and state changes reach the delegate as the IntDef codes declared below.
 */
package com.zaltator.protocol.dfu;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHCommands;
import com.zaltator.protocol.core.BHMessage;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DfuManager implements JKVObserver {

    private static final String TAG = "DfuManager";

    /**
     * Receives open-DFU and scanner state codes; when it is null, notifyOpenDfuState and
     * notifyScannerState drop every code silently.
     */
    private IDfuManagerDelegate dfuManagerDelegate;

    /**
     * Codes sent through onOpenDfuStateChanged. In the shown flow Openning comes first, then
     * Success or Failed from the reset reply, then Success again and SuccessDisconnected once the
     * link drops; Disconnecting is not sent by this class.
     */
    public static final int DfuManagerOpenDfuStateOpenning = 0;
    public static final int DfuManagerOpenDfuStateSuccess = 1;
    public static final int DfuManagerOpenDfuStateSuccessDisconnecting = 2;
    public static final int DfuManagerOpenDfuStateSuccessDisconnected = 3;
    public static final int DfuManagerOpenDfuStateFailed = 4;
    public static final int DfuManagerOpenDfuStateFailed_NotConnected = 5;
    public static final int DfuManagerOpenDfuStateFailed_Syncing = 6;

    @IntDef({DfuManagerOpenDfuStateOpenning,
            DfuManagerOpenDfuStateSuccess,
            DfuManagerOpenDfuStateSuccessDisconnecting,
            DfuManagerOpenDfuStateSuccessDisconnected,
            DfuManagerOpenDfuStateFailed,
            DfuManagerOpenDfuStateFailed_NotConnected,
            DfuManagerOpenDfuStateFailed_Syncing})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DfuManagerOpenDfuState {
    }

    /**
     * Codes sent through onScannerStateChanged: Scanning when the scanner starts, Discovered when
     * a target is chosen, and NotFound when scanning stops with no device chosen; Stoped is not
     * sent by this class.
     */
    public static final int DfuManagerScannerStateScanning = 0;
    public static final int DfuManagerScannerStateStoped = 1;
    public static final int DfuManagerScannerStateDiscovered = 2;
    public static final int DfuManagerScannerStateNotFound = 3;

    @IntDef({DfuManagerScannerStateScanning,
            DfuManagerScannerStateStoped,
            DfuManagerScannerStateDiscovered,
            DfuManagerScannerStateNotFound})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DfuManagerScannerState {
    }


    /**
     * Advertised name to match while scanning; create cuts it to at most 11 characters.
     */
    private String mDfuTargetName;
    /**
     * Second accepted advertised name, stored exactly as passed to create.
     */
    private String mNewDfuTargetName;
    private BluetoothScanner scanner;
    /**
     * Device the upload goes to, set by a matching scan result or by setDfuTarg. It is never
     * cleared here, so once it is set a later scan stop does not report NotFound.
     */
    private BluetoothDevice selectedDevice;
    /**
     * Holds the name passed to create before it is truncated.
     */
    private String subDfuName;


    private final Object mLock = new Object();

    private void waitFor(final int waitTime) {

        synchronized (mLock)

        {
            try

            { mLock.wait(waitTime); }

            catch (InterruptedException e)

            { e.printStackTrace(); }

        }

    }

    // 注册连接状态监听
    private void registerObserveConnectionState() {
        // Subscribes to connection-state changes so that observeValue sees the disconnect that
        // follows the device's reset into DFU mode.
        BHUartBinder.getInstance().observeConnectionState(this);
    }

    // 解除连接状态监听
    private void resignObserveConnectionState() {
        Logger.d("To upgrade device has disconnected.");
        // The observer is removed first, so later connection changes no longer reach observeValue
        // and only this one disconnect is handled.
        BHUartBinder.getInstance().removeObserver(this);
        notifyOpenDfuState(DfuManagerOpenDfuStateSuccess);
        searchDfuTarget();
    }

    // 观察者的实现
    @Override
    public void receivedNotification(String identify, Object data) {

    }

    @Override
    public void observeValue(Object value, String keyPath, String kind) {

        // Only "did change" notifications are handled; any other kind for the same key path is
        // ignored.
        if (!kind.equals("com.davergame.util.jkvo.kvo.did.change")) {
            return;
        }

        switch (keyPath) {
        default:
            break;
        case "VARNAME_CONNECTIONSTATE": {
            // The value is cast and unboxed as an int, so the observed connection state must
            // arrive as an Integer.
            int state = (int) value;
            // 21：连接已断开
            if (state == UartBinderHelper.UART_PROFILE_DISCONNECTED) {
                // On disconnect the observer is removed and scanning for the DFU-mode device
                // begins; onDeviceDisconnected then reports SuccessDisconnected.
                resignObserveConnectionState();
                onDeviceDisconnected();
            }
            break;
        }
        }
    }

    /**
     * 静态构造函数
     */
    public static DfuManager create(String dfuName, IDfuManagerDelegate delegate, String weiDfuName) {

        // Builds the manager without starting anything. The caller follows with
        // attemptOpenDfuMode, or goes straight to searchDfuTarget or setDfuTarg to skip the reset
        // step.
        DfuManager manager = new DfuManager();
        manager.dfuManagerDelegate = delegate;
        manager.mDfuTargetName = dfuName;
        manager.subDfuName = dfuName;
        manager.mNewDfuTargetName = weiDfuName;

        // Names longer than 11 characters keep only their first 11. For example "ABCDEFGHIJKLMN"
        // (14 characters) becomes "ABCDEFGHIJK", and the scanner then needs an exact match on that
        // shorter name. A null dfuName throws here.
        if (manager.mDfuTargetName.length() > 11) {
            manager.mDfuTargetName = manager.mDfuTargetName.substring(0, 11);
        }

        return manager;

    }

    /**
     * 主动触发openDFU接口
     */
    public void attemptOpenDfuMode() {

        // Each failed check reports its own code and sends nothing to the device; the link is
        // checked for a connection before it is checked for data sync.
        if (!BHUartBinder.getInstance().isConnected()) {
            notifyOpenDfuState(DfuManagerOpenDfuStateFailed_NotConnected);
            return;
        }

        if (BHUartBinder.getInstance().isSyncingData()) {

            notifyOpenDfuState(DfuManagerOpenDfuStateFailed_Syncing);

        } else {

            notifyOpenDfuState(DfuManagerOpenDfuStateOpenning);

            // Auto-connect is turned off before openDFU is sent, and nothing in this class turns
            // it back on.
            BHUartBinder.getInstance().setAutoConnect(false);

            // 调用SDK的openDFU接口，进入dfu模式
            BHUartBinder.getInstance().openDFU(commandCallback);
        }
    }

    /**
     * 失败
     */
    private void onOpenDfuFailed() {
        // Reached when the reply to the reset command carries any result other than success.
        notifyOpenDfuState(DfuManagerOpenDfuStateFailed);
    }

    /**
     * 成功
     */
    private void onOpenDfuSuccess() {
        notifyOpenDfuState(DfuManagerOpenDfuStateSuccess);
        // Observation starts only after a successful reset reply, so a disconnect seen before that
        // reply does not trigger the scan.
        registerObserveConnectionState();
    }

    /**
     * 断开
     */
    private void onDeviceDisconnected() {
        notifyOpenDfuState(DfuManagerOpenDfuStateSuccessDisconnected);
        searchDfuTarget();
    }

    private void notifyOpenDfuState(@DfuManagerOpenDfuState int state) {
        if (dfuManagerDelegate != null) {
            dfuManagerDelegate.onOpenDfuStateChanged(state);
        }
    }

    /**
     * 开始搜索
     */
    public void searchDfuTarget() {

        // The scanner is created once and then reused, so repeated calls restart scanning with the
        // same delegate.
        if (null == scanner) {
            scanner = BluetoothScanner.create(scannerDelegate);
        }
        scanner.startScan();
    }

    /**
     * 搜到
     * {@code scannerDelegate}
     */
    private void onDfuTargetDiscovered(ScanResult result) {
        // The stored device feeds onUpload; the delegate has already stopped the scan before this
        // runs.
        selectedDevice = result.getDevice();
        notifyScannerState(DfuManagerScannerStateDiscovered);
    }

    /**
     * 搜到，拿到要升级的设备
     */
    public void setDfuTarg(BluetoothDevice device) {
        // Lets the caller supply the device directly and reports Discovered just as a scan match
        // does.
        this.selectedDevice = device;
        notifyScannerState(DfuManagerScannerStateDiscovered);
    }

    /**
     * 停止搜索
     * {@code scannerDelegate}
     */
    private void onScannerStoped() {
        // NotFound is sent only when no device has been chosen, and a device kept from an earlier
        // scan or from setDfuTarg counts as chosen.
        if (null == selectedDevice) {
            notifyScannerState(DfuManagerScannerStateNotFound);
        }
    }

    private void notifyScannerState(@DfuManagerScannerState int state) {
        if (dfuManagerDelegate != null) {
            dfuManagerDelegate.onScannerStateChanged(state);
        }
    }

    private boolean isDfuServiceRunning(Context cxt) {
        ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == manager) {
            return false;
        }
        // Looks through every running service for MDfuBaseService by class name; onUpload only
        // logs the result and goes on with the upload either way.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MDfuBaseService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void onUpload(Context cxt, String filePath) {

        // An empty or null path throws, while a missing device is only logged and the method
        // returns.
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("The FirmWare filePath is empty.");
        }

        if (!isDfuServiceRunning(cxt)) {
            Log.d(TAG, "The dfu service not running.");
        }

        if (selectedDevice == null) {
            Log.d(TAG, "The selectedDevice is null.");
            return;
        }

        // Address and name come from selectedDevice; bond keeping, forced DFU and packet receipt
        // notifications are all switched off on the Nordic initiator.
        final DfuServiceInitiator starter = new DfuServiceInitiator(selectedDevice.getAddress())
                .setDeviceName(selectedDevice.getName())
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false);
        // The file is sent as a DFU zip package, and the upload runs in MDfuBaseService, not on
        // the calling thread.
        starter.setZip(filePath);
        starter.start(cxt, MDfuBaseService.class);
    }

    /**
     * 扫描接口的回调
     */
    private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
        @Override
        public void onScanStateChanged(BluetoothScanner scanner, int state) {
            // 1：停止扫描，0：正在扫描
            if (state == BluetoothScanner.STATE_STOPPED) {
                // A stop report goes to onScannerStoped, which decides whether anything was found;
                // states other than stopped and scanning are ignored.
                onScannerStoped();
            } else if (state == BluetoothScanner.STATE_SCANNING) {
                notifyScannerState(DfuManagerScannerStateScanning);
            }
        }

        @Override
        public void onScanResult(BluetoothScanner scanner, ScanResult result) {

            String name;
            // The name advertised in the scan record is preferred; the device's own name is used
            // when the record is missing.
            if (result.getScanRecord() != null) {
                name = result.getScanRecord().getDeviceName();
            } else {
                name = result.getDevice().getName();
            }

            // A name matches when it equals the truncated target name or the second name, or when
            // it begins with "DFU". The first match stops the scan, so later results are not
            // considered.
            if (!TextUtils.isEmpty(name) && (name.equals(mDfuTargetName) || name.equals(mNewDfuTargetName) || name.startsWith("DFU"))) {
                DfuManager.this.scanner.stopScan();
                // 调用实现的onDfuTargetDiscovered
                onDfuTargetDiscovered(result);
            }
        }
    };

    /**
     * 升级接口的回调
     */
    private ICommandCallback commandCallback = new ICommandCallback() {

        @Override
        public void onCommandCallBack(BHMessage message) {
            // Only replies to the reset operation are handled; arg3 is narrowed to a byte before
            // it is compared with the success code.
            int commandID = message.what;
            byte result = (byte) message.arg3;

            if (commandID == BHCommands.OperationID_RESET) {
                if (result == BHCommands.CMD_RESULT_SUCCESS) {
                    Logger.d("onCommandCallBack: 开启dfu成功");
                    // 调用实现的onOpenDfuSuccess
                    DfuManager.this.onOpenDfuSuccess();
                } else {
                    Logger.d("onCommandCallBack: 开启dfu失败");
                    // 调用实现的onOpenDfuFailed
                    DfuManager.this.onOpenDfuFailed();
                }
            }

        }
    };

}
