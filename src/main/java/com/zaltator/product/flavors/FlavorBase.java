/*
 * Implements both name lookups as a first-match prefix scan over the subclass's defaultFilters(),
 * returning the matched entry's device type or DFU prefix, or null for an empty name or no match.
 */
package com.zaltator.product.flavors;

import android.text.TextUtils;

import com.zaltator.protocol.scanner.BHFilterItem;

abstract class FlavorBase implements FlavorDelegate {

    @Override
    public String getDeviceType(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) return null;
        for (BHFilterItem filter : defaultFilters())
            if (deviceName.startsWith(filter.matching))
                return filter.deviceType;

        return null;
    }

    @Override
    public String findDfuPrefix(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) return null;
        for (BHFilterItem filter : defaultFilters())
            if (deviceName.startsWith(filter.matching))
                return filter.dfuMatching;
        return null;
    }
}
