/*
 * Keeps product-specific settings in one static entry point: fixed URLs for app update, scan
 * filters and firmware upgrade, plus device-name lookups, app target and WeChat app ID that it
 * forwards to a FlavorDelegate. The delegate is chosen once in the static initializer and is
 * always DefaultFlavorImpl, so every lookup resolves against that class's filter table. It also
 * checks whether a given package is installed.
 */
package com.zaltator.product;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltator.product.flavors.DefaultFlavorImpl;
import com.zaltator.product.flavors.FlavorDelegate;
import com.zaltator.protocol.scanner.BHFilterItem;

@SuppressWarnings({ "SameParameterValue", "WeakerAccess" })
public class ProductConfig {

    public static String FLAVOR;

    public static final String HTTP_URL_APP_UPDATE = "http://vendor.example/cust/ctfit/test/ctfit.json";
    public static final String HTTP_URL_FILTER = "http://vendor.example/uploads/firmware/bh_scan_filter.json";
    // Set once by the static block below; every forwarding getter dereferences it, and Java runs
    // that block before any of them on first use of the class.
    private static final FlavorDelegate sFlavorDelegate;
    public static String HTTP_URL_FIRMWARE_UPGRADE = "http://vendor.example/uploads/firmware/ctfit_firmware_upgrade.json";

    // isCtfit returns a constant true, so this also always returns true.
    public static boolean isGoogleFit(){
        return isCtfit();
    }

    public static boolean isCtfit(){
        return true;
    }

    // Returns the delegate's static array itself, so changing an element here would also change
    // later getDeviceType and findDfuPrefix results.
    public static BHFilterItem[] getFilterItems() {
        return sFlavorDelegate.defaultFilters();
    }

    // Null for a null or empty name or when no prefix matches; for example "Z9P-01" yields
    // "DFU_Z9P" because the Z9P entry precedes Z9.
    public static String findDfuPrefix(String deviceName) {
        return sFlavorDelegate.findDfuPrefix(deviceName);
    }

    public static String getAppTarget() {
        return sFlavorDelegate.getAppTarget();
    }

    public static String getDeviceType(String deviceName) {
        return sFlavorDelegate.getDeviceType(deviceName);
    }

    public static String getAppIdForWeChat() {
        return sFlavorDelegate.getAppIdForWeChat();
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // An empty or null name returns false without touching PackageManager.
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static {
        sFlavorDelegate = getFlavorDelegate();
    }

    private static FlavorDelegate getFlavorDelegate() {
        // Reassigns the firmware URL during class initialization, before the delegate is created.
        HTTP_URL_FIRMWARE_UPGRADE = "http://vendor.example/uploads/firmware/ctfit_firmware_upgrade.json";
        return new DefaultFlavorImpl();
    }
}
