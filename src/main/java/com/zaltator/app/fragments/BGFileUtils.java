package com.zaltator.app.fragments;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltator.app.UserDefaults;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.s.data.S_DataManager;

import java.util.List;

import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;
import ce.com.cenewbluesdk.proxy.K6BleDataResult;

/**
 * Firmware check for the K6 (S-series) watches, run by HomeFragment when the watch reports its
 * device info: asks the firmware service (ProductConfig.HTTP_URL_FIRMWARE_UPGRADE) whether a newer
 * firmware than the watch's code id is listed, and keeps the answer in UserDefaults.
 * The service's list carries the watch firmwares as
 * {"S_firmware": [{"code_id": 108, "softwareVer": "K6_S1.0.8"}, ...]}.
 */
public class BGFileUtils {

    /** UserDefaults key: softwareVer of the newer firmware found, "" when the watch is up to date. */
    public static final String KEY_S_FIRMWARE_NEW_VERSION = "S_FIRMWARE_NEW_VERSION";

    public static final int CONNECT_STATE_CONNECTED = 1;

    /**
     * The watch's connection state as the K6 SDK last reported it (1 connected, 2 connecting,
     * 0 disconnected).
     */
    public static int SlBreathConectStatus;

    static {
        SlBreathConectStatus = S_DataManager.getInstance().connectOk() ? CONNECT_STATE_CONNECTED : 0;
        S_DataManager.getInstance().getAnalysiDevRcvDataManager().addBleDataResultListner("RCVD_BLUE_CONNECT_STATE_CHANGE",
                new K6BleDataResult<Integer>() {
                    @Override
                    public boolean bleDataResult(Integer state) {
                        SlBreathConectStatus = state;
                        return false;
                    }
                });
    }

    private static class SFirmware {
        int code_id;
        String softwareVer;
    }

    private static class SFirmwareList {
        List<SFirmware> S_firmware;
    }

    /**
     * Blocks on the network: call it off the UI thread. Returns true when the list holds a firmware
     * newer than the watch's; false when it does not, when the watch is not connected or when the
     * list cannot be read (then the stored answer is left as it was).
     */
    public static boolean queryServiceFirmwareNeedUpgrade(Context context, K6_DevInfoStruct devInfo, int connectStatus) {
        if (devInfo == null || connectStatus != CONNECT_STATE_CONNECTED) {
            return false;
        }
        String json = NetUrlConnection.readJsonWithHttpUrl(ProductConfig.HTTP_URL_FIRMWARE_UPGRADE);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        SFirmwareList list;
        try {
            list = new Gson().fromJson(json, SFirmwareList.class);
        } catch (RuntimeException e) {
            Logger.w("BGFileUtils: unreadable firmware list: %s", e.getMessage());
            return false;
        }
        SFirmware newest = null;
        if (list != null && list.S_firmware != null) {
            for (SFirmware firmware : list.S_firmware) {
                if (firmware != null && firmware.code_id > devInfo.getCode_id()
                        && (newest == null || firmware.code_id > newest.code_id)) {
                    newest = firmware;
                }
            }
        }
        String newVersion = newest == null ? "" : (newest.softwareVer == null ? String.valueOf(newest.code_id) : newest.softwareVer);
        UserDefaults.put(KEY_S_FIRMWARE_NEW_VERSION, newVersion, context);
        Logger.d("BGFileUtils: watch %s (%d), newer firmware: %s", devInfo.getSoftwareVer(), devInfo.getCode_id(), newVersion);
        return newest != null;
    }
}
