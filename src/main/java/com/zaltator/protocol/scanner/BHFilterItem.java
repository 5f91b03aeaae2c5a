package com.zaltator.protocol.scanner;

/**
 * One entry of the scan filter list: a band whose advertised name starts with matching is one of
 * the app's bands, dfuMatching is the name it advertises in DFU mode, deviceType its resource key.
 */
public class BHFilterItem {
    public String matching;
    public String dfuMatching;
    public String deviceType;

    public BHFilterItem(String matching, String dfuMatching, String deviceType) {
        this.matching = matching;
        this.dfuMatching = dfuMatching;
        this.deviceType = deviceType;
    }
}
