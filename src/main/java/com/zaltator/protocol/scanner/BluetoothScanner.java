package com.zaltator.protocol.scanner;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * A timed BLE scan over the scanner-compat library. Reports state 0 when scanning starts, every
 * result (only those whose advertised or cached name equals the name filter, when one is given)
 * and state 1 when the scan stops: by stopScan, at the end of its time, on failure, or at once when
 * Bluetooth is off. Reports arrive on the main thread.
 */
public class BluetoothScanner {

    public static final int STATE_SCANNING = 0;
    public static final int STATE_STOPPED = 1;

    /**
     * Length of a scan started with startScan().
     */
    public static final long DEFAULT_SCAN_DURATION = 10000L;

    private final String mNameFilter;
    private final IBluetoothScannerDelegate mDelegate;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mScanning = false;

    public static BluetoothScanner create(IBluetoothScannerDelegate delegate) {
        return new BluetoothScanner(null, delegate);
    }

    public static BluetoothScanner create(String nameFilter, IBluetoothScannerDelegate delegate) {
        return new BluetoothScanner(nameFilter, delegate);
    }

    private BluetoothScanner(String nameFilter, IBluetoothScannerDelegate delegate) {
        mNameFilter = nameFilter;
        mDelegate = delegate;
    }

    public void startScan() {
        startScan(DEFAULT_SCAN_DURATION);
    }

    /**
     * Scans for duration milliseconds. Called while scanning, the running scan goes on for
     * duration from now.
     */
    public void startScan(long duration) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Logger.w("BluetoothScanner: Bluetooth is off, nothing to scan.");
            notifyState(STATE_STOPPED);
            return;
        }
        mHandler.removeCallbacks(mStopRunnable);
        if (!mScanning) {
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            List<ScanFilter> filters = new ArrayList<>();
            BluetoothLeScannerCompat.getScanner().startScan(filters, settings, mScanCallback);
            mScanning = true;
        }
        notifyState(STATE_SCANNING);
        mHandler.postDelayed(mStopRunnable, duration);
    }

    public void stopScan() {
        mHandler.removeCallbacks(mStopRunnable);
        if (!mScanning) {
            return;
        }
        mScanning = false;
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
        } catch (IllegalStateException e) {
            // Bluetooth went off meanwhile; the scan is gone with it.
            Logger.w("BluetoothScanner: %s", e.getMessage());
        }
        notifyState(STATE_STOPPED);
    }

    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private void notifyState(int state) {
        if (mDelegate != null) {
            mDelegate.onScanStateChanged(this, state);
        }
    }

    private boolean passesNameFilter(ScanResult result) {
        if (TextUtils.isEmpty(mNameFilter)) {
            return true;
        }
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = result.getDevice().getName();
        }
        return mNameFilter.equals(name);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!mScanning || !passesNameFilter(result)) {
                return;
            }
            if (mDelegate != null) {
                mDelegate.onScanResult(BluetoothScanner.this, result);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.e("BluetoothScanner: scan failed, error %d", errorCode);
            mHandler.removeCallbacks(mStopRunnable);
            mScanning = false;
            notifyState(STATE_STOPPED);
        }
    };
}
