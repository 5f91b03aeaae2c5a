/*
 * Checks BHFilterManager against the built-in filter list from ProductConfig. It covers band and
 * DFU name matching by prefix, building the DFU target name, picking the device type by the
 * longest prefix, and parsing a fetched JSON list.
 */
package com.zaltator.app.managers;

import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.scanner.BHFilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/** The scan filter: which advertised names are the app's bands and their DFU modes. */
@RunWith(RobolectricTestRunner.class)
public class BHFilterManagerTest {

    @Test
    public void acceptsBandAndDfuNamesOfBuiltInFilters() {
        BHFilterManager manager = BHFilterManager.getInstance();
        BHFilterItem item = ProductConfig.getFilterItems()[0];
        assertTrue(manager.isDeviceMatched(item.matching + "_A1"));
        assertTrue(manager.isDfuDeviceMatched(item.dfuMatching + "_A1"));
        assertFalse(manager.isDeviceMatched("Other speaker"));
        assertFalse(manager.isDfuDeviceMatched(null));
        // The target name is the item's dfuMatching, then "_", then the address's last byte in
        // upper case: "…:b2" gives "_B2".
        assertEquals(item.dfuMatching + "_B2", manager.getDfuTargetName(item.matching, "AA:BB:CC:DD:EE:b2"));
    }

    @Test
    public void nameTakesTheLongestBuiltInPrefixItStartsWith() {
        // "Z9P" takes DFU_Z9P over any shorter prefix it also starts with. Likewise "Z20W" and
        // "Z20" get different device types.
        assertEquals("DFU_Z9P_B2", BHFilterManager.getInstance().getDfuTargetName("Z9P", "AA:BB:CC:DD:EE:B2"));
        assertEquals("abyx_fit_pro", ProductConfig.getDeviceType("Z20W"));
        assertEquals("abyx-smart3", ProductConfig.getDeviceType("Z20"));
    }

    @Test
    public void parsesTheFetchedFilterList() {
        List<BHFilterItem> items = BHFilterManager.parseFilters(
                "{\"filters\":[{\"matching\":\"Q9\",\"dfuMatching\":\"DFU_Q9\",\"deviceType\":\"q9\"},{\"matching\":\"\"}]}");
        assertEquals(1, items.size());
        assertEquals("DFU_Q9", items.get(0).dfuMatching);
        assertNull(BHFilterManager.parseFilters(""));
    }
}
