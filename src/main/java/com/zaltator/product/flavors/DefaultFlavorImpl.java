/*
 * Supplies the single concrete flavor: a fixed app target, a fixed WeChat app ID string and an
 * ordered table of device-name prefixes, each paired with a DFU prefix and a device type. The
 * inherited FlavorBase lookups scan this table through defaultFilters().
 */
package com.zaltator.product.flavors;

import com.zaltator.protocol.scanner.BHFilterItem;

public class DefaultFlavorImpl extends FlavorBase {

    /**
     * Returned unchanged by ProductConfig.getAppTarget.
     */
    private static final String TARGET = "CT_FIT";
    private static final String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID";
    /**
     * Order matters: lookups take the first entry whose matching prefix starts the device name, so
     * an entry whose prefix extends a shorter one (Z9P, Z20W, Z21W) stands before it. ENIGMA and
     * H1103A differ only in their first field.
     */
    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = {
            new BHFilterItem("Z6", "DFU_Z6", "bh_z6"),
            new BHFilterItem("Z7", "DFU_Z7", "bh_z7"),
            new BHFilterItem("Z8", "DFU_Z8", "bh_z8"),
            new BHFilterItem("NK-PA3124-HR", "DFU_Z6", "bh_z6_nk"),
            new BHFilterItem("Z9P", "DFU_Z9P", "bh_z9p"),
            new BHFilterItem("Z9", "DFU_Z9", "bh_z9"),
            new BHFilterItem("Z11", "DFU_Z11", "bh_z11"),
            new BHFilterItem("Z12", "DFU_Z12", "bh_Z12_C5"),//Z12_c5
            new BHFilterItem("Z15", "DFU_Z15", "bh_z15"),
            new BHFilterItem("MY9521BK", "DFU_Z9", "bh_z9_ c4"),
            new BHFilterItem("VHA-17", "DFU_Z11", "bh_z11_c3"),
            new BHFilterItem("RT024", "DFU_Z11", "bh_z11_c4"),
            new BHFilterItem("CT-FIT-12", "DFU_Z12", "bh_z12_c9"),
            new BHFilterItem("CT-FIT-15", "DFU_Z15", "bh_z15_c3"),
            new BHFilterItem("ENIGMA", "DFU_Z12", "bh_z12C_c2"),
            new BHFilterItem("H1103A", "DFU_Z12", "bh_z12C_c2"),
            new BHFilterItem("R1", "DFU_Z12", "bh_z12_d1"),
            new BHFilterItem("AS1", "DFU_Z12", "bh_z12_d2"),
            new BHFilterItem("Z22", "DFU_Z22", "bh_z22"),
            new BHFilterItem("RS01", "DFU_Z12", "bh_Z12c_c4"),
            new BHFilterItem("R2", "DFU_Z20", "bh_z20_c2"),
            new BHFilterItem("M9005W", "DFU_Z20", "abyx-smart3"),
            new BHFilterItem("Z20W", "DFU_Z20", "abyx_fit_pro"),
            new BHFilterItem("Z20", "DFU_Z20", "abyx-smart3"),
            new BHFilterItem("Z21W", "DFU_Z21", "abyx-smart3"),
            new BHFilterItem("Z21", "DFU_Z21", "abyx_fit_pro"),
    };

    /**
     * Hands out the shared static array, not a copy, so FlavorBase's scans and every caller of
     * ProductConfig.getFilterItems see the same entries. Several entries share one DFU prefix,
     * such as NK-PA3124-HR with Z6, so findDfuPrefix can return the same value for different
     * names. An entry appended after a shorter prefix of it, such as "Z6X" after "Z6", would never
     * be reached; "Z200" already resolves to the Z20 entry.
     */
    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    @Override
    public String getAppTarget() {
        return TARGET;
    }

    @Override
    public String getAppIdForWeChat() {
        return APP_ID_WECHAT;
    }


}
