package com.zaltator.protocol.features.update;

import java.util.List;

/**
 * The firmware list fetched from ProductConfig.HTTP_URL_FIRMWARE_UPGRADE (read with Gson):
 * {"firmwares":[{"model":"Z12C5","version":24,"fileName":"Z12C5_v24.zip",
 * "url":"http://.../Z12C5_v24.zip","content":"What is new","date":"2020-05-01"}, ...]}
 * model is the band's model string (BHDeviceInfo.dev_model), version its firmware version number.
 */
public class FmUpdateData {

    public List<FmUpdateItem> firmwares;

    public static class FmUpdateItem {
        public String model;
        public int version;
        public String fileName;
        public String url;
        public String content;
        public String date;
    }

    /**
     * The listed firmware for model with a version above version, the highest one when several
     * are; null when there is none.
     */
    public FmUpdateItem findUpgrade(String model, int version) {
        FmUpdateItem found = null;
        if (firmwares == null || model == null) {
            return null;
        }
        for (FmUpdateItem item : firmwares) {
            if (item != null && model.equals(item.model) && item.version > version
                    && (found == null || item.version > found.version)) {
                found = item;
            }
        }
        return found;
    }
}
