package com.zaltator.app;

import android.content.Context;

/**
 * App-side settings on top of the protocol's UserDefaults: the same "UserDefaults" preferences
 * file, so get / put / getExternalRootPath are inherited from it.
 */
public class UserDefaults extends com.zaltator.protocol.UserDefaults {

    private final static String PREF_GUIDE_FIRST = "PREF_GUIDE_FIRST",
            PREF_SETTING_POWER = "PREF_SETTING_POWER",
            PREF_FIRMWARE_UPGRADE = "PREF_FIRMWARE_UPGRADE";

    /** True until the home guide overlay has been dismissed once. */
    public static boolean isGuideFirst(Context context) {
        return get(PREF_GUIDE_FIRST, true, context);
    }

    public static void setGuideFirst(boolean guideFirst, Context context) {
        put(PREF_GUIDE_FIRST, guideFirst, context);
    }

    /** True until the auto-start and battery prompts have been shown once. */
    public static boolean isSettingPower(Context context) {
        return get(PREF_SETTING_POWER, true, context);
    }

    public static void setSettingPower(boolean settingPower, Context context) {
        put(PREF_SETTING_POWER, settingPower, context);
    }

    /** Set while a firmware upgrade is running, cleared when it completes. */
    public static void setFirmwareUpgrade(boolean upgrading, Context context) {
        put(PREF_FIRMWARE_UPGRADE, upgrading, context);
    }
}
