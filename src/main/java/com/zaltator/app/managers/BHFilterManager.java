package com.zaltator.app.managers;

import android.content.Context;
import android.text.TextUtils;

import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.scanner.BHFilterItem;
import com.zaltator.protocol.scanner.BHFilterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decides which advertised names are the app's bands (and their DFU modes). The filters are the
 * product's built-in list (ProductConfig.getFilterItems) plus the list fetched once per start from
 * ProductConfig.HTTP_URL_FILTER (BHFilterModel's JSON:
 * {"filters":[{"matching":"Z6","dfuMatching":"DFU_Z6","deviceType":"bh_z6"}, ...]}).
 */
public class BHFilterManager {

    private static BHFilterManager sInstance;

    private volatile List<BHFilterItem> mRemoteFilters = Collections.emptyList();

    private BHFilterManager() {
    }

    public static synchronized BHFilterManager getInstance() {
        if (sInstance == null) {
            sInstance = new BHFilterManager();
        }
        return sInstance;
    }

    /** Fetches the remote filter list in the background; the built-in list applies meanwhile. */
    public void init(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = NetUrlConnection.readJsonWithHttpUrl(ProductConfig.HTTP_URL_FILTER);
                List<BHFilterItem> filters = parseFilters(json);
                if (filters != null) {
                    mRemoteFilters = filters;
                    Logger.d("BHFilterManager: %d filters fetched", filters.size());
                }
            }
        }, "BHFilterManager").start();
    }

    static List<BHFilterItem> parseFilters(String json) {
        if (TextUtils.isEmpty(json)) return null;
        BHFilterModel model = NetUrlConnection.jsonToFilterModel(json);
        if (model == null || model.filters == null) return null;
        List<BHFilterItem> filters = new ArrayList<>();
        for (BHFilterItem item : model.filters) {
            if (item != null && !TextUtils.isEmpty(item.matching)) {
                filters.add(item);
            }
        }
        return filters;
    }

    private List<BHFilterItem> allFilters() {
        List<BHFilterItem> filters = new ArrayList<>();
        Collections.addAll(filters, ProductConfig.getFilterItems());
        filters.addAll(mRemoteFilters);
        return filters;
    }

    /** A band advertising in normal mode. */
    public boolean isDeviceMatched(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) return false;
        for (BHFilterItem filter : allFilters()) {
            if (!TextUtils.isEmpty(filter.matching) && deviceName.startsWith(filter.matching)) {
                return true;
            }
        }
        return false;
    }

    /** A band advertising in DFU (firmware upgrade) mode. */
    public boolean isDfuDeviceMatched(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) return false;
        for (BHFilterItem filter : allFilters()) {
            if (!TextUtils.isEmpty(filter.dfuMatching) && deviceName.startsWith(filter.dfuMatching)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name the band advertises once in DFU mode: its filter's DFU prefix, "_" and the last
     * byte of its MAC address, e.g. "DFU_Z12_B2" for Z12 at ..:B2.
     */
    public String getDfuTargetName(String deviceName, String macAddress) {
        String prefix = null;
        if (!TextUtils.isEmpty(deviceName)) {
            for (BHFilterItem filter : allFilters()) {
                if (!TextUtils.isEmpty(filter.matching) && deviceName.startsWith(filter.matching)) {
                    prefix = filter.dfuMatching;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(prefix)) prefix = "DFU";
        String mac = macAddress == null ? "" : macAddress.replace(":", "").toUpperCase();
        if (mac.length() >= 2) {
            return prefix + "_" + mac.substring(mac.length() - 2);
        }
        return prefix;
    }

    public void debugLog() {
        for (BHFilterItem filter : allFilters()) {
            Logger.d("BHFilterManager: %s / %s / %s", filter.matching, filter.dfuMatching, filter.deviceType);
        }
    }
}
