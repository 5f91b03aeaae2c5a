package com.zaltator.protocol.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaltator.product.ProductConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Tells by the band's model family whether it has the functions newer firmware announces in its
 * capability string (find band, camera remote), for bands whose firmware reports no capability
 * bits. The family is the DFU prefix the product's filter list gives for the band's name.
 */
public class DeviceFunctionSupport {

    /**
     * Families from Z12 on have find band and camera remote.
     */
    private static final List<String> FUNCTION_FAMILIES =
            Arrays.asList("DFU_Z12", "DFU_Z15", "DFU_Z20", "DFU_Z21", "DFU_Z22");

    public DeviceFunctionSupport(Context context) {
    }

    /**
     * Takes the band's name and answers whether its family has those functions. Null, empty and
     * unknown names give false.
     */
    public boolean setDeviceType(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        String family = ProductConfig.findDfuPrefix(deviceName);
        return family != null && FUNCTION_FAMILIES.contains(family);
    }
}
