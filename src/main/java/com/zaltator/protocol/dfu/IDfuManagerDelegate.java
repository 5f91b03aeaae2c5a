package com.zaltator.protocol.dfu;

/**
 * Progress of DfuManager: switching the band into DFU mode, and the scan for the band in DFU mode.
 */
public interface IDfuManagerDelegate {

    /**
     * @param state one of DfuManager's DfuManagerOpenDfuState* values
     */
    void onOpenDfuStateChanged(int state);

    /**
     * @param state one of DfuManager's DfuManagerScannerState* values
     */
    void onScannerStateChanged(int state);
}
