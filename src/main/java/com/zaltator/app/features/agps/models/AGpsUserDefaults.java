/*
 * Static getters and setters over one private SharedPreferences file, which each call looks up
 * again through standard(). Writes use apply(), so the disk write is queued, but a later read in
 * the same process already sees the new value.
 */
package com.zaltator.app.features.agps.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A-GPS preferences: the map source picked in AGpsSettingsFragment (1 or 2; 0 = never picked)
 * and whether the run's voice reminders are on (default on).
 */
public class AGpsUserDefaults {

    private static final String SHP_NAME = "AGpsUserDefaults";
    private static final String PREF_MAP_SOURCE = "PREF_MAP_SOURCE";
    private static final String PREF_VOICE_ENABLE = "PREF_VOICE_ENABLE";

    /**
     * Every accessor goes through this, so both keys live in the same MODE_PRIVATE file named by
     * SHP_NAME.
     */
    private static SharedPreferences standard(Context context) {
        return context.getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE);
    }

    public static int getMapSource(Context context) {
        return standard(context).getInt(PREF_MAP_SOURCE, 0);
    }

    public static void setMapSource(int mapSource, Context context) {
        standard(context).edit().putInt(PREF_MAP_SOURCE, mapSource).apply();
    }

    public static boolean isVoiceEnable(Context context) {
        return standard(context).getBoolean(PREF_VOICE_ENABLE, true);
    }

    public static void setVoiceEnable(boolean enable, Context context) {
        standard(context).edit().putBoolean(PREF_VOICE_ENABLE, enable).apply();
    }
}
