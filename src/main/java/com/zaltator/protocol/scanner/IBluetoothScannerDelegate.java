package com.zaltator.protocol.scanner;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Reports of a BluetoothScanner, on the main thread.
 */
public interface IBluetoothScannerDelegate {

    /**
     * @param state BluetoothScanner.STATE_SCANNING (0) or BluetoothScanner.STATE_STOPPED (1)
     */
    void onScanStateChanged(BluetoothScanner scanner, int state);

    void onScanResult(BluetoothScanner scanner, ScanResult result);
}
