package com.zaltator.protocol.scanner;

import java.util.List;

/**
 * The scan filter list fetched from ProductConfig.HTTP_URL_FILTER (read with Gson):
 * {"filters":[{"matching":"Z6","dfuMatching":"DFU_Z6","deviceType":"bh_z6"}, ...]}
 */
public class BHFilterModel {
    public List<BHFilterItem> filters;
}
